// Stand-in for the Bukkit API's org.bukkit.plugin.Plugin.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    File getDataFolder();

    PluginDescriptionFile getDescription();

    Logger getLogger();

    String getName();

    Server getServer();

    boolean isEnabled();

    void onEnable();

    void onDisable();
}
