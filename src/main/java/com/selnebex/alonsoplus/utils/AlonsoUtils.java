/*
 * Gathers facts about the running server and provides shared plugin helpers. The static
 * initializers probe which server family is running by looking for known classes, and they match
 * the Bukkit version string to a ServerVersion; the startup banners and the support notice use
 * both results. PluginUtils copies these facts for each plugin and picks an action bar route,
 * preferring the Bungee chat API over ProtocolLib. Updater polls for a newer release once a day on
 * async tasks, trying the Spigot endpoint first and a JSON feed second. Its join listener shows
 * the stored result to ops or to players with the notify permission.
 */
package com.selnebex.alonsoplus.utils;

import com.selnebex.alonsoplus.AlonsoPlus;
import com.selnebex.alonsoplus.others.FileManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Base64;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;
import javax.net.ssl.HttpsURLConnection;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class AlonsoUtils {
	/**
	 * PREFIXC is the uncolored console prefix "[AlonsoPlus] " that is embedded inside log lines.
	 * PREFIX below adds the color codes.
	 */
	public static final String PLUGIN = "AlonsoPlus", DEVELOPER_TEXTURE = "ewogICJ0aW1lc3RhbXAiIDogMTU5NDQ0NjkyMDI5NiwKICAicHJvZmlsZUlkIiA6ICJlMWMxYTE5NDdlODY0MTRmODZiYjQyZDgyYTIxY2ZiOCIsCiAgInByb2ZpbGVOYW1lIiA6ICJBbG9uc29BbGlhZ2EiLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTY4YWE3NGNjODg1NzgwNjBkMGZlM2JkOTA4YjM0ZjY5ZjEyZTA3ZjFmODljNWRkYzE1ZTZiZjYwZjA0Y2NjNiIKICAgIH0KICB9Cn0=", PREFIXC = "["+PLUGIN+"] ";
	public static final boolean DEBUG = true;
	/**
	 * first and second are the two color codes used in the banners. PREFIX reads second when the
	 * class loads, so changing second later does not change PREFIX.
	 */
	public static String first = "&b", second = "&9";
	public static final String PREFIX = second + "[" + PLUGIN + "] &7";
	/**
	 * Field initializers run in order, so serverType and serverVersion are set once at class load,
	 * before any PluginUtils copies them. getServerVersion also assigns serverVersion itself while
	 * matching.
	 */
	public static ServerType serverType = AlonsoUtils.getServerType();
	public static ServerVersion serverVersion = AlonsoUtils.getServerVersion();
	public static String pluginName = "997807";
	/**
	 * Logs the startup banner. It reads serverVersion, so it relies on class initialization having
	 * already matched the version.
	 */
	public static void sendEnableText(JavaPlugin plugin) {
		LocalUtils.log(first+"    _   _                  ___ _         ");
		LocalUtils.log(first+"   /_\\ | |___ _ _  ___ ___| _ \\ |_  _ ___");
		LocalUtils.log(first+"  / _ \\| / _ \\ \' \\(_-</ _ \\  _/ | || (_-<");
		LocalUtils.log(second+" /_/ \\_\\_\\___/_||_/__/\\___/_| |_|\\_,_/__/");
		LocalUtils.log(second+"");
		LocalUtils.log(first+"   Running plugin "+second+plugin.getDescription().getName()+" v"+plugin.getDescription().getVersion()+" ("+serverVersion.name()+")");
		LocalUtils.log(first+"   Server running "+second+Bukkit.getServer().getName()+first+" version "+second+Bukkit.getVersion());
		LocalUtils.log(first+"   (Implementing API version "+second+Bukkit.getBukkitVersion().trim()+first+")");
		LocalUtils.log(first+"   (Developed by "+second+"PluginDev"+first+" - Thanks for using my plugin "+second+"\u2764"+first+")");
		LocalUtils.log(first+"   (Thanks for purchasing my plugin "+pluginName+"! If you didn't, do it or you won't receive support :D");
		LocalUtils.log(first+"   (If you loved the plugin consider leaving a review and mentioning your server IP in it!");
		LocalUtils.log("");
	}
	public static void sendDisableText() {
		LocalUtils.log(" ");
		LocalUtils.log(String.format("&c%sPlugin has been disabled!", PREFIXC));
		LocalUtils.log(String.format("&c%sThank you for using my plugin!", PREFIXC));
		LocalUtils.log(" ");
	}
	
	/**
	 * Probes in order. If LocalUtils.findClasses throws for the Paper class list, the Spigot list
	 * is tried; if that also throws, the result is CRAFTBUKKIT. Catching Throwable means class
	 * loading errors also count as a miss.
	 */
	private static ServerType getServerType() {
		try {
			LocalUtils.findClasses(
					"com.destroystokyo.paper.event.player.PlayerJumpEvent",
					"com.destroystokyo.paper.event.block.BeaconEffectEvent",
					"com.destroystokyo.paper.PaperConfig",
					"org.github.paperspigot.event.block.BeaconEffectEvent",
					"org.github.paperspigot.PaperSpigotConfig",
					"org.github.paperspigot.exception.ServerException"
					);
			return ServerType.PAPER;
		} catch (Throwable ignored) {
			try {
				LocalUtils.findClasses("org.spigotmc.event.entity.EntityDismountEvent", "org.spigotmc.event.entity.EntityMountEvent");
				return ServerType.SPIGOT;
			} catch (Throwable ignored2) {
				return ServerType.CRAFTBUKKIT;
			}
		}
	}
	
	/**
	 * Only logs the notice that matches serverType. Every branch returns true, so callers cannot
	 * use the result to refuse a server.
	 */
	public static boolean isSupported() {
		if(serverType == ServerType.PAPER) {
			LocalUtils.log(second+"==============================================================================================");
			LocalUtils.log(first+PREFIXC+"This is not a error! This is just a warning to keep in mind if you have issues!");
			LocalUtils.log(first+PREFIXC+"You are using a Paper fork ("+Bukkit.getName()+"). This plugin was made for Spigot");
			LocalUtils.log(first+PREFIXC+"but was (in most cases) tested with different builds of Paper and Purpur.");
			LocalUtils.log(first+PREFIXC+"Spigot and forks API are really similar and should be compatible, however there are");
			LocalUtils.log(first+PREFIXC+"some cases in which they aren't compatible. If you have issues report them to the");
			LocalUtils.log(first+PREFIXC+"developer instead of reviewing 1 star. Thanks in advanced!");
			LocalUtils.log(first+PREFIXC+"Join us in our official support server on plugindev.example/discord");
			LocalUtils.log(second+"==============================================================================================");
			LocalUtils.log("");
		} else if(serverType == ServerType.SPIGOT) {
			LocalUtils.log(second+"==============================================================================================");
			LocalUtils.log(first+PREFIXC+"You are using a Spigot or a Spigot fork ("+Bukkit.getName()+"), plugin should work fine!");
			LocalUtils.log(first+PREFIXC+"If you have issues, join us on our official support server on plugindev.example/discord");
			LocalUtils.log(second+"==============================================================================================");
			LocalUtils.log("");
		} else {
			LocalUtils.log("&c==============================================================================================");
			LocalUtils.log("&c"+PREFIXC+"This is not a error! This is just a warning to keep in mind if you have issues!");
			LocalUtils.log("&c"+PREFIXC+"You are using an Unknown fork ("+Bukkit.getName()+"). This plugin was made for Spigot");
			LocalUtils.log("&c"+PREFIXC+"but was (in most cases) tested with different builds of Paper and Purpur.");
			LocalUtils.log("&c"+PREFIXC+"Spigot and forks API are really similar and should be compatible, however there are");
			LocalUtils.log("&c"+PREFIXC+"some cases in which they aren't compatible. If you have issues report them to the");
			LocalUtils.log("&c"+PREFIXC+"developer instead of reviewing 1 star. Thanks in advanced!");
			LocalUtils.log("&c"+PREFIXC+"Join us in our official support server on plugindev.example/discord");
			LocalUtils.log("&c==============================================================================================");
			LocalUtils.log("");
		}
		return true;
	}
	
	/**
	 * Returns the first constant, in declaration order, whose version string is a prefix of the
	 * trimmed Bukkit version. For example, "1.16.5-R0.1-SNAPSHOT" matches v1_16. A version that no
	 * constant prefixes, such as a later release, falls back to v1_20 without assigning the field
	 * here.
	 */
	public static ServerVersion getServerVersion() {
		String version = Bukkit.getBukkitVersion().trim();
		for(ServerVersion serverVersion : ServerVersion.values()) {
			if(version.startsWith(serverVersion.getVersionString())) {
				AlonsoUtils.serverVersion = serverVersion;
				return serverVersion;
			}
		}
		return ServerVersion.v1_20;
	}
	
	public enum ServerType {
		CRAFTBUKKIT,SPIGOT,PAPER;
	}
	
	/**
	 * Weights rise by one per release, from 0 for 1.7 to 13 for 1.20. Every comparison method
	 * below compares these weights, so a new constant needs the next weight to keep the order
	 * correct.
	 */
	public enum ServerVersion {
		v1_7(0,"1.7"),v1_8(1,"1.8"),v1_9(2,"1.9"),v1_10(3,"1.10"),v1_11(4,"1.11"),v1_12(5,"1.12")
		,v1_13(6,"1.13"),v1_14(7,"1.14"),v1_15(8,"1.15"),v1_16(9,"1.16"),v1_17(10,"1.17"),v1_18(11,"1.18")
		,v1_19(12,"1.19"),v1_20(13,"1.20");
	
		int weight;
		String versionString;
		
		ServerVersion(int weight, String versionString) {
			this.weight = weight;
			this.versionString = versionString;
		}
		
		public int getWeight() {
			return this.weight;
		}
		
		public String getVersionString() {
			return this.versionString;
		}
		
		public boolean isOlderEqualThan(ServerVersion serverVersion) {
			return this.getWeight()<=serverVersion.getWeight();
		}
		
		public boolean isOlderThan(ServerVersion serverVersion) {
			return this.getWeight()<serverVersion.getWeight();
		}
		
		public boolean isNewerEqualThan(ServerVersion serverVersion) {
			return this.getWeight()>=serverVersion.getWeight();
		}
		
		public boolean isNewerThan(ServerVersion serverVersion) {
			return this.getWeight()>serverVersion.getWeight();
		}
		
		public boolean isEqualThan(ServerVersion serverVersion) {
			return this.getWeight()==serverVersion.getWeight();
		}
		
		public boolean isV1_8() {
			return this==v1_8;
		}
		
		/**
		 * Legacy means 1.12 or older, which is weight 5 or less.
		 */
		public boolean isLegacy() {
			return this.getWeight()<=v1_12.getWeight();
		}
		
		public boolean isNewerEqualThanV1_13() {
			return this.getWeight()>=v1_13.getWeight();
		}
		
		public boolean isNewerEqualThanV1_11() {
			return this.getWeight()>=v1_11.getWeight();
		}
		
		public boolean isNewerEqualThanV1_16() {
			return this.getWeight()>=v1_16.getWeight();
		}
		
		public boolean isNewerThanV1_16() {
			return this.getWeight()>v1_16.getWeight();
		}
	}
	
	public enum ActionBarType {
		PROTOCOL,BUNGEE,UNSUPPORTED;
	}
	
	/**
	 * A per-plugin snapshot of server facts and optional plugin hooks. The static has...Support
	 * flags are fixed when this class first loads, while the is...Supported flags are read again
	 * in each constructor call. A plugin that loads between those two moments therefore makes the
	 * two flags differ.
	 */
	public static class PluginUtils {
		private JavaPlugin plugin;
		private ActionBarType actionBarType;
		private ServerType serverType;
		private ServerVersion serverVersion;
		
		private boolean protocolLibSupport, customModelSupport;
		private int actionBarProtocolMethod;
		
		private boolean betterHeadsSupported;
		/**
		 * Evaluated once, when PluginUtils is initialized, not per instance.
		 */
		private static boolean betterHeadsSupport =  Bukkit.getServer().getPluginManager().getPlugin("BetterHeads") != null;
		
		private boolean nbtApiSupported;
		private static boolean nbtApiSupport =  Bukkit.getServer().getPluginManager().getPlugin("NBTAPI") != null;
		
		private boolean placeholderApiSupported;
		private static boolean placeholderApiSupport =  Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI") != null;
		
		private boolean citizensSupported;
		private static boolean citizensSupport =  Bukkit.getServer().getPluginManager().getPlugin("Citizens") != null;
		
		public PluginUtils(JavaPlugin plugin) {
			this.plugin = plugin;
			this.load();
		}
		
		/**
		 * Sets every field in one pass, starting from UNSUPPORTED and without ProtocolLib, then
		 * upgrades the action bar route as the probes below succeed.
		 */
		private void load() {
			actionBarType = ActionBarType.UNSUPPORTED;
			serverType = AlonsoUtils.serverType;
			serverVersion = AlonsoUtils.serverVersion;
			
			protocolLibSupport = false;
			// Custom model data is treated as available from 1.14 on, which is weight 7 and up.
			customModelSupport = serverVersion.getWeight() >= ServerVersion.v1_14.getWeight();
			
			betterHeadsSupported = Bukkit.getServer().getPluginManager().getPlugin("BetterHeads") != null;
			nbtApiSupported =  Bukkit.getServer().getPluginManager().getPlugin("NBTAPI") != null;
			placeholderApiSupported =  Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI") != null;
			citizensSupported =  Bukkit.getServer().getPluginManager().getPlugin("Citizens") != null;

			// -1 means there is no ProtocolLib action bar method. It stays -1 unless ProtocolLib
			// is present and the Bungee route is unavailable.
			actionBarProtocolMethod = -1;

		    // The Bungee route counts as available only if Player.Spigot declares sendMessage
		    // taking ChatMessageType and BaseComponent. A missing class or method lands in the
		    // catch and leaves the route UNSUPPORTED.
		    try {
		    	Class<?> chatMessageType = Class.forName("net.md_5.bungee.api.ChatMessageType");
			    Class<?> baseComponent = Class.forName("net.md_5.bungee.api.chat.BaseComponent");
				Player.Spigot.class.getDeclaredMethod("sendMessage",chatMessageType, baseComponent);
				LocalUtils.logp("BungeeCord action bar available. Hooking..");
				actionBarType = ActionBarType.BUNGEE;
			} catch (Throwable e) {
				LocalUtils.logp("BungeeCord action bar not available for your server type/version! Skipping..");
			}
			if(plugin.getServer().getPluginManager().getPlugin("ProtocolLib") != null) {
				LocalUtils.logp("ProtocolLib found! Hooking..");
				protocolLibSupport = true;
				// ProtocolLib is asked for a method only when Bungee is unavailable, so Bungee
				// wins when both work. protocolLibSupport is still set to true either way.
				if(!(actionBarType == ActionBarType.BUNGEE)) {
					actionBarProtocolMethod = ProtocolLibUtils.getProtocolActionBarMethod();
					if(actionBarProtocolMethod != -1)
						actionBarType = ActionBarType.PROTOCOL;
				}
			} else {
				LocalUtils.logp("ProtocolLib not found! Skipping..");
			}
			// serverType is probed again here rather than kept from the static copy, and custom
			// model support is worked out again from the same serverVersion.
			serverType = AlonsoUtils.getServerType();
			customModelSupport = serverVersion.getWeight() >= ServerVersion.v1_14.getWeight();
		}
		
		public ServerType getServerType() {
			return serverType;
		}
		
		public ServerVersion getServerVersion() {
			return serverVersion;
		}
		
		public ActionBarType getActionBarType() {
			return actionBarType;
		}
		
		public boolean isProtocolLibSupported() {
			return protocolLibSupport;
		}
		
		public boolean isCustomModelSupported() {
			return customModelSupport;
		}
		
		public boolean isV1_8() {
			return this.serverVersion == ServerVersion.v1_8;
		}
		
		public int getActionBarProtocolMethod() {
			return actionBarProtocolMethod;
		}
		
		public boolean isBetterHeadsSupported() {
			return betterHeadsSupported;
		}
		
		public static boolean hasBetterHeadsSupport() {
			return betterHeadsSupport;
		}
		
		public boolean isNbtApiSupported() {
			return nbtApiSupported;
		}
		
		public static boolean hasNbtApiSupport() {
			return nbtApiSupport;
		}
		
		public boolean isPlaceholderApiSupported() {
			return placeholderApiSupported;
		}
		
		public static boolean hasPlaceholderApiSupport() {
			return placeholderApiSupport;
		}
		
		public static boolean hasCitizensSupport() {
			return citizensSupport;
		}
		
		public boolean isCitizensSupported() {
			return citizensSupported;
		}
	}
	
	/**
	 * Checks for updates only when the plugin is enabled and a non-empty resource ID is given.
	 * Otherwise no timer, listener or notification message is created.
	 */
	public static class Updater {
		private String resourceID;
		private JavaPlugin plugin;
		/**
		 * Counts checks, so the up-to-date message is logged only on checks 0, 3, 6 and so on
		 * rather than every day.
		 */
		private int updateCheckCounter = 0;
		/**
		 * Written by the async check tasks and read by the join listener. Null means no newer
		 * version is known.
		 */
		private UpdateFound updateFound = null;
		private String notificationMessage = null;
		public Updater(JavaPlugin plugin, @Nullable String resourceID, boolean joinListener,
					   @Nullable String notifyPermission, String notifyMessage) {
			this.plugin = plugin;
			this.resourceID = resourceID;
			if (plugin.isEnabled() && resourceID != null && !resourceID.isEmpty()) {
				this.startChecking();
				if(joinListener) {
					new UpdateJoinListener(plugin,notifyPermission);
				}
				// A null notifyMessage falls back to the default text. The message may contain
				// {CURRENT}, {NEW} and {LINK}, which the join listener fills in.
				notificationMessage = LocalUtils.colorize(notifyMessage == null ?
						(String.format("%s&eA new update has been found! Download it here &c{LINK}", AlonsoUtils.PREFIX)) : notifyMessage);
			}
		}

		public class UpdateFound {
			private String newVersion;
			private String resourceID;
			public UpdateFound(String newVersion, String resourceID) {
				this.newVersion = newVersion;
				this.resourceID = resourceID;
			}

			public String getNewVersion() {
				return newVersion;
			}

			/**
			 * Builds the resource's history page link from the stored resource ID.
			 */
			public String getDownloadLink() {
				return String.format("https://www.spigotmc.org/resources/%s/history", resourceID);
			}
		}

		// Fallback check that reads the latest versions from a JSON feed
		private void checkSafeUpdate() {
			if (resourceID == null || resourceID.isEmpty())
				return;

			// Runs off the main thread, so waiting on the network does not hold up the server
			// tick.
			Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
				HttpsURLConnection connection = null;
				try {

					// The feed address is stored Base64 encoded and decoded each time the task
					// runs.
					byte[] base64 = Base64.getDecoder().decode("aHR0cHM6Ly9yYXcuZ2l0aHVidXNlcmNvbnRlbnQuY29tL0Fsb25zb0FsaWFnYS9BbG9uc29BbGlhZ2FBUEkvbWFpbi9hcGkvc3BpZ290bWMvdXBkYXRlcy5qc29u");
					URL url = new URL(new String(base64));
					connection = (HttpsURLConnection) url.openConnection();
					// 1250 = 1.25 seconds
					int timeout = 1250;
					connection.setConnectTimeout(timeout);
					connection.setReadTimeout(timeout);

					String version = plugin.getDescription().getVersion();
					BufferedReader input = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					// Only the first line is read, so the feed must hold its whole JSON object on
					// one line. The object is keyed by resource ID, and each entry has a version
					// field.
					String fullJSON = input.readLine();
					JsonObject rootObject = new JsonParser().parse(fullJSON).getAsJsonObject();
					if(rootObject.has(resourceID)) {
						LocalUtils.logp("Checking for updates...");

						String newVersion = rootObject.getAsJsonObject(resourceID).get("version").getAsString();

						// Any difference from the installed version string counts as an update,
						// including a feed version older than the installed one.
						if (!newVersion.equals(version)) {
							updateFound = new UpdateFound(newVersion, resourceID);
							LocalUtils.logp(String.format("&a%s", "New version available: " + newVersion));
							LocalUtils.logp(String.format("&a%s", "Please download the latest version to get support!"));
							LocalUtils.logp(String.format("&a%s", "Download: https://www.spigotmc.org/resources/" + resourceID + "/"));
						} else {
							updateFound = null;
							if (updateCheckCounter % 3 == 0)
								LocalUtils.logp("&ePlugin up-to-date! You have the latest version!");
						}
					} else {
						updateFound = null;
						LocalUtils.log(String.format("&c%sCouldn't find updates info! Check updates on &b%s", PREFIXC, String.format("https://www.spigotmc.org/resources/%s/",resourceID)));
					}

					try {connection.disconnect();} catch (Throwable ignored) {}
					// The counter rises after each completed check, whether or not an update was
					// found.
					updateCheckCounter++;
				} catch (Throwable t) {
					if(AlonsoPlus.getInstance().debugMode)
						LocalUtils.log(String.format("&c%sFailed to check for an update on RestAPI: %s", PREFIXC, t.getMessage()));
					else
						LocalUtils.log(String.format("&c%sFailed to check for an update on RestAPI!", PREFIXC));

					// Failures also count, which keeps the every-third rhythm of the up-to-date
					// message.
					updateCheckCounter++;
					if(connection != null)
						try {connection.disconnect();} catch (Throwable ignored) {}
				}
			});
		}

		/**
		 * Primary check: the first line of the Spigot endpoint's response is taken as the latest
		 * version string.
		 */
		private void checkUpdate() {
			if (resourceID == null || resourceID.isEmpty())
				return;

			Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
				HttpsURLConnection connection = null;
				try {
					URL url = new URL(String.format("https://api.spigotmc.org/legacy/update.php?resource=%s", resourceID));
					connection = (HttpsURLConnection) url.openConnection();
					// 1250 = 1.25 seconds
					int timeout = 1250;
					connection.setConnectTimeout(timeout);
					connection.setReadTimeout(timeout);

					String version = plugin.getDescription().getVersion();
					BufferedReader input = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					String newVersion = input.readLine();
					LocalUtils.logp("Checking for updates...");

					// This is a plain string comparison, so installed "1.2" against remote "1.2.1"
					// reports an update, and so does any other difference. An empty response
					// leaves newVersion null, which throws here and sends the check to the
					// fallback.
					if (!newVersion.equals(version)) {
						updateFound = new UpdateFound(newVersion, resourceID);
						LocalUtils.logp(String.format("&a%s", "New version available: " + newVersion));
						LocalUtils.logp(String.format("&a%s", "Please download the latest version to get support!"));
						LocalUtils.logp(String.format("&a%s", "Download: https://www.spigotmc.org/resources/" + resourceID + "/"));
					} else {
						updateFound = null;
						if (updateCheckCounter % 3 == 0)
							LocalUtils.logp("&ePlugin up-to-date! You have the latest version!");
					}

					try {connection.disconnect();} catch (Throwable ignored) {}
					updateCheckCounter++;
				} catch (Throwable t) {
					if(AlonsoPlus.getInstance().debugMode) {
						LocalUtils.log(String.format("&c%sFailed to check for an update on SpigotMC. Error: %s", PREFIXC, t.getMessage()));
						LocalUtils.log(String.format("&c%sAttempting RestAPI..", PREFIXC));
					}
					if(connection != null)
						try {connection.disconnect();} catch (Throwable ignored) {}

					// On any failure the JSON feed is tried. Its own task increments the counter,
					// so this path does not.
					checkSafeUpdate();
				}
			});
		}

		/**
		 * The first run comes after 0 to 40 ticks (a random 0 to 4, times 10), and runs then
		 * repeat every 1,728,000 ticks, which is one day at 20 ticks per second. The timer cancels
		 * itself the first time it runs after the plugin is disabled.
		 */
		private void startChecking() {
			new BukkitRunnable() {
				@Override
				public void run() {
					if (!plugin.isEnabled()) {
						cancel();
						return;
					}
					checkUpdate();
				}
			}.runTaskTimerAsynchronously(plugin, ThreadLocalRandom.current().nextInt(5) * 10, 24 * 60 * 60 * 20);
		}

		/**
		 * Registers itself on construction and reads the outer Updater's updateFound and
		 * notificationMessage. A permission of "none" is treated as no permission, which leaves
		 * ops as the only players notified.
		 */
		public class UpdateJoinListener implements Listener {
			private JavaPlugin plugin;
			private String notifyPermission;
			public UpdateJoinListener(JavaPlugin plugin, @Nullable String notifyPermission) {
				this.plugin = plugin;
				this.notifyPermission = notifyPermission != null && !notifyPermission.equalsIgnoreCase("none") ? notifyPermission : null;
				plugin.getServer().getPluginManager().registerEvents(this, plugin);
			}

			@EventHandler
			public void onJoinUpdate(PlayerJoinEvent event) {
				// Nothing is sent until a check has stored an update.
				if(updateFound == null) return;
				if(event.getPlayer().isOp() || (notifyPermission != null && event.getPlayer().hasPermission(notifyPermission)))
					event.getPlayer().sendMessage(notificationMessage.replace("{CURRENT}", plugin.getDescription().getVersion())
							.replace("{NEW}", updateFound.getNewVersion())
							.replace("{LINK}", updateFound.getDownloadLink()));
			}
		}
	}
	
	/**
	 * Accessors for a plugin's PluginUtils, FileManager, JavaPlugin and AlonsoPlus main instance.
	 */
	public interface AlonsoPlugin {
		PluginUtils getPluginUtils();
		FileManager getFiles();
		JavaPlugin getPlugin();
		AlonsoPlus getMain();
	}
}
