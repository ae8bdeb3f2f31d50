// Stand-in for the NBT-API plugin's de.tr7zw.nbtapi.NBTItem: works on a copy of the item, whose
// tags travel with its meta; getItem() hands back that copy.
package de.tr7zw.nbtapi;

import org.bukkit.inventory.ItemStack;

import standin.StandInItemMeta;

public class NBTItem extends NBTCompound {
    private final ItemStack item;
    private final StandInItemMeta meta;

    public NBTItem(ItemStack item) {
        this(item.clone(), (StandInItemMeta) item.getItemMeta());
    }

    private NBTItem(ItemStack item, StandInItemMeta meta) {
        super(meta.getTags());
        this.item = item;
        this.meta = meta;
    }

    public ItemStack getItem() {
        ItemStack copy = item.clone();
        copy.setItemMeta(meta);
        return copy;
    }
}
