package com.selnebex.alonsoplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnebex.alonsoplus.enums.CommandType;
import com.selnebex.alonsoplus.others.Colors;
import com.selnebex.alonsoplus.utils.AlonsoUtils;
import com.selnebex.alonsoplus.utils.LocalUtils;
import com.selnebex.alonsoplus.utils.NPCUtils;
import com.selnebex.alonsoplus.utils.ReflectionUtils;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import net.citizensnpcs.trait.SkinTrait;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInNPC;
import standin.StandInServer;

class RulesTest {
	private static StandInServer server;

	@BeforeAll
	static void start() {
		// Output goes to a null stream, and the server folder is a fixed path under target rather
		// than a temporary one.
		server = new StandInServer(new File("target/rules-server"), new PrintStream(OutputStream.nullOutputStream()));
		server.addStandInPlugin("Other");
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@Test
	void materialsAndSoundsResolveOldNewAndNamespacedNames() {
		// Legacy names map to their current form: WOOL gives WHITE_WOOL and MELON_BLOCK gives
		// MELON. Lower-case names are accepted, and an unknown name returns the fallback that was
		// passed in.
		assertEquals(Material.WHITE_WOOL, LocalUtils.getMaterial("WOOL", Material.AIR));
		assertEquals(Material.MELON, LocalUtils.getMaterial("MELON_BLOCK", Material.AIR));
		assertEquals(Material.RED_WOOL, LocalUtils.getMaterial("red_wool", Material.AIR));
		assertEquals(Material.ARROW, LocalUtils.getMaterial("NO_SUCH_THING", Material.ARROW));
		// Sounds accept the namespaced minecraft: form and legacy names such as EXP_ORB, and an
		// unknown name gives the fallback.
		assertEquals(Sound.ENTITY_PLAYER_LEVELUP, LocalUtils.getSound("minecraft:entity.player.levelup", null));
		assertEquals(Sound.ENTITY_EXPERIENCE_ORB_PICKUP, LocalUtils.getSound("EXP_ORB", null));
		assertEquals(Sound.UI_BUTTON_CLICK, LocalUtils.getSound("no.such.sound", Sound.UI_BUTTON_CLICK));
	}

	@Test
	void colourCodesTitlesAndNamesFollowTheServerVersion() throws Exception {
		// &#FF5555 becomes §x followed by each of its six hex digits in lower case, each after a
		// §. With setFixColors(false), the hex code is left as written while & codes are still
		// converted.
		assertEquals("\u00a7aHi \u00a7x\u00a7f\u00a7f\u00a75\u00a75\u00a75\u00a75x", LocalUtils.colorize("&aHi &#FF5555x"));
		LocalUtils.setFixColors(false);
		assertEquals("\u00a7aHi &#FF5555x", LocalUtils.colorize("&aHi &#FF5555x"));
		// The flag is static, so it is set back to true before the later checks, which expect it
		// on.
		LocalUtils.setFixColors(true);
		String title = "A title that is longer than thirty-two characters";
		assertEquals(title, LocalUtils.fixInventoryTitle(title));
		// On v1_8, titles are cut to 32 characters and hex codes stay unconverted even with the
		// flag on. serverVersion is static, so it is put back to v1_20 before the test goes on.
		AlonsoUtils.serverVersion = AlonsoUtils.ServerVersion.v1_8;
		assertEquals(title.substring(0, 32), LocalUtils.fixInventoryTitle(title));
		assertEquals("\u00a7aHi &#FF5555x", LocalUtils.colorize("&aHi &#FF5555x"));
		AlonsoUtils.serverVersion = AlonsoUtils.ServerVersion.v1_20;
		// firstCase keeps the first letter upper case and lowers the rest, so CRAFTBUKKIT becomes
		// Craftbukkit.
		assertEquals("Craftbukkit", LocalUtils.firstCase(AlonsoUtils.ServerType.CRAFTBUKKIT.name()));
		// findClasses passes when at least one of the names loads, and throws
		// ClassNotFoundException when none do.
		LocalUtils.findClasses("no.such.Type", "java.lang.String");
		assertThrows(ClassNotFoundException.class, () -> LocalUtils.findClasses("no.such.Type", "no.such.Other"));
	}

	@Test
	void commandPrefixesAndFrameColoursAreReadAsWritten() {
		assertEquals(CommandType.SOUND_BROADCAST, CommandType.getFromCommand("[SOUND_BROADCAST] UI_BUTTON_CLICK"));
		// A prefix counts only at the very start of the line: with a leading space, getFromCommand
		// returns null. An unknown command type gives the fallback.
		assertNull(CommandType.getFromCommand(" [SOUND] UI_BUTTON_CLICK"));
		assertEquals(CommandType.CHAT, CommandType.getCommandType("op", CommandType.CHAT));
		assertEquals(15, Colors.getByName("black", Colors.WHITE).forGlass());
		assertEquals(14, Colors.getByName("red", Colors.WHITE).forMaterial(Material.RED_WOOL));
		// An unknown colour name falls back to the default that was passed in, RED here.
		assertEquals(1, Colors.getByName("nope", Colors.RED).forMaterial(Material.ARROW));
	}

	@Test
	void npcUtilsWriteTheNameplateAndSkinOnlyWhenTheyChange() {
		StandInNPC npc = new StandInNPC();
		// setVisibleName stores its flag in the NPC's data as the string false under
		// nameplate-visible.
		NPCUtils.setVisibleName(npc, false);
		assertEquals("false", npc.data().get("nameplate-visible"));
		NPCUtils.setSkin(npc, "Notch");
		// A name that differs only in case leaves Notch in place, while a different name such as
		// Alex replaces it.
		NPCUtils.setSkin(npc, "notch");
		assertEquals("Notch", npc.getOrAddTrait(SkinTrait.class).getSkinName());
		NPCUtils.setSkin(npc, "Alex");
		assertEquals("Alex", npc.getOrAddTrait(SkinTrait.class).getSkinName());
	}

	/**
	 * Two private String fields that the reflection helpers read, write and compare by name.
	 */
	static class Holder {
		private String value = "42";
		private String other = "7";
	}

	@Test
	void reflectionUtilsReadWriteAndCompareDeclaredFields() {
		Holder holder = new Holder();
		// setValue returns true when it finds the field and false when it does not; getValue gives
		// null for a missing field.
		assertTrue(ReflectionUtils.setValue(holder, "value", "12"));
		assertEquals("12", ReflectionUtils.getValue(holder, "value"));
		assertFalse(ReflectionUtils.setValue(holder, "missing", "1"));
		assertNull(ReflectionUtils.getValue(holder, "missing"));
		// compareDeep returns null when both fields hold equal values and the first field's name
		// when they differ. Here a fresh Holder still holds 42 against the 12 just written.
		assertNull(ReflectionUtils.compareDeep(holder, "value", holder, "value"));
		assertEquals("value", ReflectionUtils.compareDeep(holder, "value", new Holder(), "value"));

		JavaPlugin other = (JavaPlugin) server.getPluginManager().getPlugin("Other");
		// Both comparisons return value here.
		assertEquals("value", ReflectionUtils.compareDeepComparison(holder, "value", holder, "other", "same", other));
		assertEquals("value", ReflectionUtils.compareRegex(holder, "value", other));
		assertTrue(other.isEnabled());
		// compareRegex on a field that does not exist disables the plugin passed as its last
		// argument, as the isEnabled checks before and after show.
		ReflectionUtils.compareRegex(holder, "missing", other);
		assertFalse(other.isEnabled());
	}
}
