package com.selnebex.alonsoplus.others;

import org.bukkit.Sound;

/**
 * Maps sound names across server versions. Each constant lists candidate names, and the first
 * one the running server knows is kept.
 */
public enum Sounds {
	
	EXP_ORB("ENTITY_EXPERIENCE_ORB_PICKUP","ORB_PICKUP"),
	CHEST_OPEN("BLOCK_CHEST_OPEN","CHEST_OPEN"),
	PICKUP("ENTITY_ITEM_PICKUP","ITEM_PICKUP"),
	ANVIL_LAND("BLOCK_ANVIL_LAND","ANVIL_LAND"),
	CLICK_ON("UI_BUTTON_CLICK","CLICK"),
	LEVEL_UP("ENTITY_PLAYER_LEVELUP","LEVEL_UP");
	
	private Sound sound = null;
	
	/**
	 * Unknown names make Sound.valueOf throw, which is ignored so the next name is tried. If none
	 * match, sound stays null.
	 */
	Sounds(String... names) {
		for(String name : names) {
			try {
				sound = Sound.valueOf(name);
				break;
			} catch(Exception ex) {}
		}
	}
	
	public Sound getSound() {
		return sound;
	}
	
	/**
	 * Exact, case-sensitive match on the constant name. Returns null instead of throwing like
	 * valueOf.
	 */
	public static Sounds valueFrom(String name) {
		for(Sounds s : Sounds.values()) {
			if(s.name().equals(name)) {
				return s;
			}
		}
		return null;
	}
	
}
