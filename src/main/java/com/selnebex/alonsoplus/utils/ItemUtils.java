package com.selnebex.alonsoplus.utils;

import com.selnebex.alonsoplus.others.Materials;

import de.tr7zw.nbtapi.NBTCompound;
import de.tr7zw.nbtapi.NBTItem;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public class ItemUtils {
    /**
     * A player head showing the given base64 texture, written through NBT-API, so it needs the
     * NBTAPI plugin. The owner id is derived from the texture, so equal textures stack.
     */
    public static ItemStack buildHead(String texture) {
        // Legacy servers only have SKULL_ITEM, where data value 3 is the player head.
        ItemStack head = AlonsoUtils.serverVersion.isLegacy() ? new ItemStack(Materials.PLAYER_HEAD.getMaterial(), 1, (short) 3) : new ItemStack(Materials.PLAYER_HEAD.getMaterial());
        NBTItem nbtItem = new NBTItem(head);
        NBTCompound skull = nbtItem.addCompound("SkullOwner");
        skull.setString("Id", UUID.nameUUIDFromBytes(texture.getBytes()).toString());
        skull.addCompound("Properties").getCompoundList("textures").addCompound().setString("Value", texture);
        return nbtItem.getItem();
    }
}
