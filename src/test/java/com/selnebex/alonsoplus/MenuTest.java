/*
 * Exercises the colour menu and the commands its items run. It checks the state each slot shows by
 * permission and selection, what clicks do, the ColorSelectEvent veto, and instant saving with
 * close on select. It also covers the back and close items and each CommandData prefix. Colours
 * sit in slots 20 to 24, with close at 39, back at 40 and a glass frame. state gives the text
 * compared with the three constants.
 */
package com.selnebex.alonsoplus;

import static com.selnebex.alonsoplus.TestServer.menu;
import static com.selnebex.alonsoplus.TestServer.state;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnebex.alonsoplus.api.AlonsoPlusAPI;
import com.selnebex.alonsoplus.api.events.ColorSelectEvent;
import com.selnebex.alonsoplus.others.CommandData;
import com.selnebex.alonsoplus.others.PlusHolder;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

class MenuTest {
	/**
	 * The three texts a colour slot shows, with colour codes already applied.
	 */
	private static final String LOCKED = "\u00a7cLocked", UNLOCKED = "\u00a7eClick to select!", SELECTED = "\u00a7aSelected";

	@TempDir
	File root;

	@Test
	void theMenuShowsEachColourByPermissionWithBackCloseAndFrame() throws Exception {
		try(TestServer t = new TestServer(root).enable()) {
			StandInPlayer alex = t.join("Alex");
			StandInPlayer steve = t.join("Steve", "alonsoplus.ranked");
			// Alex opens by rankcolor and Steve by the color subcommand, and both reach the same
			// menu.
			t.run("as Alex rankcolor", "as Steve alonsoplus color");
			for(int slot = 20; slot <= 24; slot++) {
				assertEquals(LOCKED, state(alex, slot));
			}
			// With nothing chosen, red at 20 shows as selected, gold at 21 as locked and green at
			// 22 as open.
			assertEquals(List.of(SELECTED, LOCKED, UNLOCKED), List.of(state(steve, 20), state(steve, 21), state(steve, 22)));
			assertEquals(Material.BARRIER, menu(steve).getItem(39).getType());
			assertEquals(Material.ARROW, menu(steve).getItem(40).getType());
			assertEquals(Material.BLACK_STAINED_GLASS_PANE, menu(steve).getItem(0).getType());
			assertEquals(Sound.BLOCK_CHEST_OPEN, TestServer.last(steve.sounds));

			// Once gold is granted and green is set, red and gold show as open and green as
			// selected. The console opens Steve's menu by naming him.
			steve.permissions.add("alonsoplus.color.gold");
			t.run("alonsoplus set Steve green", "alonsoplus color Steve");
			assertEquals(List.of(UNLOCKED, UNLOCKED, SELECTED), List.of(state(steve, 20), state(steve, 21), state(steve, 22)));
			// Alex naming Steve still sees green locked at 22.
			t.run("as Alex alonsoplus color Steve");
			assertEquals(LOCKED, state(alex, 22));
			// The console opens Alex's menu with either form. Closing first makes each assertion
			// see a newly opened menu.
			for(String line : List.of("rankcolor Alex", "rankcolor open Alex")) {
				alex.closeInventory();
				t.run(line);
				assertTrue(menu(alex).getHolder() instanceof PlusHolder, line);
			}
		}
	}

	/**
	 * Cancels every selection of red and leaves the other colours alone.
	 */
	public static class Veto implements Listener {
		@EventHandler
		public void onSelect(ColorSelectEvent event) {
			event.setCancelled(event.getNewColorIdentifier().equals("red"));
		}
	}

