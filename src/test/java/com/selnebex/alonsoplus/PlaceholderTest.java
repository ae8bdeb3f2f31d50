package com.selnebex.alonsoplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnebex.alonsoplus.api.AlonsoPlusAPI;
import com.selnebex.alonsoplus.api.events.ColorSelectEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

class PlaceholderTest {
	@TempDir
	File root;

	@Test
	void placeholdersShowTheChosenColourOrTheUnrankedText() throws Exception {
		// The custom vip placeholder gets a Ranked form, where {COLOR} is replaced by the player's
		// chosen colour code, and a No-ranked form for everyone else.
		try(TestServer t = new TestServer(root, "PlaceholderAPI").set("Placeholders.Custom.Enabled", true)
				.set("Placeholders.Custom.vip.Ranked", "&6[VIP{COLOR}&6]").set("Placeholders.Custom.vip.No-ranked", "&7[Guest]").enable()) {
			StandInPlayer steve = t.join("Steve", "alonsoplus.ranked");
			StandInPlayer alex = t.join("Alex");
			t.run("alonsoplus set Steve gold");
			String gold = t.plugin.getColor("gold");
			String text = "%alonsoplus_color%|%alonsoplus_color_identifier%|%alonsoplus_rank_prefix%|%alonsoplus_color_parse_&cX%"
					+ "|%alonsoplus_color_abc%|%alonsoplus_custom_vip%|%alonsoplus_version%|%alonsoplus_nothing%";
			assertEquals(gold + "|gold|\u00a7b[MVP" + gold + "+\u00a7b]|" + gold + "|&#FFAA00|&6[VIP" + gold + "&6]|1.0.0|%alonsoplus_nothing%",
					PlaceholderAPI.setPlaceholders(steve, text));
			// Alex gets empty colour and identifier answers, §7 as prefix, parse_&cX colourised to
			// §cX, abc echoed back, and the No-ranked text. The version and the unknown
			// placeholder come out the same as for Steve.
			assertEquals("||\u00a77|\u00a7cX|abc|&7[Guest]|1.0.0|%alonsoplus_nothing%", PlaceholderAPI.setPlaceholders(alex, text));
		}
	}

	@Test
	void chatCompatibilityResolvesBracketPlaceholdersInTheChatFormat() throws Exception {
		// With Options.Compatibility.Chat on, the {alonsoplus_rank_prefix} bracket placeholder in
		// the chat format is resolved when Steve chats, and Alex receives the finished line.
		try(TestServer t = new TestServer(root, "PlaceholderAPI").set("Options.Compatibility.Chat", true).enable()) {
			t.join("Steve", "alonsoplus.ranked");
			StandInPlayer alex = t.join("Alex");
			// In the format line, %1$s is filled with the sender's name and %2$s with the message.
			t.run("alonsoplus set Steve gold", "format {alonsoplus_rank_prefix} <%1$s> %2$s", "chat Steve hi");
			assertEquals("\u00a7b[MVP" + t.plugin.getColor("gold") + "+\u00a7b] <Steve> hi", TestServer.last(alex.messages));
		}
	}

	/**
	 * Records each ColorSelectEvent as name, identifier, colour code and reason, in arrival order,
	 * so the whole sequence can be compared at once.
	 */
	public static class Selections implements Listener {
		final List<String> seen = new ArrayList<>();

		@EventHandler
		public void onSelect(ColorSelectEvent event) {
			seen.add(event.getPlayer().getName() + " " + event.getNewColorIdentifier() + " " + event.getNewColor() + " " + event.getReason());
		}
	}

	@Test
	void theApiAnswersOtherPluginsAndTheSelectEventReachesThem() throws Exception {
		try(TestServer t = new TestServer(root, "PlaceholderAPI").enable()) {
			Selections selections = new Selections();
			t.listen(selections);
			StandInPlayer steve = t.join("Steve", "alonsoplus.ranked");
			StandInPlayer alex = t.join("Alex");
			// The identifiers are sorted before comparing, so only the set of five is checked, not
			// the order the API returns them in.
			assertEquals(List.of("aqua", "gold", "green", "pink", "red"), AlonsoPlusAPI.getAvailableColors().stream().sorted().toList());
			// Steve has chosen nothing yet, but getColor already gives the red code while
			// getColorIdentifier is null. Alex, being unranked, gets null and §7 as prefix.
			assertEquals(t.plugin.getColor("red"), AlonsoPlusAPI.getColor(steve));
			assertNull(AlonsoPlusAPI.getColorIdentifier(steve));
			assertNull(AlonsoPlusAPI.getColor(alex));
			// Identifiers match only in their exact case: Gold finds nothing, while gold does.
			assertNull(AlonsoPlusAPI.getColor("Gold"));
			assertEquals("\u00a77", AlonsoPlusAPI.getPrefix(alex));
			// TestServer sets Data-delay to 0, so Alex's data counts as loaded once the join's
			// tick has passed.
			assertTrue(AlonsoPlusAPI.isLoaded(alex.getUniqueId()));

			String gold = AlonsoPlusAPI.getColor("gold"), aqua = AlonsoPlusAPI.getColor("aqua");
			// The set command fires the event with reason COMMAND. Steve then opens the rankcolor
			// menu, and clicking slot 23 picks aqua with reason CLICK, so the listener sees both
			// events in that order.
			t.run("alonsoplus set Steve gold", "as Steve rankcolor", "click Steve 23");
			assertEquals(List.of("Steve gold " + gold + " COMMAND", "Steve aqua " + aqua + " CLICK"), selections.seen);
			assertEquals(aqua, AlonsoPlusAPI.getColor(steve));
			assertEquals("\u00a7b[MVP" + aqua + "+\u00a7b]", AlonsoPlusAPI.getPrefix(steve));
		}
	}
}
