/*
 * Handles the plugin's main command: a first argument of paste, color, set, clear or reload picks
 * a subcommand, and no argument, any other word, or an admin subcommand the sender lacks
 * adminPermission for falls through to the help listing. The color, set and clear subcommands work
 * on the target's PlayerData in the plugin's data map, which has an entry only for loaded players;
 * without one the target is told to reconnect. When testServer is set, non-op senders may only act
 * on themselves and cannot paste or reload. Tab completion suggests subcommands, color keys for
 * set, and online player names.
 */
package com.selnebex.alonsoplus.commands;

import com.selnebex.alonsoplus.AlonsoPlus;
import com.selnebex.alonsoplus.api.events.ColorSelectEvent;
import com.selnebex.alonsoplus.others.ColorData;
import com.selnebex.alonsoplus.others.PlayerData;
import com.selnebex.alonsoplus.others.RankData;
import com.selnebex.alonsoplus.others.Sounds;
import com.selnebex.alonsoplus.utils.AlonsoUtils;
import com.selnebex.alonsoplus.utils.LocalUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MainCommand extends AbstractCommand {

	private AlonsoPlus plugin;

	/**
	 * Offered as first-argument completions to senders with adminPermission; any other admin first
	 * argument gets no further completions.
	 */
	private List<String> adminList = Arrays.asList("color", "set", "clear", "reload");
	/**
	 * The only completion shown to senders without adminPermission, matching the one subcommand
	 * they can run.
	 */
	private List<String> userList = Collections.singletonList("color");
	private List<String> emptyList = Collections.emptyList();

	/**
	 * False by default; RankCommand reads it through plugin.mainCommand, so one flag restricts
	 * both commands.
	 */
	protected boolean testServer = false;
	private String testError = LocalUtils.colorize(
			"&cHey {PLAYER}! For security reasons, you can only use commands to modify your player in this test server!");
	private String testReloadError = LocalUtils.colorize(
			"&cHey {PLAYER}! For security reasons, this command is disabled in this test server!");
	private String testPaste = LocalUtils.colorize(
			"&cHey {PLAYER}! For security reasons, this command is disabled in this test server!");

	/**
	 * Loaded from Options.Support-developer with true as the default, and decides whether the help
	 * listing starts with the credit line.
	 */
	private boolean supportDeveloper;

	/**
	 * reloadMessages runs before register so supportDeveloper is set before the command can be
	 * executed.
	 */
	public MainCommand(AlonsoPlus plugin, String command, List<String> aliases, String descrip) {
		super(command, "/" + command, descrip, aliases);
		this.plugin = plugin;
		reloadMessages();
		register();
	}

	private void reloadMessages() {
		supportDeveloper = plugin.getFiles().getConfig().get().getBoolean("Options.Support-developer", true);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// A null mainPermission leaves the command open to every sender.
		if (plugin.permissions.mainPermission == null || sender.hasPermission(plugin.permissions.mainPermission)) {
			if (args.length >= 1) {

				// Paste
				if (args[0].equalsIgnoreCase("paste") && sender
						.hasPermission(plugin.permissions.adminPermission)) {
					if (testServer && !sender.isOp()) {
						LocalUtils.send(sender, testPaste.replace("{PLAYER}", sender.getName()));
						return true;
					}
					// The report is built, encoded and logged off the main thread.
					Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
						String msg = "Plugin: " + plugin.getDescription().getName() + "\nVersion: "
								+ plugin.getDescription().getVersion() + "\nServer: " + plugin.getServer().getName()
								+ " (" + plugin.getServer().getVersion() + ")\nUser: www.forum.example/members/123456/"
								+ "\nDebug: " + plugin.debugMode + "\nDatabase:" + (plugin.hikariCPEnabled ? "HikariCP"
								: plugin.mysqlEnabled ? "MySQL" : "SQLite") + "\nChat compatibility: "
								+ plugin.chatCompatibility + "\nCustom placeholders: " + (plugin.customPlaceholderEnabled
								? "true " + (plugin.rankMap.isEmpty() ? "(Empty)"
										: "\n" + plugin.rankMap.entrySet().stream()
												.map(rank -> "  " + rank.getKey() + ": " + rank.getValue().getReplacement()
														+ "|" + rank.getValue().getPlaceholderRanked() + "|"
														+ rank.getValue().getPlaceholderNoRanked())
												.collect(Collectors.joining("\n")))
								: "false\n") +
								"\nDate: " + new Date() + "\nColors: " + plugin.getColorsMap().size();
						// nextInt(1, 15) gives 1 to 14 rounds, so the count has one or two digits
						// and the prefix starts with that digit count: 3 rounds give "13" before
						// the data and "3A" after, 12 rounds give "212" and "12A".
						int base64Number = ThreadLocalRandom.current().nextInt(1, 15);
						for (int i = 0; i < base64Number; i++) {
							// Each round encodes the previous round's output, so the text grows by
							// about a third per round.
							msg = Base64.getEncoder().encodeToString(msg.getBytes());
						}
						// Prefix/suffix the encoded data with the number of encoding rounds
						msg = String.valueOf(base64Number).length() + "" + base64Number + msg + base64Number + "A";
						if (sender instanceof Player) {
							Player player = (Player) sender;
							// The location is read and the sound played back on the main thread.
							Bukkit.getScheduler().runTask(plugin, () -> player.playSound(player.getLocation(), Sounds.EXP_ORB.getSound(), 1f, 1f));
							LocalUtils.send(sender, "&aRequired data has been sent to console!");
						}
						LocalUtils.log("&c***************************************************************************");
						LocalUtils.log("&eRequested data by " + sender.getName() + ":");
						Bukkit.getServer().getConsoleSender().sendMessage("§e" + msg);
						LocalUtils.log("&c***************************************************************************");
					});
					return true;
				}
				// Color
				if (args[0].equalsIgnoreCase("color")) {
					// Only an admin naming a player acts on someone else; a non-admin who adds a
					// name still falls to the else branch and opens their own menu.
					if (args.length >= 2 && sender
							.hasPermission(plugin.permissions.adminPermission)) {
						Player target = Bukkit.getPlayer(args[1]);
						if (target != null) {
							// The name check is case-insensitive, so a non-op tester can still
							// target themselves.
							if (testServer && !target.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
								LocalUtils.send(sender, testError.replace("{PLAYER}", sender.getName()));
								return true;
							}
							// The reconnect message goes to the target, not to the sender who ran
							// the command.
							if (plugin.getDataMap().containsKey(target.getUniqueId())) {
								PlayerData data = plugin.getDataMap().get(target.getUniqueId());
								target.playSound(target.getLocation(), Sounds.CHEST_OPEN.getSound(), 1f, 1f);
								plugin.openColors(target, data);
							} else
								target.sendMessage(plugin.messages.pleaseReconnect);
						} else
							sender.sendMessage(plugin.messages.invalidTarget);
					} else {
						if (sender instanceof Player) {
							Player p = (Player) sender;
							if (plugin.getDataMap().containsKey(p.getUniqueId())) {
								PlayerData data = plugin.getDataMap().get(p.getUniqueId());
								p.playSound(p.getLocation(), Sounds.CHEST_OPEN.getSound(), 1f, 1f);
								plugin.openColors(p, data);
							} else
								p.sendMessage(plugin.messages.pleaseReconnect);
						} else {
							// Console has no inventory to open, so only a usage hint is logged.
							LocalUtils.logp("&cConsole cannot select a color.. Try /" + command.getName() + " color <player>");
						}
					}
					return true;
				}
				// Set
				if (args[0].equalsIgnoreCase("set") && sender.hasPermission(plugin.permissions.adminPermission)) {
					// Fewer than three arguments only prints the usage line.
					if (args.length >= 3) {
						Player target = Bukkit.getPlayer(args[1]);
						if (target != null) {
							if (testServer && !target.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
								LocalUtils.send(sender, testError.replace("{PLAYER}", sender.getName()));
								return true;
							}
							if (plugin.getDataMap().containsKey(target.getUniqueId())) {
								// Only targets with rankedPermission can be given a color;
								// otherwise the target, not the sender, is told.
								if (target.hasPermission(plugin.permissions.rankedPermission)) {
									String newColor = args[2];
									// args[2] is used as typed as the key into the colors map, the
									// same keys that tab completion offers.
									if (plugin.getColorsMap().containsKey(newColor)) {
										ColorData color = plugin.getColorsMap().get(newColor);
										PlayerData data = plugin.getDataMap().get(target.getUniqueId());
										ColorSelectEvent event = new ColorSelectEvent(target, color.getColorIdentifier(),
												color.getColor(), ColorSelectEvent.Reason.COMMAND);
										// The event is fired before the data changes, so a
										// cancelling listener leaves the color, the save and the
										// messages untouched.
										Bukkit.getPluginManager().callEvent(event);
										if (event.isCancelled())
											return true;
										// Changes the in-memory data; it is written at once only
										// when instantUpdate is on.
										data.updateColorData(color.getColorIdentifier(), color);
										if (plugin.instantUpdate)
											plugin.connectionListener.savePlayer(data, false);
										// With PlaceholderAPI present, placeholders are resolved
										// first, then the configured placeholder token is replaced
										// by the color value and the result is colorized; without
										// it the selected message is sent as stored.
										if (plugin.getPluginUtils().isPlaceholderApiSupported())
											target.sendMessage(LocalUtils.colorize(PlaceholderAPI.setPlaceholders(target,
													color.getSelectedMessage())
													.replace(plugin.messages.placeholderToReplace, color.getColor())));
										else
											target.sendMessage(color.getSelectedMessage());
										target.playSound(target.getLocation(), Sounds.EXP_ORB.getSound(), 1f, 1f);
									} else
										sender.sendMessage(plugin.messages.setInvalidColor);
								} else
									target.sendMessage(plugin.messages.noRankedPermission);
							} else
								target.sendMessage(plugin.messages.pleaseReconnect);
						} else
							sender.sendMessage(plugin.messages.invalidTarget);
					} else
						LocalUtils.send(sender, "&cUse: /" + command.getName() + " set <player> <color-identifier>");
					return true;
				}
				// Clear
				if (args[0].equalsIgnoreCase("clear") && sender
						.hasPermission(plugin.permissions.adminPermission)) {
					if (args.length >= 2) {
						Player target = Bukkit.getPlayer(args[1]);
						if (target != null) {
							if (testServer && !target.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
								LocalUtils.send(sender, testError.replace("{PLAYER}", sender.getName()));
								return true;
							}
							if (plugin.getDataMap().containsKey(target.getUniqueId())) {
								PlayerData data = plugin.getDataMap().get(target.getUniqueId());
								// Clearing stores a null identifier with the plugin's default
								// colorData and fires no ColorSelectEvent.
								data.updateColorData(null, plugin.colorData);
								if (plugin.instantUpdate)
									plugin.connectionListener.savePlayer(data, false);
								// Only targets with rankedPermission get the cleared message;
								// others are reset silently.
								if (target.hasPermission(plugin.permissions.rankedPermission))
									target.sendMessage(plugin.messages.clearColor);
							} else
								target.sendMessage(plugin.messages.pleaseReconnect);
						} else
							sender.sendMessage(plugin.messages.invalidTarget);
					} else
						LocalUtils.send(sender, "&cUse: /" + command.getName() + " clear <player>");
					return true;
				}
				// Reload
				if (args[0].equalsIgnoreCase("reload") && sender
						.hasPermission(plugin.permissions.adminPermission)) {
					// The test-server block applies only to players, so the console can still
					// reload.
					if (testServer && sender instanceof Player && !sender.isOp()) {
						LocalUtils.send(sender, testReloadError.replace("{PLAYER}", sender.getName()));
						return true;
					}
					// Open menus are closed before colors are reloaded, so no menu built from the
					// old color set stays open.
					plugin.closeInventories();
					// The config and colors files are reloaded first, because every later step reads
					// its values from them.
					plugin.getFiles().getConfig().reload();
					plugin.getFiles().getColors().reload();
					plugin.permissions.reloadMessages();
					plugin.messages.reloadMessages();
					plugin.reloadMessages();
					// Colors are rebuilt after the permission, message and plugin settings above
					// have been reread.
					plugin.loadColors();
					// Rereads this command's own Support-developer setting.
					reloadMessages();
					plugin.rankCommand.reloadMessages();
					plugin.clickListener.reloadMessages();
					plugin.connectionListener.reloadMessages();
					plugin.chatListener.reloadMessages();
					sender.sendMessage(plugin.messages.reloaded);
					return true;
				}
			}
			// Reached by every path that did not return above, including non-admins who type an
			// admin subcommand.
			LocalUtils.send(sender, " ");
			if (supportDeveloper)
				LocalUtils.send(sender, AlonsoUtils.second + "&l" + AlonsoUtils.PLUGIN + " " + AlonsoUtils.first + "by " + AlonsoUtils.second + "&lJaneDoe " + AlonsoUtils.first + "Version &6" + plugin.getDescription().getVersion());
			// Admins see the admin help list and everyone else the user list, both taken from the
			// plugin's messages.
			if (sender.hasPermission(plugin.permissions.adminPermission)) {
				for (String s : plugin.messages.adminHelpList) {
					sender.sendMessage(s);
				}
			} else {
				for (String s : plugin.messages.userHelpList) {
					sender.sendMessage(s);
				}
			}
			LocalUtils.send(sender, " ");
			if (sender instanceof Player) {
				Player player = (Player) sender;
				player.playSound(player.getLocation(), Sounds.PICKUP.getSound(), 1f, 1f);
			}
		} else
			sender.sendMessage(plugin.messages.noMainPermission);
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
		if (args.length >= 1) {
			// The first argument completes to subcommands, filtered only by permission.
			if (args.length == 1)
				return sender.hasPermission(plugin.permissions.adminPermission) ? adminList : userList;
			if (sender.hasPermission(plugin.permissions.adminPermission)
			&& adminList.contains(args[0].toLowerCase())) {
				// Only the third argument of set completes to color keys; other admin positions
				// fall through to player names.
				if (args[0].equalsIgnoreCase("set") && args.length == 3) {
					return new ArrayList<>(plugin.getColorsMap().keySet());
				}
			} else {
				// Non-admins, and admins with an unknown subcommand, get no suggestions past the
				// first argument.
				return emptyList;
			}
		}
		// Also reached with no arguments at all.
		return onlinePlayers(sender, args);
	}

}
