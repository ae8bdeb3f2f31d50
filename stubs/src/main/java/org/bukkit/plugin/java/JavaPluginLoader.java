// Stand-in for the Bukkit API's org.bukkit.plugin.java.JavaPluginLoader: loads a plugin jar (or
// classes folder) in its own class loader from its plugin.yml, and enables and disables it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.Server;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    private final Server server;
    private final File pluginsFolder;

    public JavaPluginLoader(Server server, File pluginsFolder) {
        this.server = server;
        this.pluginsFolder = pluginsFolder;
    }

    public JavaPlugin loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, JavaPluginLoader.class.getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) {
            throw new IllegalArgumentException(file + " holds no plugin.yml");
        }
        PluginDescriptionFile description;
        try (InputStream in = yml.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        return init(plugin, description, loader);
    }

    /** Gives a plugin that the server itself provides its description and data folder. */
    public JavaPlugin init(JavaPlugin plugin, PluginDescriptionFile description, ClassLoader loader) {
        plugin.init(server, description, new File(pluginsFolder, description.getName()), loader);
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(true);
    }

    public void disablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(false);
        HandlerList.unregisterAll(plugin);
    }
}
