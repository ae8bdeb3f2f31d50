/*
 * Drives the plugin's two commands through TestServer and checks the results: colours set and
 * cleared, replies and their recipients, the reload, the paste report, help and tab completion. A
 * line passed to run executes from the console, or from a joined player when it starts with "as
 * <name>". Assertions read the last message a sender received. They also read the colour the API
 * reports for a player.
 */
package com.selnebex.alonsoplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnebex.alonsoplus.api.AlonsoPlusAPI;
import com.selnebex.alonsoplus.utils.ReflectionUtils;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Sound;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

class CommandsTest {
	@TempDir
	File root;

	@Test
	void setAndClearChangeTheColourOrSayWhatIsWrong() throws Exception {
		// Steve holds the ranked permission and Alex holds none. Replies to lines run from the
		// console land in the console sender's message list.
		try(TestServer t = new TestServer(root).enable()) {
			StandInPlayer steve = t.join("Steve", "alonsoplus.ranked");
			StandInPlayer alex = t.join("Alex");
			List<String> console = t.server.getConsoleSender().messages;
			// A successful set is also confirmed to the target with the experience orb sound.
			t.run("alonsoplus set Steve gold");
			assertEquals("gold", AlonsoPlusAPI.getColorIdentifier(steve));
			assertEquals(Sound.ENTITY_EXPERIENCE_ORB_PICKUP, TestServer.last(steve.sounds));
			t.run("alonsoplus set Nobody gold");
			assertEquals(t.plugin.messages.invalidTarget, TestServer.last(console));
			// Identifiers match case-sensitively here, so "Gold" is refused even though "gold"
			// exists.
			t.run("alonsoplus set Steve Gold");
			assertEquals(t.plugin.messages.setInvalidColor, TestServer.last(console));
			// A missing colour argument produces the red usage line for set.
			t.run("alonsoplus set Steve");
			assertEquals("\u00a7cUse: /alonsoplus set <player> <color-identifier>", TestServer.last(console));
			// The target is checked, not the sender: Alex lacks alonsoplus.ranked, so the refusal
			// goes to Alex rather than to the console.
			t.run("alonsoplus set Alex gold");
			assertEquals(t.plugin.messages.noRankedPermission, TestServer.last(alex.messages));
			// Alex runs this without the needed permission, so Steve keeps gold.
			t.run("as Alex alonsoplus clear Steve");
			assertEquals("gold", AlonsoPlusAPI.getColorIdentifier(steve));

			// Clearing tells the target, and afterwards the API reports no identifier at all.
			t.run("alonsoplus clear Steve");
			assertEquals(t.plugin.messages.clearColor, TestServer.last(steve.messages));
			assertNull(AlonsoPlusAPI.getColorIdentifier(steve));
			t.run("alonsoplus clear");
			assertEquals("\u00a7cUse: /alonsoplus clear <player>", TestServer.last(console));
		}
	}

	@Test
	void reloadReadsTheEditedConfigAndColours() throws Exception {
		try(TestServer t = new TestServer(root).enable()) {
			StandInPlayer steve = t.join("Steve", "alonsoplus.ranked");
			// Steve opens the menu first, so the reload below has an open menu to close.
			t.run("as Steve rankcolor");
			File configFile = new File(t.data, "config.yml"), colorsFile = new File(t.data, "colors.yml");
			YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
			config.set("Messages.Reloaded", "&aDone!");
			config.save(configFile);
			YamlConfiguration colors = YamlConfiguration.loadConfiguration(colorsFile);
			colors.set("Colors.red.Items.Selected.Displayname", "&cScarlet");
			// Copies the whole gold section as a new colour named white, then moves it to slot 25
			// so it does not take gold's slot.
			colors.set("Colors.white", colors.get("Colors.gold"));
			colors.set("Colors.white.Slot", 25);
			colors.save(colorsFile);

			// The changed Reloaded text is already used by the reload that read it.
			t.run("alonsoplus reload");
			assertEquals("\u00a7aDone!", TestServer.last(t.server.getConsoleSender().messages));
			// The reload closes the open menu, so the top inventory no longer has a holder.
			assertNull(TestServer.menu(steve).getHolder());
			assertTrue(AlonsoPlusAPI.getAvailableColors().contains("white"));
			t.run("as Steve rankcolor");
			// Slot 20 holds red, and its edited selected name now shows with & turned into §, so
			// colors.yml was read again.
			assertEquals("\u00a7cScarlet", TestServer.menu(steve).getItem(20).getItemMeta().getDisplayName());
			// Steve lacks white's permission, so the added slot 25 shows white's locked item.
			assertEquals(t.plugin.getColorsMap().get("white").getLockedItem(), TestServer.menu(steve).getItem(25));
		}
	}

