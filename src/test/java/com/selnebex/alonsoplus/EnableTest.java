/*
 * Checks what enable builds from config.yml, colors.yml and the server version. It covers written
 * files with missing keys added and the old Custom-mode-data key renamed. It also covers the
 * configured command names, colour icons per version, and which colour sections survive loading.
 */
package com.selnebex.alonsoplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnebex.alonsoplus.utils.AlonsoUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

class EnableTest {
	@TempDir
	File root;

	@Test
	void enableWritesTheFilesAddsMissingKeysAndRegistersTheConfiguredCommands() throws Exception {
		// With PlaceholderAPI named here, the developer placeholder resolves at the end. The old
		// key name and the custom command name and alias are set before enable.
		try(TestServer t = new TestServer(root, "PlaceholderAPI").set("Items.Back.Custom-mode-data", 7)
				.set("Options.Command.Main", "colors").set("Options.Command.Aliases", List.of("cl")).enable()) {
			YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(t.data, "config.yml"));
			// The value under the old key moves to Custom-model-data, and defaults that were
			// absent are added.
			assertEquals(7, config.getInt("Items.Back.Custom-model-data"));
			assertFalse(config.contains("Items.Back.Custom-mode-data"));
			assertTrue(config.contains("Database.Keep-connection-interval") && config.contains("Items.Close.Material"));
			// The written config keeps the comment lines at its top.
			assertTrue(Files.readString(new File(t.data, "config.yml").toPath()).startsWith("# "));
			YamlConfiguration colors = YamlConfiguration.loadConfiguration(new File(t.data, "colors.yml"));
			// On the default version, v1_20, red is stored as a hex code.
			assertEquals("&#FF5555", colors.getString("Colors.red.Color"));
			assertEquals(5, t.plugin.getColorsMap().size());
			assertNotNull(t.plugin.metrics);
			// No row exists for a player who has never joined.
			assertNull(t.stored("Steve"));

			StandInPlayer steve = t.join("Steve");
			assertEquals("none", t.stored("Steve"));
			// The configured name and its alias both run the main command, which shows user help.
			for(String command : List.of("colors", "cl")) {
				t.run("as Steve " + command);
				assertTrue(steve.messages.contains(t.plugin.messages.userHelpList.get(0)), command);
			}
			t.run("as Steve alonsoplus");
			// The configured name replaces alonsoplus, which is then unknown, while rc still opens
			// the menu.
			assertTrue(TestServer.last(steve.messages).startsWith("Unknown command"));
			t.run("as Steve rc");
			assertEquals(t.plugin.messages.colorsTitle, steve.getOpenInventory().getTitle());
			assertEquals("ExampleDev", PlaceholderAPI.setPlaceholders(steve, "%alonsoplus_developer%"));
		}
	}

	@Test
	void theColoursFileFollowsTheServerVersion() throws Exception {
		try(TestServer t = new TestServer(root)) {
			// serverVersion is a static shared by every test, so it is set before enable and put
			// back to v1_20 in finally.
			AlonsoUtils.serverVersion = AlonsoUtils.ServerVersion.v1_12;
			t.enable();
			ItemStack red = t.plugin.getColorsMap().get("red").getLockedItem();
			// On 1.12 red is white wool with data value 14, and its colour is plain §c because hex
			// codes are used only from 1.16.
			assertEquals(Material.WHITE_WOOL, red.getType());
			assertEquals(14, red.getDurability());
			assertEquals("\u00a7c", t.plugin.getColor("red"));
		} finally {
			AlonsoUtils.serverVersion = AlonsoUtils.ServerVersion.v1_20;
		}
		File newApi = new File(root, "new");
		// A new folder, so a fresh colors.yml is written for 1.13.
		try(TestServer t = new TestServer(newApi)) {
			AlonsoUtils.serverVersion = AlonsoUtils.ServerVersion.v1_13;
			t.enable();
			assertEquals(Material.RED_WOOL, t.plugin.getColorsMap().get("red").getLockedItem().getType());
			// 1.13 has named wool and still no hex, so colors.yml holds &c.
			assertEquals("&c", YamlConfiguration.loadConfiguration(new File(t.data, "colors.yml")).getString("Colors.red.Color"));
		} finally {
			AlonsoUtils.serverVersion = AlonsoUtils.ServerVersion.v1_20;
		}
	}

	@Test
	void coloursLoadOnlyInsideTheMenuAndTheFirstDefaultWins() throws Exception {
		// Every colour shares these items, and Locked uses the old key name.
		String items = ", Items: {Locked: {Custom-mode-data: 3}, Unlocked: {}, Selected: {}}}\n";
		String colors = "Colors:\n"
				+ "  a: {Slot: 12, Default: true" + items
				+ "  b: {Slot: 3, Default: true" + items
				+ "  c: {Slot: 18" + items
				+ "  d: {Color: '&d'" + items;
		// Two rows give 18 slots, 0 to 17. a at 12 and b at 3 fit, c at 18 does not, and d has no
		// slot, so only a and b load.
		try(TestServer t = new TestServer(root).set("Options.Gui.Rows", 2)) {
			Files.writeString(new File(t.data, "colors.yml").toPath(), colors);
			t.enable();
			assertEquals(List.of("a", "b"), t.plugin.getColorsMap().keySet().stream().sorted().toList());
			// a and b both set Default. The first, a, becomes the default, and b's flag is
			// cleared.
			assertEquals("a", t.plugin.colorData.getColorIdentifier());
			// The old key is renamed inside colors.yml as well, and its value reaches the built
			// item.
			assertEquals(3, YamlConfiguration.loadConfiguration(new File(t.data, "colors.yml")).getInt("Colors.a.Items.Locked.Custom-model-data"));
			assertEquals(3, t.plugin.colorData.getLockedItem().getItemMeta().getCustomModelData());
			assertFalse(t.plugin.getColorsMap().get("b").isDefault());
			// The back item gets slot -1 in this two-row menu.
			assertEquals(-1, t.plugin.backSlot);
			assertEquals(18, t.plugin.rows * 9);
		}
		File second = new File(root, "second");
		try(TestServer t = new TestServer(second)) {
			// With no Default flag b is chosen, which here is the colour in the lowest slot.
			Files.writeString(new File(t.data, "colors.yml").toPath(), colors.replace(", Default: true", ""));
			t.enable();
			assertEquals("b", t.plugin.colorData.getColorIdentifier());
		}
		File third = new File(root, "third");
		try(TestServer t = new TestServer(third)) {
			// A lone colour at slot 45 leaves the plugin disabled and without a default colour.
			Files.writeString(new File(t.data, "colors.yml").toPath(), "Colors:\n  c: {Slot: 45" + items);
			t.enable();
			assertFalse(t.plugin.isEnabled());
			assertNull(t.plugin.colorData);
		}
	}
}
