/*
 * Static entry points that let other plugins read this plugin's state: each method forwards to the
 * single AlonsoPlus instance, so calls only work once that instance exists. Color lookups, by
 * identifier or by player, may return null, while getPrefix is declared never to return null.
 */
package com.selnebex.alonsoplus.api;

import com.selnebex.alonsoplus.AlonsoPlus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bukkit.entity.Player;

public class AlonsoPlusAPI {
	
	/**
	 * True only when the player's data has been loaded into the plugin's data map; the command
	 * handlers show the reconnect message when it is false.
	 */
	public static boolean isLoaded(@Nonnull UUID uuid) {
		return AlonsoPlus.getInstance().getDataMap().containsKey(uuid);
	}
	
	public static List<String> getAvailableColors(){
		// Returns a new list built from the color map's keys, so callers can change it without
		// touching the plugin's map.
		return new ArrayList<>(AlonsoPlus.getInstance().getColorsMap().keySet());
	}
	
	public static @Nullable String getColor(String identifier) {
		return AlonsoPlus.getInstance().getColor(identifier);
	}
	
	public static @Nullable String getColor(@Nonnull Player player) {
		return AlonsoPlus.getInstance().getColor(player);
	}
	
	public static @Nullable String getColorIdentifier(@Nonnull Player player) {
		return AlonsoPlus.getInstance().getColorIdentifier(player);
	}
	
	public static @Nonnull String getPrefix(@Nonnull Player player) {
		return AlonsoPlus.getInstance().getPrefix(player);
	}

}