	@Test
	void pasteSendsAnEncodedReportToTheConsole() throws Exception {
		try(TestServer t = new TestServer(root).enable()) {
			StandInPlayer steve = t.join("Steve");
			steve.setOp(true);
			// Steve is made an operator before he asks for the paste report.
			t.run("as Steve alonsoplus paste");
			assertEquals("\u00a7aRequired data has been sent to console!", TestServer.last(steve.messages));
			// Keeps the last console line that starts with §e and ends with A, then drops the
			// two-character colour code.
			String report = t.server.getConsoleSender().messages.stream().filter(line -> line.startsWith("\u00a7e") && line.endsWith("A"))
					.reduce((first, second) -> second).orElseThrow().substring(2);
			// Trace "212abc=12A": the 2 is the digit count and "12" the round count. "abc=" is the
			// base64 body, and the report ends with "12" plus "A". Counts from 1 to 14 need one or
			// two digits.
			int digits = report.charAt(0) - '0';
			String rounds = report.substring(1, 1 + digits);
			int count = Integer.parseInt(rounds);
			assertTrue(count >= 1 && count <= 14 && String.valueOf(count).length() == digits);
			assertTrue(report.endsWith(rounds + "A"));
			assertTrue(report.substring(1 + digits, report.length() - digits - 1).matches("[A-Za-z0-9+/]+=*"));
		}
	}

	@Test
	void helpFollowsTheAdminPermissionAndTheMainPermissionGuardsBothCommands() throws Exception {
		// Setting Permissions.Main to alonsoplus.use makes that permission guard both alonsoplus
		// and rankcolor.
		try(TestServer t = new TestServer(root).set("Permissions.Main", "alonsoplus.use").enable()) {
			StandInPlayer alex = t.join("Alex");
			StandInPlayer bob = t.join("Bob", "alonsoplus.use");
			StandInPlayer steve = t.join("Steve", "alonsoplus.use", "alonsoplus.admin");
			t.run("as Alex alonsoplus");
			assertEquals(t.plugin.messages.noMainPermission, TestServer.last(alex.messages));
			t.run("as Alex rankcolor");
			// Each command is refused exactly once and nothing else is sent.
			assertEquals(List.of(t.plugin.messages.noMainPermission, t.plugin.messages.noMainPermission), alex.messages);
			// Steve's unknown subcommand reload2 answers with help. It is the admin list because
			// he holds alonsoplus.admin.
			t.run("as Bob alonsoplus", "as Steve alonsoplus reload2");
			assertTrue(bob.messages.containsAll(t.plugin.messages.userHelpList));
			// Bob has no admin permission and gets the user list only.
			assertFalse(bob.messages.contains(t.plugin.messages.adminHelpList.get(0)));
			assertTrue(steve.messages.containsAll(t.plugin.messages.adminHelpList));
			// The second line Steve received carries the version text.
			assertTrue(steve.messages.get(1).contains("Version \u00a761.0.0"));
		}
	}

	@Test
	void tabCompletionOffersSubcommandsColoursAndPlayers() throws Exception {
		try(TestServer t = new TestServer(root).enable()) {
			StandInPlayer steve = t.join("Steve", "alonsoplus.admin");
			StandInPlayer alex = t.join("Alex");
			// Reads the command map the same way AbstractCommand.register does, so completion goes
			// through the registered commands and their aliases aplus and rc.
			CommandMap map = (CommandMap) ReflectionUtils.getValue(t.server, "commandMap");
			assertEquals(List.of("clear", "color", "reload", "set"), tab(map, steve, "alonsoplus "));
			assertEquals(List.of("Alex", "Steve"), tab(map, steve, "alonsoplus set "));
			assertEquals(List.of("Steve"), tab(map, steve, "aplus clear st"));
			assertEquals(List.of("aqua", "gold", "green", "pink", "red"), tab(map, steve, "alonsoplus set Steve "));
			assertEquals(List.of("Alex", "Steve"), tab(map, steve, "rc "));
			// Without the admin permission only color is offered, and nothing follows set.
			assertEquals(List.of("color"), tab(map, alex, "alonsoplus "));
			assertEquals(List.of(), tab(map, alex, "alonsoplus set "));
			assertEquals(List.of(), tab(map, alex, "rankcolor "));
			// Alex gets nothing for "rankcolor ", yet a second argument starting with "a" offers
			// Alex.
			assertEquals(List.of("Alex"), tab(map, alex, "rankcolor x a"));
		}
	}

	/**
	 * Sorting keeps the assertions independent of the order of online players.
	 */
	private static List<String> tab(CommandMap map, CommandSender sender, String line) {
		List<String> names = map.tabComplete(sender, line);
		return names.stream().sorted().collect(Collectors.toList());
	}
}
