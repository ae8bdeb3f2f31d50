/*
 * Handles a shorter command that opens a color menu: a sender with adminPermission opens the menu
 * for the player named by the last argument, and anyone else, or an admin with no arguments, opens
 * their own. It uses the same data-map check as MainCommand, so a player without loaded data is
 * told to reconnect, and MainCommand's testServer flag limits non-op senders to themselves. The
 * console must name a player.
 */
package com.selnebex.alonsoplus.commands;

import com.selnebex.alonsoplus.AlonsoPlus;
import com.selnebex.alonsoplus.others.PlayerData;
import com.selnebex.alonsoplus.others.Sounds;
import com.selnebex.alonsoplus.utils.LocalUtils;

import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RankCommand extends AbstractCommand {

	private AlonsoPlus plugin;

	/**
	 * Same wording as MainCommand's test-server message, kept here so this command can send it.
	 */
	private String testError = LocalUtils.colorize(
			"&cHey {PLAYER}! For security reasons, you can only use commands to modify your player in this test server!");

	public RankCommand(AlonsoPlus plugin, String command, List<String> aliases, String descrip) {
		super(command, "/" + command, descrip, aliases);
		this.plugin = plugin;
		reloadMessages();
		register();
	}

	/**
	 * Empty, but MainCommand's reload still calls it along with the other reloadMessages methods.
	 */
	public void reloadMessages() {

	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (plugin.permissions.mainPermission == null || sender.hasPermission(plugin.permissions.mainPermission)) {
			// The target name is read from the last argument, so both "<player>" and
			// "open <player>" name the target.
			if (args.length >= 1 && sender
					.hasPermission(plugin.permissions.adminPermission)) {
				Player target = Bukkit.getPlayer(args[args.length - 1]);
				if (target != null) {
					// Reads the flag from MainCommand, so both commands follow one test-server
					// setting.
					if (plugin.mainCommand.testServer && !target.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
						LocalUtils.send(sender, testError.replace("{PLAYER}", sender.getName()));
						return true;
					}
					if (plugin.getDataMap().containsKey(target.getUniqueId())) {
						PlayerData data = plugin.getDataMap().get(target.getUniqueId());
						target.playSound(target.getLocation(), Sounds.CHEST_OPEN.getSound(), 1f, 1f);
						plugin.openColors(target, data);
					} else
						target.sendMessage(plugin.messages.pleaseReconnect);
				} else
					sender.sendMessage(plugin.messages.invalidTarget);
			} else {
				// Arguments from a sender without adminPermission are ignored and their own menu
				// opens.
				if (sender instanceof Player) {
					Player p = (Player) sender;
					if (plugin.getDataMap().containsKey(p.getUniqueId())) {
						PlayerData data = plugin.getDataMap().get(p.getUniqueId());
						p.playSound(p.getLocation(), Sounds.CHEST_OPEN.getSound(), 1f, 1f);
						plugin.openColors(p, data);
					} else
						p.sendMessage(plugin.messages.pleaseReconnect);
				} else
					LocalUtils.logp("&cConsole cannot select a color.. Try /" + command.getName() + " <player>");
			}
		} else
			sender.sendMessage(plugin.messages.noMainPermission);
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
		// Only admins get player names for the first argument; later arguments always complete to
		// online players.
		if (args.length >= 1 && args.length == 1)
			return sender.hasPermission(plugin.permissions.adminPermission) ? onlinePlayers(sender, args)
					: Collections.emptyList();
		return onlinePlayers(sender, args);
	}

}
