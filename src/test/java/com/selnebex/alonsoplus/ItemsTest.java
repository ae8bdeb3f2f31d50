/*
 * Builds colour icons and the back item from a colors.yml with a textured head and legacy material
 * texts. The first run has NBTAPI available and the second does not, covering both the texture
 * path and the fallback.
 */
package com.selnebex.alonsoplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnebex.alonsoplus.others.ColorData;

import de.tr7zw.nbtapi.NBTCompound;
import de.tr7zw.nbtapi.NBTItem;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemsTest {
	/**
	 * Locked is a head with texture abc, and Unlocked uses the form MATERIAL:data. Selected has a
	 * non-numeric data value, glow and a custom model data.
	 */
	private static final String COLORS = "Colors:\n  head:\n    Slot: 1\n    Items:\n      Locked: {Texture: abc}\n"
			+ "      Unlocked: {Material: 'WOOL:14'}\n      Selected: {Material: 'RED_WOOL:x', Glow: true, Custom-model-data: 5}\n";

	@TempDir
	File root;

	private TestServer start(File folder, String... standIns) throws Exception {
		// The back item is a custom head with texture "back". Extra names such as NBTAPI are
		// handed to TestServer.
		TestServer t = new TestServer(folder, standIns).set("Items.Back.Material", "CUSTOM_HEAD").set("Items.Back.Texture", "back");
		Files.writeString(new File(t.data, "colors.yml").toPath(), COLORS);
		return t.enable();
	}

	/**
	 * Reads the texture from the SkullOwner, Properties, textures path that ItemUtils.buildHead
	 * writes, and requires a non-empty owner id.
	 */
	private static String texture(ItemStack head) {
		NBTCompound owner = new NBTItem(head).getCompound("SkullOwner");
		assertFalse(owner.getString("Id").isEmpty());
		return owner.getCompound("Properties").getCompoundList("textures").get(0).getString("Value");
	}

	@Test
	void iconsAreTexturedHeadsWithNbtApiAndFollowTheirMaterialText() throws Exception {
		try(TestServer t = start(root, "NBTAPI")) {
			ColorData head = t.plugin.getColorsMap().get("head");
			assertEquals(Material.PLAYER_HEAD, head.getLockedItem().getType());
			assertEquals("abc", texture(head.getLockedItem()));
			assertEquals("back", texture(t.plugin.backItem));

			// WOOL:14 resolves to white wool with durability 14.
			assertEquals(Material.WHITE_WOOL, head.getUnlockedItem().getType());
			assertEquals(14, head.getUnlockedItem().getDurability());
			ItemStack selected = head.getSelectedItem();
			assertEquals(Material.RED_WOOL, selected.getType());
			// The non-numeric data ":x" leaves durability 0.
			assertEquals(0, selected.getDurability());
			// Glow adds LURE and hides every item flag.
			assertEquals(Set.of(Enchantment.LURE), selected.getEnchantments().keySet());
			ItemMeta meta = selected.getItemMeta();
			assertEquals(Set.of(ItemFlag.values()), meta.getItemFlags());
			assertEquals(5, meta.getCustomModelData());
		}
	}

	@Test
	void withoutNbtApiHeadsFallBackToPlainMaterials() throws Exception {
		// Without NBTAPI the head becomes cobblestone and the back item an arrow, and enable still
		// completes.
		try(TestServer t = start(root)) {
			assertEquals(Material.COBBLESTONE, t.plugin.getColorsMap().get("head").getLockedItem().getType());
			assertEquals(Material.ARROW, t.plugin.backItem.getType());
			assertTrue(t.plugin.isEnabled());
		}
	}
}
