/*
 * Locks every inventory held by a PlusHolder by cancelling all clicks in it, and acts on clicks
 * only in the colors menu type. The close and back slots can close the inventory and run a
 * configured command. A color slot selects a color only after these checks pass in order: player
 * data is loaded, the ranked permission, the color is not already selected, and the color's own
 * permission. Then a cancellable ColorSelectEvent fires, the data is stored and optionally saved,
 * and the menu closes or reopens.
 */
package com.selnebex.alonsoplus.listeners;

import com.selnebex.alonsoplus.AlonsoPlus;
import com.selnebex.alonsoplus.api.events.ColorSelectEvent;
import com.selnebex.alonsoplus.others.ColorData;
import com.selnebex.alonsoplus.others.PlayerData;
import com.selnebex.alonsoplus.others.PlusHolder;
import com.selnebex.alonsoplus.others.Sounds;
import com.selnebex.alonsoplus.utils.LocalUtils;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class ClickListener implements Listener {
    private AlonsoPlus plugin;
    /**
     * Holder type value that marks the colors menu.
     */
    private int colorsType = 0;

    public ClickListener(AlonsoPlus instance) {
        plugin=instance;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        reloadMessages();
    }
    
    public void reloadMessages() {
    	
    }
    
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if(event.getInventory().getHolder() instanceof PlusHolder) {
        	PlusHolder holder = (PlusHolder) event.getInventory().getHolder();
        	// Cancelling before the type check also locks PlusHolder inventories of other types.
        	event.setCancelled(true);
        	if(holder.getType()==colorsType) {
        		if(event.getRawSlot()==plugin.closeSlot) {
        			Player player = (Player) event.getWhoClicked();
        			if(plugin.closeItemClose) {
        				player.closeInventory();
        			}
        			if(plugin.closeItemCommand!=null) {
        				plugin.closeItemCommand.performCommand(player);
        			}
        			// Returning stops a slot number shared with the back or color slots from
        			// firing those actions too.
        			return;
        		}
        		if(event.getRawSlot()==plugin.backSlot) {
        			Player player = (Player) event.getWhoClicked();
        			if(plugin.backItemClose) {
        				player.closeInventory();
        			}
        			if(plugin.backItemCommand!=null) {
        				plugin.backItemCommand.performCommand(player);
        			}
        			return;
        		}
        		if(plugin.getColorsSlotsMap().containsKey(event.getRawSlot())) {
        			Player player = (Player) event.getWhoClicked();
        			// Player data is keyed by UUID; without an entry nothing can be stored, so the
        			// player is asked to reconnect.
        			if(!plugin.getDataMap().containsKey(player.getUniqueId())) {
        				player.closeInventory();
        				player.sendMessage(plugin.messages.pleaseReconnect);
						player.playSound(player.getLocation(), Sounds.ANVIL_LAND.getSound(), 1, 1);
    					return;
        			}
        			if(!player.hasPermission(plugin.permissions.rankedPermission)) {
        				player.sendMessage(plugin.messages.noRankedPermission);
						player.playSound(player.getLocation(), Sounds.ANVIL_LAND.getSound(), 1, 1);
        				return;
        			}
        			ColorData data = plugin.getColorsSlotsMap().get(event.getRawSlot());
        			PlayerData pData = plugin.getDataMap().get(player.getUniqueId());
        			// Clicking the current color only sends a notice and a click sound; nothing
        			// changes.
        			if(pData.hasSelectedColor() && pData.getSelectedColor().equals(data.getColorIdentifier())) {
        				player.sendMessage(data.getAlreadySelectedMessage());
						player.playSound(player.getLocation(), Sounds.CLICK_ON.getSound(), 1, 1);
						return;
        			}
        			if(data.hasPermission()) {
        				if(!player.hasPermission(data.getPermission())) {
        					player.sendMessage(data.getLockedMessage());
        					player.playSound(player.getLocation(), Sounds.ANVIL_LAND.getSound(), 1, 1);
        					return;
        				}
        			}
        			// Fired after every check and before any state change, so a listener that
        			// cancels it leaves the data, messages and menu untouched.
        			ColorSelectEvent select = new ColorSelectEvent(player, data.getColorIdentifier(), data.getColor(), ColorSelectEvent.Reason.CLICK);
        			Bukkit.getPluginManager().callEvent(select);
        			if(select.isCancelled()) return;
        			pData.updateColorData(data.getColorIdentifier(), data);
           			// With instantUpdate on, the choice is saved at once through the connection
           			// listener instead of waiting.
           			if(plugin.instantUpdate) {
           				plugin.connectionListener.savePlayer(pData, false);
           			}
        			// With PlaceholderAPI, placeholders are resolved first, then the plugin's own
        			// token is replaced with the color code, and the result is colorized.
        			// Otherwise the message is sent as stored.
        			if(plugin.getPluginUtils().isPlaceholderApiSupported()) {
        				player.sendMessage(LocalUtils.colorize(PlaceholderAPI.setPlaceholders(player, data.getSelectedMessage()).replace(plugin.messages.placeholderToReplace, data.getColor())));
        			}else player.sendMessage(data.getSelectedMessage());
        			player.playSound(player.getLocation(), Sounds.EXP_ORB.getSound(), 1, 1);
        			if(plugin.closeOnSelect) {
						player.closeInventory();
						return;
        			}
					// Reopens the colors menu with the updated player data, so the new selection
					// shows.
					plugin.openColors(player, pData);
        		}
        	}
        }
    }
}
