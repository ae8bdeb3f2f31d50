package com.selnebex.alonsoplus;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Starts the stand-in server with the plugin from target/classes (its real plugin.yml and
 * resources) in a fresh folder, after the given config.yml edits. Data-delay is 0 unless set.
 */
public final class TestServer implements AutoCloseable {
	public final StandInServer server;
	public final File data;
	private final YamlConfiguration config;
	public AlonsoPlus plugin;

	public TestServer(File root, String... standInPlugins) {
		server = new StandInServer(root, new PrintStream(OutputStream.nullOutputStream()));
		for(String name : standInPlugins) {
			server.addStandInPlugin(name);
		}
		data = new File(root, "plugins/AlonsoPlus");
		data.mkdirs();
		config = YamlConfiguration.loadConfiguration(new File("target/classes/config.yml"));
		config.set("Options.Data-delay", 0);
	}

	public TestServer set(String path, Object value) {
		config.set(path, value);
		return this;
	}

	public TestServer enable() throws Exception {
		config.save(new File(data, "config.yml"));
		plugin = (AlonsoPlus) server.loadPlugin(new File("target/classes"));
		return this;
	}

	public void run(String... lines) {
		for(String line : lines) {
			server.command(line);
			server.waitTicks(1);
		}
	}

	public StandInPlayer join(String name, String... permissions) {
		StandInPlayer player = server.player(name);
		player.permissions.addAll(List.of(permissions));
		run("join " + name);
		return player;
	}

	public void listen(Listener listener) {
		server.getPluginManager().registerEvents(listener, plugin);
	}

	public static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	public static Inventory menu(StandInPlayer player) {
		return player.getOpenInventory().getTopInventory();
	}

	/** The last lore line of a slot's item, which says locked, unlocked or selected. */
	public static String state(StandInPlayer player, int slot) {
		ItemStack item = menu(player).getItem(slot);
		return last(item.getItemMeta().getLore());
	}

	/** The selected_color column of the player's row, or null when there is none. */
	public String stored(String name) throws SQLException {
		try(Connection connection = plugin.getDatabase().getConnection(false)) {
			return stored(connection, plugin.getDatabase().getTable(), name);
		}
	}

	/** The same, read from the given table through the given connection. */
	public static String stored(Connection connection, String table, String name) throws SQLException {
		PreparedStatement statement = connection.prepareStatement("SELECT selected_color FROM " + table + " WHERE playername=?");
		statement.setString(1, name);
		ResultSet set = statement.executeQuery();
		return set.next() ? set.getString(1) : null;
	}

	@Override
	public void close() {
		server.stop();
	}
}
