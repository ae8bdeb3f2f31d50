/*
 * Opens the plugin's player-data store behind the Data interface in one of three ways: one shared
 * SQLite connection to a file in the data folder, one shared MySQL connection, or a HikariCP pool
 * that can point at either. Each constructor reads the table name and then calls firstConnection,
 * which reads the remaining settings, connects and runs CREATE TABLE IF NOT EXISTS with a static
 * column list. The SQLite and MySQL classes cache their Connection and reopen it when it is null
 * or closed. The pooled class hands out a new pooled connection on each call.
 */
package com.selnebex.alonsoplus.others;

import com.selnebex.alonsoplus.AlonsoPlus;
import com.selnebex.alonsoplus.utils.AlonsoUtils;
import com.selnebex.alonsoplus.utils.LocalUtils;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.bukkit.configuration.ConfigurationSection;

public class Database {
	
	/**
	 * Column list placed inside CREATE TABLE IF NOT EXISTS <table> (...); uuid is the key, so each
	 * player has at most one row, and new rows get 'Unknown' and 'none' unless given other values.
	 */
	public static String SQLITE_PLAYERS_QUERY = "uuid VARCHAR(36) PRIMARY KEY,"
			+ "playername VARCHAR(36) DEFAULT 'Unknown',"
			+ "selected_color VARCHAR(50) DEFAULT 'none'";
	
	/**
	 * Same columns as the SQLite list; both the direct MySQL class and the pooled class use this
	 * one.
	 */
	public static String MYSQL_PLAYERS_QUERY = "uuid VARCHAR(36) PRIMARY KEY,"
			+ "playername VARCHAR(36) DEFAULT 'Unknown',"
			+ "selected_color VARCHAR(50) DEFAULT 'none'";
	
	/**
	 * Set by the static block below to the first MySQL data source class that loads, or left null
	 * when neither does; HikariCP.firstConnection reads it only when the configured source class
	 * name is 'default'.
	 */
	public static String defaultDriver = null;
	
	static {
		// The older class name is tried first, so it wins when both are on the classpath;
		// Throwable is caught so a linkage error also falls through to the next name.
		try {
			//Let's check if this MySQL class exists
			Class.forName("com.mysql.jdbc.jdbc2.optional.MysqlDataSource");
			defaultDriver = "com.mysql.jdbc.jdbc2.optional.MysqlDataSource";
			LocalUtils
					.logp("[HikariCP] Using " + defaultDriver + " for source class name..");
		} catch (Throwable ex1) {
			try {
				//Let's check if this MySQL class exists
				Class.forName("com.mysql.cj.jdbc.MysqlDataSource");
				defaultDriver = "com.mysql.cj.jdbc.MysqlDataSource";
				LocalUtils
						.logp("[HikariCP] Using " + defaultDriver + " for source class name..");
			} catch (Throwable ex) {
				// Neither name loaded, so defaultDriver stays null and only these messages are
				// logged.
				LocalUtils.logp("[HikariCP] Couldn't find exact path for 'MysqlDataSource'. "
						+ "HikariCP (if enabled) won't specify source class name..");
				LocalUtils.logp("[HikariCP] MySQL might NOT work if selected. Please modify "
						+ "'Database.HikariCP.Custom-source-class-name' to the available one.");
				LocalUtils.logp("[HikariCP] If you have issues with MySQL please join our server "
						+ "on https://support.example/discord");
			}
		}
	}
	
	/**
	 * Shared face of the three back ends; the SQLite and MySQL getConnection return null on
	 * failure, while the pooled one throws, and each pooled connection must be closed to go back
	 * to the pool.
	 */
	public interface Data {
		
		public abstract Connection getConnection(boolean debug) throws SQLException;
		
		public abstract String getTable();
		
		public abstract void closeConnection(boolean debug);
		
		public abstract void firstConnection();
		
	}
	
	/**
	 * A non-static inner class, so it is created through a Database instance, e.g. new
	 * Database().new SQLite(plugin).
	 */
	public class SQLite implements Data {
		
		private AlonsoPlus plugin;
		private Connection connection;
		
		private String database;
		private String table;
		private String url;
		private String query;
		private String additionalQuery;
		
