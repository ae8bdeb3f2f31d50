/*
 * Runs the join, set and quit cycle against two MySQL backends and checks that enable finishes
 * when no database is reachable. One backend is a plain connection with a keep-alive task, the
 * other a HikariCP pool without one. Stored rows are read back through a JDBC connection of the
 * test's own.
 */
package com.selnebex.alonsoplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The MySQL backends against MariaDB at 127.0.0.1:3306 (root, empty password, database test).
 */
class DatabaseTest {
	@TempDir
	File root;

	/**
	 * Drops the table first so every run starts without rows, then points the plugin at that table
	 * in database test.
	 */
	private TestServer start(String type, String table) throws Exception {
		try(Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "")) {
			connection.createStatement().executeUpdate("DROP TABLE IF EXISTS " + table);
		}
		return new TestServer(root).set("Database.Type", type).set("Database.Table", table).set("Database.Database", "test").enable();
	}

	/**
	 * Reads through its own connection, so the value comes from the server and not from the
	 * plugin's state.
	 */
	private static String storedInMariaDb(String table, String name) throws Exception {
		try(Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "")) {
			return TestServer.stored(connection, table, name);
		}
	}

	/**
	 * Expects "none" right after the join and "gold" only once the quit has written it.
	 */
	private static void joinSetQuit(TestServer t, String table) throws Exception {
		t.join("Steve", "alonsoplus.ranked", "alonsoplus.color.gold");
		assertEquals("none", storedInMariaDb(table, "Steve"));
		t.run("alonsoplus set Steve gold", "quit Steve");
		assertEquals("gold", storedInMariaDb(table, "Steve"));
	}

	@Test
	void plainMySqlStoresTheColourAndKeepsItsConnectionAlive() throws Exception {
		try(TestServer t = start("iwantmysql", "alonsoplus_test_mysql")) {
			assertTrue(t.plugin.mysqlEnabled);
			// The plain MySQL backend starts a keep-alive task, and the Hikari test below expects
			// none.
			assertNotNull(t.plugin.keepAliveTask);
			joinSetQuit(t, "alonsoplus_test_mysql");
		}
	}

	@Test
	void aDatabaseThatCannotBeReachedLeavesTheRestOfTheEnable() throws Exception {
		// A database file inside a folder that does not exist, then MySQL on port 1. In both cases
		// the rank command is still created.
		try(TestServer t = new TestServer(root).set("Database.File", "missing/players").enable()) {
			assertNotNull(t.plugin.rankCommand);
		}
		// A separate folder keeps this server from reusing the first one's files.
		try(TestServer t = new TestServer(new File(root, "mysql")).set("Database.Type", "iwantmysql").set("Database.Port", 1).enable()) {
			assertNotNull(t.plugin.rankCommand);
		}
	}

	@Test
	void theHikariPoolStoresTheColour() throws Exception {
		try(TestServer t = start("hikaricp", "alonsoplus_test_hikari")) {
			assertTrue(t.plugin.hikariCPEnabled);
			assertNull(t.plugin.keepAliveTask);
			joinSetQuit(t, "alonsoplus_test_hikari");
		}
	}
}
