/*
 * Loads the plugin's permission node names from its config and registers permission nodes with the
 * server. The constructor loads the names at once, and reloadMessages can be called again later to
 * refresh them from the current configuration.
 */
package com.selnebex.alonsoplus.others;

import com.selnebex.alonsoplus.utils.AlonsoUtils;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

public class Permissions {
    private AlonsoUtils.AlonsoPlugin plugin;

    public String mainPermission;
    public String adminPermission;
    public String rankedPermission;

    public Permissions(AlonsoUtils.AlonsoPlugin plugin) {
        this.plugin = plugin;
        reloadMessages();
    }

    public void reloadMessages() {
        FileConfiguration configuration = plugin.getFiles().getConfig().get();

        mainPermission = configuration.getString("Permissions.Main", "none");
        // Writing "none" in any letter case turns the main permission off, and the field becomes
        // null, so code that reads mainPermission must check for null.
        if(mainPermission.equalsIgnoreCase("none")) // We disable main permission.
            mainPermission = null;

        adminPermission = configuration.getString("Permissions.Admin", "alonsoplus.admin");
        rankedPermission = configuration.getString("Permissions.Ranked", "alonsoplus.ranked");
    }

    public void addPermission(String permission, PermissionDefault permissionDefault) {
        try {
            // Bukkit's plugin manager throws IllegalArgumentException when a permission with that
            // name is already registered, so calling this twice for the same node does nothing.
            Bukkit.getServer().getPluginManager().addPermission(new Permission(permission, permissionDefault));
        }catch (IllegalArgumentException ignore) {
        }
    }
}
