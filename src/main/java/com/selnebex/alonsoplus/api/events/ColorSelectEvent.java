/*
 * Cancellable Bukkit event carrying the player, the identifier and color value being chosen, and
 * whether the choice came from a click or a command. MainCommand's set subcommand fires it with
 * COMMAND before changing the player's data and returns without changing anything if a listener
 * cancels it. The static handler list is shared by every instance, as Bukkit requires for listener
 * registration.
 */
package com.selnebex.alonsoplus.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class ColorSelectEvent extends PlayerEvent implements Cancellable {
	
	private static final HandlerList HANDLERS_LIST = new HandlerList();
	private String newColorIdentifier, newColor;
	private Reason reason;
	/**
	 * Starts false, so the change goes ahead unless a listener calls setCancelled(true).
	 */
	private boolean cancelled = false;
	
	public ColorSelectEvent(Player player, String newColorIdentifier, String newColor, Reason reason) {
		super(player);
		this.newColorIdentifier = newColorIdentifier;
		this.newColor = newColor;
		this.reason = reason;
	}
	
	public String getNewColorIdentifier() {
		return newColorIdentifier;
	}
	
	public String getNewColor() {
		return newColor;
	}
	
	@Override
	public boolean isCancelled() {
		return cancelled;
	}
	
	public Reason getReason() {
		return reason;
	}
	
	@Override
	public void setCancelled(boolean b) {
		this.cancelled = b;
	}
	
	@Override
	public HandlerList getHandlers() {
		return HANDLERS_LIST;
	}
	
	/**
	 * Bukkit looks up this static method by name when registering listeners, so it must return the
	 * same list as getHandlers.
	 */
	public static HandlerList getHandlerList() {
		return HANDLERS_LIST;
	}
	
	public enum Reason {
		CLICK,COMMAND;
	}

}
