/*
 * Loads the plugin's YAML files from its data folder, config.yml and colors.yml, each wrapped in a
 * Configuration that copies the bundled file out when it is missing and keeps the parsed copy in
 * memory. colors.yml is first filled from one of three bundled variants chosen by server version.
 * Other classes read settings through getConfig().get() and getColors().get(); save, reload and
 * saveDefaults act on the same wrapped file.
 */
package com.selnebex.alonsoplus.others;

import com.selnebex.alonsoplus.AlonsoPlus;
import com.selnebex.alonsoplus.utils.AlonsoUtils;
import com.selnebex.alonsoplus.utils.LocalUtils;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class FileManager {
	
	private JavaPlugin plugin;
	private Configuration configuration,colors;
	
	public FileManager(JavaPlugin plugin) {
		this.plugin = plugin;
		this.configuration = setupConfigFile("config");
		
		// Must run before the colors file is set up, so init finds colors.yml and only loads it.
		// Legacy servers get colors_legacy.yml, 1.16 and newer get colors_hex.yml, others get
		// colors_new_api.yml; an existing colors.yml is kept.
		copyResource("colors.yml", AlonsoUtils.serverVersion.isLegacy() ? "colors_legacy.yml" : AlonsoUtils.serverVersion.isNewerEqualThanV1_16() ? "colors_hex.yml" : "colors_new_api.yml");
		this.colors = setupConfigFile("colors");
		
	}
	
	private Configuration setupConfigFile(String name) {
		File folder = new File(plugin.getDataFolder(), "/");
		if(!folder.exists()) {
			if (folder.mkdir()) {
				LocalUtils.logp("Creating datafolder '/AlonsoPlus/ ..'");
			}
		}
		String file = name.endsWith(".yml") ? name : name + ".yml";
		return new Configuration(plugin, file);
	}
	
	public Configuration getConfig() {
		return configuration;
	}
	
	public Configuration getColors() {
		return colors;
	}
	
	public class Configuration {
		private JavaPlugin plugin;
		private String fileName;
		private FileConfiguration fileConfiguration = null;
		private File file = null;
		
		public Configuration(JavaPlugin plugin, String name) {
			this.plugin = plugin;
			this.fileName = name.endsWith(".yml") ? name : name + ".yml";
			init();
		}
		
		private void init() {
			this.file = new File(plugin.getDataFolder(), fileName);
			if(!file.exists()) {
				this.plugin.saveResource(fileName, false);
			}
			this.fileConfiguration = YamlConfiguration.loadConfiguration(file);
		}
		
		public Configuration saveDefaults() {
			this.file = new File(plugin.getDataFolder(), fileName);
			// Overwrites the file on disk with the bundled copy; values from get() stay as they
			// were until reload is called.
			this.plugin.saveResource(fileName, true);
			return this;
		}
		
		public Configuration save() {
			if(this.fileConfiguration == null || this.file == null) {
				return this;
			}
			try {
				// A configuration with no keys at all is not written, so an empty in-memory copy
				// cannot blank the file.
				if(this.fileConfiguration.getConfigurationSection("").getKeys(true).size() != 0) {
					this.fileConfiguration.save(this.file);
				}
			} catch(IOException ex) {
				ex.printStackTrace();
			}
			return this;
		}
		
		public Configuration reload() {
			if(this.file == null) {
				this.file = new File(plugin.getDataFolder(), fileName);
			}
			this.fileConfiguration = YamlConfiguration.loadConfiguration(this.file);
			return this;
		}
		
		public String getFileName() {
			return fileName;
		}
		
		public FileConfiguration get() {
			return this.fileConfiguration;
		}
	}
	
	public static void copyResource(String outFile, String resourceName) {
		File target = new File(AlonsoPlus.getInstance().getDataFolder(), outFile);
		if(!target.exists()) {
			AlonsoPlus.getInstance().saveResource(resourceName, false);
			File file = new File(AlonsoPlus.getInstance().getDataFolder(), resourceName);
			// saveResource extracts the variant under its own name, which is then renamed to the
			// target; the delete removes the extracted copy when the rename failed and finds
			// nothing when it worked.
			if(file.renameTo(target)) {
				LocalUtils.logp("Created '" + outFile + "' file!");
			}
			file.delete();
		}
	}
	
}
