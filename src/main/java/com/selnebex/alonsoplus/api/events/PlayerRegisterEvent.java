/*
 * Bukkit player event carrying only the player, with the static handler list and getHandlerList
 * that Bukkit needs to register listeners.
 */
package com.selnebex.alonsoplus.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class PlayerRegisterEvent extends PlayerEvent {

	private static final HandlerList HANDLERS_LIST = new HandlerList();

	public PlayerRegisterEvent(Player player) {
		super(player);
	}

	@Override
	public HandlerList getHandlers() {
		return HANDLERS_LIST;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS_LIST;
	}

}
