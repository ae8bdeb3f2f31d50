/*
 * Follows player data through its life in players.db in the plugin folder. A first join registers
 * the player with "none". A chosen colour stays in memory until a quit or the disable writes it. A
 * stored colour is checked again on join, and Data-delay postpones loading. t.stored gives the
 * saved colour by player name.
 */
package com.selnebex.alonsoplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnebex.alonsoplus.api.AlonsoPlusAPI;
import com.selnebex.alonsoplus.api.events.PlayerRegisterEvent;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

class ConnectionTest {
	@TempDir
	File root;

	/**
	 * Records the name from every PlayerRegisterEvent, so the test can count registrations.
	 */
	public static class Registrations implements Listener {
		final List<String> names = new ArrayList<>();

		@EventHandler
		public void onRegister(PlayerRegisterEvent event) {
			names.add(event.getPlayer().getName());
		}
	}

	@Test
	void aNewPlayerIsRegisteredAndHisColourIsSavedOnQuitAndAtDisable() throws Exception {
		// Not in try-with-resources: the test closes the server itself and then inspects the
		// database after the disable.
		TestServer t = new TestServer(root).enable();
		Registrations registrations = new Registrations();
		t.listen(registrations);
		StandInPlayer steve = t.join("Steve", "alonsoplus.ranked", "alonsoplus.color.gold", "alonsoplus.color.green");
		assertEquals(List.of("Steve"), registrations.names);
		// A new player gets a row holding "none" as soon as he joins.
		assertEquals("none", t.stored("Steve"));
		assertTrue(AlonsoPlusAPI.isLoaded(steve.getUniqueId()));

		t.run("alonsoplus set Steve gold");
		// Setting a colour leaves the database unchanged. The quit writes it and unloads the
		// player.
		assertEquals("none", t.stored("Steve"));
		t.run("quit Steve");
		assertEquals("gold", t.stored("Steve"));
		assertFalse(AlonsoPlusAPI.isLoaded(steve.getUniqueId()));

		t.join("Steve");
		// The second join finds the row, so no second event fires and the saved gold is loaded.
		assertEquals(List.of("Steve"), registrations.names);
		assertEquals("gold", AlonsoPlusAPI.getColorIdentifier(steve));
		// A separate connection writes to the same file before the last set, and the colour saved
		// at close must still arrive.
		try(Connection other = DriverManager.getConnection("jdbc:sqlite:" + new File(t.data, "players.db"))) {
			other.createStatement().executeUpdate("CREATE TABLE other_writer (x INT)");
		}
		t.run("alonsoplus set Steve green");
		// Taken before close so the test can see that disabling closes it. It then checks that
		// green was written during the disable.
		Connection connection = t.plugin.getDatabase().getConnection(false);
		t.close();
		assertTrue(connection.isClosed());
		assertEquals("green", t.stored("Steve"));
	}

	@Test
	void aStoredColourIsResetWhenItsPermissionTheColourOrTheRankIsGone() throws Exception {
		try(TestServer t = new TestServer(root).enable()) {
			for(String name : List.of("Alex", "Bob", "Carl")) {
				t.join(name);
			}
			t.run("quit Alex", "quit Bob", "quit Carl");
			try(Connection connection = t.plugin.getDatabase().getConnection(false)) {
				// Alex and Carl get gold, and Bob gets "removed", which names no configured
				// colour.
				connection.createStatement().executeUpdate("UPDATE alonsoplus_players SET selected_color='gold' WHERE playername<>'Bob'");
				connection.createStatement().executeUpdate("UPDATE alonsoplus_players SET selected_color='removed' WHERE playername='Bob'");
			}
			// Alex has the rank without gold's permission, and Bob the rank with an unknown
			// colour. Carl has gold's permission without the rank, and Dave has both.
			StandInPlayer alex = t.join("Alex", "alonsoplus.ranked");
			StandInPlayer bob = t.join("Bob", "alonsoplus.ranked");
			StandInPlayer carl = t.join("Carl", "alonsoplus.color.gold");
			StandInPlayer dave = t.join("Dave", "alonsoplus.ranked", "alonsoplus.color.gold");
			for(StandInPlayer player : List.of(alex, bob, carl)) {
				// All three lose their stored colour when loaded.
				assertNull(t.plugin.getDataMap().get(player.getUniqueId()).getSelectedColor(), player.getName());
			}
			t.run("alonsoplus set Dave gold", "quit Dave");
			t.run("quit Alex", "quit Bob", "quit Carl");
			for(String name : List.of("Alex", "Bob", "Carl")) {
				// Those resets are written on quit as "none".
				assertEquals("none", t.stored(name), name);
			}
			// Dave saved gold, and losing alonsoplus.color.gold resets it at his next join.
			dave.permissions.remove("alonsoplus.color.gold");
			t.join("Dave");
			assertNull(AlonsoPlusAPI.getColorIdentifier(dave));
			t.run("quit Dave");
			assertEquals("none", t.stored("Dave"));
		}
	}

	@Test
	void loadingWaitsForTheDataDelayAndAQuitCancelsIt() throws Exception {
		// Data-delay is 40 ticks, so Steve is still unloaded after 20 ticks and loaded after 45.
		try(TestServer t = new TestServer(root).set("Options.Data-delay", 40).enable()) {
			StandInPlayer steve = t.join("Steve");
			t.server.waitTicks(20);
			assertFalse(AlonsoPlusAPI.isLoaded(steve.getUniqueId()));
			t.server.waitTicks(25);
			assertTrue(AlonsoPlusAPI.isLoaded(steve.getUniqueId()));
			// Alex quits before his delay ends, and once it has passed there is still no row, so
			// the pending load never ran.
			t.join("Alex");
			t.run("quit Alex");
			t.server.waitTicks(45);
			assertNull(t.stored("Alex"));
		}
	}
}
