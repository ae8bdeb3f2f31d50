/*
 * Resolves PlaceholderAPI bracket placeholders in the chat format, for chat plugins that leave
 * them unresolved. reloadMessages registers or unregisters this listener according to
 * plugin.chatCompatibility, and the registered flag keeps repeated reloads from adding it twice.
 */
package com.selnebex.alonsoplus.listeners;

import com.selnebex.alonsoplus.AlonsoPlus;
import com.selnebex.alonsoplus.utils.LocalUtils;

import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {
	private AlonsoPlus plugin;
	/**
	 * Matches text inside one pair of braces with no nested braces, such as "{player_name}". It is
	 * swapped for PlaceholderAPI's own bracket pattern while compatibility is on.
	 */
	private Pattern BRACKET_PLACEHOLDER_PATTERN = Pattern.compile("[{]([^{}]+)[}]");
	private boolean registered = false;
	
	public ChatListener(AlonsoPlus main) {
		plugin=main;
        reloadMessages();
    }
	
    public void reloadMessages() {
    	if(plugin.chatCompatibility) {
    		BRACKET_PLACEHOLDER_PATTERN = PlaceholderAPI.getBracketPlaceholderPattern();
    		if(!registered) {
    			LocalUtils.logp("Enabling compatibility with chat plugins that don't support PlaceholderAPI..");
		    	LocalUtils.logp("Make sure you only enable this if necessary and once only. (Not in all my plugins)");
    			plugin.getServer().getPluginManager().registerEvents(this, plugin);
    			registered=true;
    		}
    	}else if(registered) {
    		// Only the chat event's handler list is touched, since onChat is the only handler
    		// here.
    		AsyncPlayerChatEvent.getHandlerList().unregister(this);
    		registered=false;
    	}
    }
    
    /**
     * HIGHEST runs after most other chat listeners, so their format edits are already in place;
     * cancelled chats are skipped.
     */
    @EventHandler(priority=EventPriority.HIGHEST, ignoreCancelled=true)
	public void onChat(AsyncPlayerChatEvent event) {
		// The find check skips the replacement call on formats without any bracket placeholder.
		if(BRACKET_PLACEHOLDER_PATTERN.matcher(event.getFormat()).find()) {
			event.setFormat(PlaceholderAPI.setBracketPlaceholders(event.getPlayer(), event.getFormat()));
		}
	}
}
