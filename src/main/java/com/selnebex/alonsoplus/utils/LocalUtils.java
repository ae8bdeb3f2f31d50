package com.selnebex.alonsoplus.utils;

import com.selnebex.alonsoplus.others.Materials;
import com.selnebex.alonsoplus.others.Sounds;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

/**
 * Console output, colour codes and version-safe lookups shared by the whole plugin.
 */
public class LocalUtils {
	
	private static final Pattern HEX_PATTERN = Pattern.compile("&#([A-Fa-f0-9]{6})");
	private static final String COLOR_CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";
	/**
	 * Set from Options.Compatibility.Hex-color-fix on every reload. Hex codes are only turned into
	 * colours while it is on and the server is 1.16 or newer.
	 */
	private static boolean fixColors = true;
	
	public static void setFixColors(boolean fixColors) {
		LocalUtils.fixColors = fixColors;
	}
	
	public static void log(String message) {
		Bukkit.getConsoleSender().sendMessage(colorize(message));
	}
	
	public static void logp(String message) {
		log(AlonsoUtils.PREFIX + message);
	}
	
	public static void loge(String message) {
		log(AlonsoUtils.PREFIX + "&c" + message);
	}
	
	public static void send(CommandSender sender, String message) {
		sender.sendMessage(colorize(message));
	}
	
	/**
	 * "&a" becomes "\u00a7a", and "&#RRGGBB" becomes "\u00a7x\u00a7R\u00a7R\u00a7G\u00a7G\u00a7B\u00a7B". A null text
	 * stays null.
	 */
	public static String colorize(String text) {
		if(text == null) return null;
		if(fixColors && AlonsoUtils.serverVersion.isNewerEqualThanV1_16()) {
			Matcher matcher = HEX_PATTERN.matcher(text);
			StringBuffer buffer = new StringBuffer();
			while(matcher.find()) {
				StringBuilder hex = new StringBuilder("\u00a7x");
				for(char c : matcher.group(1).toCharArray()) {
					hex.append('\u00a7').append(Character.toLowerCase(c));
				}
				matcher.appendReplacement(buffer, hex.toString());
			}
			text = matcher.appendTail(buffer).toString();
		}
		char[] chars = text.toCharArray();
		for(int i = 0; i < chars.length - 1; i++) {
			if(chars[i] == '&' && COLOR_CODES.indexOf(chars[i + 1]) > -1) {
				chars[i] = '\u00a7';
				chars[i + 1] = Character.toLowerCase(chars[i + 1]);
			}
		}
		return new String(chars);
	}
	
	public static List<String> colorize(List<String> list) {
		return list.stream().map(LocalUtils::colorize).collect(Collectors.toList());
	}
	
	/**
	 * Servers up to 1.8 refuse inventory titles longer than 32 characters, so they are cut there.
	 */
	public static String fixInventoryTitle(String title) {
		if(title != null && title.length() > 32 && AlonsoUtils.serverVersion.isOlderEqualThan(AlonsoUtils.ServerVersion.v1_8)) {
			return title.substring(0, 32);
		}
		return title;
	}
	
	/**
	 * Tries the Materials table first, so old and new names both work, then the server's own
	 * Material. Unknown names give def.
	 */
	public static Material getMaterial(String name, Material def) {
		Materials materials = Materials.valueFrom(name.toUpperCase());
		if(materials != null && materials.getMaterial() != null) {
			return materials.getMaterial();
		}
		try {
			return Material.valueOf(name.toUpperCase());
		} catch(Throwable t) {
			return def;
		}
	}
	
	/**
	 * Tries the Sounds table first, then the server's own Sound. A namespaced id such as
	 * "minecraft:entity.player.levelup" is read as ENTITY_PLAYER_LEVELUP. Unknown names give def.
	 */
	public static Sound getSound(String name, Sound def) {
		String key = name.toUpperCase();
		Sounds sounds = Sounds.valueFrom(key);
		if(sounds != null && sounds.getSound() != null) {
			return sounds.getSound();
		}
		try {
			return Sound.valueOf(key.substring(key.indexOf(':') + 1).replace('.', '_'));
		} catch(Throwable t) {
			return def;
		}
	}
	
	/**
	 * Returns as soon as one of the classes loads, and throws when none does.
	 */
	public static void findClasses(String... classes) throws ClassNotFoundException {
		for(String name : classes) {
			try {
				Class.forName(name);
				return;
			} catch(ClassNotFoundException ignored) {}
		}
		throw new ClassNotFoundException("None of these classes exists: " + Arrays.toString(classes));
	}
	
	/**
	 * "PAPER" gives "Paper".
	 */
	public static String firstCase(String text) {
		return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
	}
}
