/*
 * Holds the plugin's chat texts and placeholder strings, read from config.yml and passed through
 * LocalUtils.colorize. They are read once in the constructor and again on each reloadMessages
 * call, and other code reads the public fields directly.
 */
package com.selnebex.alonsoplus.others;

import com.selnebex.alonsoplus.utils.AlonsoUtils;
import com.selnebex.alonsoplus.utils.LocalUtils;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class Messages {
	
	private AlonsoUtils.AlonsoPlugin plugin;
	
	public String noPermission,invalidTarget,pleaseReconnect,reloaded,colorsTitle,placeholderToReplace,placeholderRanked,placeholderNoRanked,noMainPermission,noRankedPermission,clearColor,setInvalidColor;
	public List<String> adminHelpList,userHelpList;
	
	public Messages(AlonsoUtils.AlonsoPlugin plugin) {
		this.plugin = plugin;
		reloadMessages();
	}
	
	/**
	 * Reads the Configuration's current in-memory copy, so after the file changes the config must
	 * be reloaded before this call for new text to show.
	 */
	public void reloadMessages() {
		FileConfiguration configuration = plugin.getFiles().getConfig().get();
		
		this.noPermission = LocalUtils.colorize(configuration.getString("Messages.No-permission"));
		this.invalidTarget = LocalUtils.colorize(configuration.getString("Messages.Invalid-player"));
		this.pleaseReconnect = LocalUtils.colorize(configuration.getString("Messages.Please-reconnect"));
		this.reloaded = LocalUtils.colorize(configuration.getString("Messages.Reloaded"));
		this.colorsTitle = LocalUtils.colorize(configuration.getString("Messages.Gui.Title"));
		// The three placeholder values come from the top-level Placeholders section, not from
		// Messages.
		this.placeholderToReplace = LocalUtils.colorize(configuration.getString("Placeholders.To-replace"));
		this.placeholderRanked = LocalUtils.colorize(configuration.getString("Placeholders.Ranked"));
		this.placeholderNoRanked = LocalUtils.colorize(configuration.getString("Placeholders.No-ranked"));
		this.noMainPermission = LocalUtils.colorize(configuration.getString("Messages.No-main-permission"));
		this.noRankedPermission = LocalUtils.colorize(configuration.getString("Messages.No-ranked-permission"));
		this.clearColor = LocalUtils.colorize(configuration.getString("Messages.Clear.Cleared"));
		this.setInvalidColor = LocalUtils.colorize(configuration.getString("Messages.Set.Invalid-color"));
		// Both help texts are read with getStringList and colorized as whole lists.
		this.adminHelpList = LocalUtils.colorize(configuration.getStringList("Messages.Help.Admin"));
		this.userHelpList = LocalUtils.colorize(configuration.getStringList("Messages.Help.User"));
	}
	
}
