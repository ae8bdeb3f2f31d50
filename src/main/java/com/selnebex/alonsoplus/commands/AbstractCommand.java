package com.selnebex.alonsoplus.commands;

import com.selnebex.alonsoplus.utils.AlonsoUtils;
import com.selnebex.alonsoplus.utils.ReflectionUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * A command registered at run time, so its name and aliases can come from the config instead of
 * plugin.yml.
 */
public abstract class AbstractCommand extends Command {

	public AbstractCommand(String command, String usage, String description, List<String> aliases) {
		super(command, description, usage, aliases);
	}

	/**
	 * The server keeps its command map in a field named commandMap, which is read by reflection.
	 */
	public void register() {
		CommandMap commandMap = (CommandMap) ReflectionUtils.getValue(Bukkit.getServer(), "commandMap");
		commandMap.register(AlonsoUtils.PLUGIN.toLowerCase(), this);
	}

	@Override
	public boolean execute(CommandSender sender, String label, String[] args) {
		return onCommand(sender, this, label, args);
	}

	@Override
	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		return onTabComplete(sender, this, alias, args);
	}

	public abstract boolean onCommand(CommandSender sender, Command command, String label, String[] args);

	public abstract List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);

	/**
	 * Names of the online players that start with the last argument, ignoring case.
	 */
	protected List<String> onlinePlayers(CommandSender sender, String[] args) {
		String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
		return Bukkit.getOnlinePlayers().stream().map(Player::getName)
				.filter(name -> name.toLowerCase().startsWith(last)).collect(Collectors.toList());
	}

}
