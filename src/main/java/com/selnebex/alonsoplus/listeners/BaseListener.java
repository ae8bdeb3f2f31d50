package com.selnebex.alonsoplus.listeners;

import com.selnebex.alonsoplus.AlonsoPlus;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class BaseListener implements Listener {
    private AlonsoPlus plugin;

    /**
     * Registration happens in the constructor, so each new instance adds its handlers again;
     * reloadMessages runs after registration.
     */
    public BaseListener(AlonsoPlus instance) {
        plugin=instance;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        reloadMessages();
    }
    
    public void reloadMessages() {
    	// SAMPLE OF CODE TO LOAD SELF MESSAGES/SETTINGS CACHE
    }
    
    public @EventHandler void on() {
    	// SAMPLE OF HOW TO ADD A EVENT HANDLER IN A SEPARATE CLASS    	
    }
}