		public SQLite(AlonsoPlus plugin) {
			this.plugin = plugin;
			table = plugin.getFiles().getConfig().get().getString("Database.Table");
			query = SQLITE_PLAYERS_QUERY;
			// Must be read before firstConnection, which appends it to the URL; a missing key
			// gives "" so nothing is appended.
			additionalQuery = plugin.getFiles().getConfig().get().getString("Database.Additional-url",
					"");
			firstConnection();
		}
		
		@Override
		public Connection getConnection(boolean debug) {
			try {
				// Reconnects only when there is no connection yet or it was closed, so all callers
				// share one Connection, and closeConnection makes the next call reconnect.
				if(connection == null || connection.isClosed()) {
						// Loads the driver class so DriverManager can find it; a
						// ClassNotFoundException lands in the catch below and null is returned.
						Class.forName("org.sqlite.JDBC");
						if(debug) {
							LocalUtils.log(String.format("[SQLite] Connecting to database '%s'!", database));
						}
						connection = DriverManager.getConnection(url);
						// Metadata is only for the debug log, so any failure here is logged and
						// the open connection is still returned.
						try {
							DatabaseMetaData metaData = connection.getMetaData();
							if(debug) {
								LocalUtils.log(String.format("[SQLite] Driver available: %s | %s", metaData.getDriverName(), metaData.getDatabaseProductVersion()));
							}
						} catch(Throwable t) {
							if(debug) {
								LocalUtils.log(String.format("[SQLite] Error getting drive name and version: %s", t.getMessage()));
							}
						}
						if(debug) {
							LocalUtils.log("[SQLite] Successfully connected to database!");
						}
				}
				return connection;
			} catch(ClassNotFoundException ex) {
				LocalUtils.log(String.format("&c%s[SQLite] Drivers for SQLite couldn't be found!", AlonsoUtils.PREFIXC));
				ex.printStackTrace();
			} catch(SQLException ex) {
				LocalUtils.log(String.format("&c%s[SQLite] Error connecting to database!", AlonsoUtils.PREFIXC));
				ex.printStackTrace();
			}
			// Reached only after one of the catches above; callers must check for null.
			return null;
		}
		
		@Override
		public String getTable() {
			return table;
		}
		
		@Override
		public void closeConnection(boolean debug) {
			try {
				// Does nothing when no connection is open; an SQLException from close is
				// swallowed, and the debug message prints either way.
				if(connection != null && !connection.isClosed()) {
					connection.close();
				}
				if(debug) {
					LocalUtils.log("[SQLite] Forcing connection close..");
				}
			} catch (SQLException e) {}
		}
		