	@Test
	void aClickSelectsTheColourUnlessARuleStopsIt() throws Exception {
		try(TestServer t = new TestServer(root).enable()) {
			StandInPlayer steve = t.join("Steve", "alonsoplus.ranked");
			StandInPlayer alex = t.join("Alex");
			t.listen(new Veto());
			t.run("as Steve rankcolor", "as Alex rankcolor");

			// Gold is locked for Steve, so the click sends gold's locked message.
			t.run("click Steve 21");
			assertEquals(t.plugin.getColorsMap().get("gold").getLockedMessage(), TestServer.last(steve.messages));
			t.run("click Steve 22");
			assertEquals("green", AlonsoPlusAPI.getColorIdentifier(steve));
			assertTrue(steve.messages.contains(t.plugin.getColorsMap().get("green").getSelectedMessage()));
			assertEquals(SELECTED, state(steve, 22));
			// A click changes memory only, and the database still holds "none".
			assertEquals("none", t.stored("Steve"));
			t.run("click Steve 22");
			assertEquals(t.plugin.getColorsMap().get("green").getAlreadySelectedMessage(), TestServer.last(steve.messages));
			int seen = steve.messages.size();
			// The veto on red stops the change and sends nothing, as the unchanged message count
			// shows.
			t.run("click Steve 20");
			assertEquals("green", AlonsoPlusAPI.getColorIdentifier(steve));
			assertEquals(seen, steve.messages.size());

			t.run("click Alex 20");
			assertEquals(t.plugin.messages.noRankedPermission, TestServer.last(alex.messages));
			// Alex now has the rank but no loaded data, so he is told to reconnect and his menu
			// closes.
			alex.permissions.add("alonsoplus.ranked");
			t.plugin.getDataMap().remove(alex.getUniqueId());
			t.run("click Alex 20");
			assertEquals(t.plugin.messages.pleaseReconnect, TestServer.last(alex.messages));
			assertNull(menu(alex).getHolder());
		}
	}

	@Test
	void instantUpdateSavesAtOnceAndCloseOnSelectClosesTheMenu() throws Exception {
		// Instant-update writes at the click, and Close-on-select closes the menu after it.
		try(TestServer t = new TestServer(root).set("Options.Instant-update", true).set("Options.Gui.Close-on-select", true).enable()) {
			StandInPlayer steve = t.join("Steve", "alonsoplus.ranked", "alonsoplus.color.gold");
			t.run("as Steve rankcolor", "click Steve 21");
			assertEquals("gold", t.stored("Steve"));
			assertNull(menu(steve).getHolder());
		}
	}

	@Test
	void backAndCloseRunTheirCommands() throws Exception {
		// Back plays a sound given by namespaced id and keeps the menu open because Close is
		// false. Close runs a console command with {PLAYER} filled in.
		try(TestServer t = new TestServer(root).set("Items.Back.Command", "[SOUND] minecraft:entity.player.levelup,1,2")
				.set("Items.Back.Close", false).set("Items.Close.Command", "[CONSOLE] alonsoplus set {PLAYER} gold").enable()) {
			StandInPlayer steve = t.join("Steve", "alonsoplus.ranked");
			t.run("as Steve rankcolor", "click Steve 40");
			assertEquals(Sound.ENTITY_PLAYER_LEVELUP, TestServer.last(steve.sounds));
			assertTrue(menu(steve).getHolder() instanceof PlusHolder);
			t.run("click Steve 39");
			assertNull(menu(steve).getHolder());
			assertEquals("gold", AlonsoPlusAPI.getColorIdentifier(steve));
		}
	}

	@Test
	void eachCommandPrefixRunsAsItsType() throws Exception {
		try(TestServer t = new TestServer(root).enable()) {
			StandInPlayer steve = t.join("Steve", "alonsoplus.ranked");
			StandInPlayer alex = t.join("Alex");
			// {PLAYER} and {WORLD} are filled in, and the world here is named "world".
			new CommandData("[MESSAGE] &aHi {PLAYER} in {WORLD}").performCommand(steve);
			assertEquals("\u00a7aHi Steve in world", TestServer.last(steve.messages));
			// [OP] runs the command as an operator, yet Steve is not left as one.
			new CommandData("[OP] alonsoplus clear Steve").performCommand(steve);
			assertEquals(t.plugin.messages.clearColor, TestServer.last(steve.messages));
			assertFalse(steve.isOp());
			new CommandData("[MESSAGE_BROADCAST] &eNews").performCommand(steve);
			assertEquals("\u00a7eNews", TestServer.last(alex.messages));
			// [CHAT] makes Steve say the text, and Alex sees it in chat format.
			new CommandData("[CHAT] hello").performCommand(steve);
			assertEquals("<Steve> hello", TestServer.last(alex.messages));
			// An unknown sound falls back to the level-up sound, which other players hear too.
			new CommandData("[SOUND_WORLD_BROADCAST] unknown.sound").performCommand(steve);
			assertEquals(Sound.ENTITY_PLAYER_LEVELUP, TestServer.last(alex.sounds));
			// With no prefix Alex runs alonsoplus himself, and the second user-help line is his
			// second-to-last message.
			new CommandData("alonsoplus").performCommand(alex);
			assertEquals(t.plugin.messages.userHelpList.get(1), alex.messages.get(alex.messages.size() - 2));
		}
	}
}