		@Override
		public void firstConnection() {
			String fileName = plugin.getFiles().getConfig().get().getString("Database.File");
			// Adds the extension unless it is already there: 'players' and 'players.db' both
			// become players.db.
			if(fileName.endsWith(".db")) {
				database = fileName;
			} else {
				database = fileName + ".db";
			}
			// Example: data folder plugins/AlonsoPlus and file players give
			// jdbc:sqlite:plugins/AlonsoPlus/players.db where the separator is '/'. An additional
			// URL of exactly ?useSSL=false is left off; any other value is appended as is.
			url = "jdbc:sqlite:" + plugin.getDataFolder() + File.separator + database + (additionalQuery.equals("?useSSL=false")?"":additionalQuery);
			try {
				LocalUtils.logp(String.format("[SQLite] Attempting to create '%s' table..", table));
				// Called with debug on so the first connect is always logged.
				// getConnection returns null when the driver or the connect fails.
				if(getConnection(true) == null) throw new SQLException("No connection to the database");
				// Uses the connection field that getConnection just set, which is the same object
				// it returned.
				connection
						.prepareStatement(String.format("CREATE TABLE IF NOT EXISTS %s (%s)", table, query))
						.executeUpdate();
				LocalUtils.logp(String.format("[SQLite] Table '%s' has been created if didn't exist.", table));
			}catch(SQLException ex) {
				LocalUtils.log(String.format("&c%s[SQLite] Error creating '%s' table.", AlonsoUtils.PREFIXC, table));
				ex.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Same caching as the SQLite class, but the connection is built from host, port and database
	 * read in firstConnection.
	 */
	public class MySQL implements Data {
		
		private Connection connection;
		
		private String host;
		private String database;
		private String username;
		private String password;
		private int port;
		private String table;
		private String query;
		private String additionalQuery;
		private AlonsoPlus plugin;
		
		public MySQL(AlonsoPlus plugin) {
			this.plugin = plugin;
			table = plugin.getFiles().getConfig().get().getString("Database.Table");
			query = MYSQL_PLAYERS_QUERY;
			additionalQuery = plugin.getFiles().getConfig().get().getString("Database.Additional-url",
					"");
			firstConnection();
		}
		
		@Override
		public Connection getConnection(boolean debug) {
			try {
				if(connection == null || connection.isClosed()) {
					// Loads this driver class name; if it is absent the ClassNotFoundException is
					// logged and null is returned.
					Class.forName("com.mysql.jdbc.Driver");
					if(debug) {
						LocalUtils.logp("[MySQL] Attempting to connect to database..");
					}
					connection = DriverManager.getConnection(String.format("jdbc:mysql://%s:%s/%s%s",
							host, port, database, additionalQuery), username, password);
					try {
						DatabaseMetaData metaData = connection.getMetaData();
						if(debug) {
							LocalUtils.log(String.format("[MySQL] Driver available: %s | %s", metaData.getDriverName(), metaData.getDatabaseProductVersion()));
						}
					} catch(Throwable t) {
						if(debug) {
							LocalUtils.log(String.format("[MySQL] Error getting drive name and version: %s", t.getMessage()));
						}
					}
					if(debug) {
						LocalUtils.logp("[MySQL] Successfully connected to database!");
					}
				}
				return connection;
			} catch(ClassNotFoundException ex) {
				LocalUtils.logp(String.format("&c%s[MySQL] Drivers for MySQL couldn't be found!", AlonsoUtils.PREFIXC));
				ex.printStackTrace();
			} catch(SQLException ex) {
				LocalUtils.log(String.format("&c%s[MySQL] Error connecting to database!", AlonsoUtils.PREFIXC));
				ex.printStackTrace();
			}
			return null;
		}
		
		@Override
		public String getTable() {
			return table;
		}
		
		@Override
		public void closeConnection(boolean debug) {
			try {
				if(connection != null && !connection.isClosed()) {
					connection.close();
				}
				if(debug) {
					LocalUtils.logp("[MySQL] Forcing connection close..");
				}
			} catch (SQLException e) {}
		}
		
		@Override
		public void firstConnection() {
			// These fields are set here rather than in the constructor, and must be set before
			// getConnection builds the URL below.
			host = plugin.getFiles().getConfig().get().getString("Database.Host");
			port = plugin.getFiles().getConfig().get().getInt("Database.Port");
			database = plugin.getFiles().getConfig().get().getString("Database.Database");
			username = plugin.getFiles().getConfig().get().getString("Database.Username");
			password = plugin.getFiles().getConfig().get().getString("Database.Password");
			try {
				LocalUtils.logp(String.format("[MySQL] Attempting to create '%s' table..", table));
				// A null connection means the failure was already logged; throwing jumps to the
				// catch so no CREATE is attempted.
				if(getConnection(true) == null) throw new SQLException("No connection to the database");
				connection
						.prepareStatement(String.format("CREATE TABLE IF NOT EXISTS %s (%s)", table, query))
						.executeUpdate();
				LocalUtils.logp(String.format("[MySQL] Table '%s' has been created if didn't exist.", table));
			} catch(SQLException ex) {
				LocalUtils.log(String.format("&c%s[MySQL] Error creating '%s' table.", AlonsoUtils.PREFIXC, table));
				ex.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Pool-backed variant: each getConnection call borrows a separate pooled connection instead of
	 * sharing one, and closeConnection shuts down the whole pool.
	 */
	public class HikariCP implements Data {
		
		private String host;
		private String database;
		private String username;
		private String password;
		private int port;
		private String table;
		private String query;
		private AlonsoPlus plugin;
		private HikariDataSource dataSource = null;
		
		public HikariCP(AlonsoPlus plugin) {
			this.plugin = plugin;
			table = plugin.getFiles().getConfig().get().getString("Database.Table");
			query = MYSQL_PLAYERS_QUERY;
			firstConnection();
		}
		
		@Override
		public Connection getConnection(boolean debug) throws SQLException {
			// The debug flag is not used; callers must close the returned connection to hand it
			// back to the pool.
			return dataSource.getConnection();
		}
		
		@Override
		public String getTable() {
			return table;
		}
		
		@Override
		public void closeConnection(boolean debug) {
			if(debug) {
				LocalUtils.logp("[MySQL] Forcing connection close..");
			}
			// Once closed, the pool gives out no more connections, so later getConnection calls
			// fail.
			if(dataSource != null && !dataSource.isClosed()) {
				dataSource.close();
			}
		}
		
		@Override
		public void firstConnection() {
			host = plugin.getFiles().getConfig().get().getString("Database.Host");
			port = plugin.getFiles().getConfig().get().getInt("Database.Port");
			database = plugin.getFiles().getConfig().get().getString("Database.Database");
			username = plugin.getFiles().getConfig().get().getString("Database.Username");
			// A missing password defaults to the word 'ignore', which below means no password
			// property is sent.
			password = plugin.getFiles().getConfig().get().getString("Database.Password",
					"ignore");
			
			HikariConfig config = new HikariConfig();
			
			// The pool runs this query to check that a connection is still alive.
			config.setConnectionTestQuery("SELECT 1");
			
			// A missing key gives 3; zero or a negative value is raised to 1.
			config.setMaximumPoolSize(Math.max(1, plugin.getFiles().getConfig().get().getInt(
					"Database.HikariCP.Max-pool-size", 3)));
			
			String type = plugin.getFiles().getConfig().get().getString("Database.Type",
					"sqlite");
			
			// Case-insensitive: 'mysql' or 'hikaricp' select the MySQL data source; any other
			// value, including the 'sqlite' default, uses a SQLite file.
			if(type.equalsIgnoreCase("mysql") || type.equalsIgnoreCase("hikaricp")) {
				String sourceClassName = plugin.getFiles().getConfig().get().getString(
						"Database.HikariCP.Custom-source-class-name", "default");
				
				// With 'default' and no class found at load time, no data source class name is set
				// at all.
				if(sourceClassName.equals("default")) {
					if(defaultDriver != null)
						config.setDataSourceClassName(defaultDriver);
				} else {
					config.setDataSourceClassName(sourceClassName);
				}
				config.addDataSourceProperty("serverName", host);
				config.addDataSourceProperty("port", port + "");
				config.addDataSourceProperty("databaseName", database);
				config.addDataSourceProperty("user", username);
				if(!password.equals("ignore"))
					config.addDataSourceProperty("password", password);
			} else {
				String fileName = plugin.getFiles().getConfig().get().getString("Database.File");
				if(fileName.endsWith(".db")) {
					database = fileName;
				} else {
					database = fileName + ".db";
				}
				// Same file naming as the SQLite class, e.g. players becomes players.db in the
				// data folder; the additional URL setting is not used on this path.
				String url = "jdbc:sqlite:" + plugin.getDataFolder() + File.separator + database;
				config.setDriverClassName("org.sqlite.JDBC");
				config.setJdbcUrl(url);
			}
			
			ConfigurationSection section = plugin.getFiles().getConfig().get().getConfigurationSection(
					"Database.HikariCP.Source-properties");
			// Each direct child key is added after the properties above, so a repeated key such as
			// port replaces the earlier value.
			if(section != null) {
				for(String key : section.getKeys(false)) {
					config.addDataSourceProperty(key, section.get(key));
				}
			}
			dataSource = new HikariDataSource(config);
			
			LocalUtils.logp(String.format("[HikariCP] Attempting to create '%s' table..", table));
			// The pooled connection is returned to the pool once the table is created
			try(Connection connection = getConnection(true)) {
				connection
						.prepareStatement(String.format("CREATE TABLE IF NOT EXISTS %s (%s)", table, query))
						.executeUpdate();
				
				LocalUtils.logp(String.format("[HikariCP] Table '%s' has been created if didn't exist.", table));
			} catch(SQLException ex) {
				LocalUtils.log(String.format("&c%s[HikariCP] Error creating '%s' table.", AlonsoUtils.PREFIXC, table));
				ex.printStackTrace();
			}
			
			// A second borrowed connection is used only to log the driver name and version;
			// Throwable is caught so a failure here never stops startup.
			try(Connection connection = dataSource.getConnection()) {
				DatabaseMetaData metaData = connection.getMetaData();
				LocalUtils.log(String.format("[HikariCP] Driver available: %s | %s", metaData.getDriverName(), metaData.getDatabaseProductVersion()));
			} catch(Throwable t) {
				LocalUtils.log(String.format("[HikariCP] Error getting drive name and version: %s", t.getMessage()));
			}
		}
		
	}
	
}
