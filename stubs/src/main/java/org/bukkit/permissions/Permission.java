// Stand-in for the Bukkit API's org.bukkit.permissions.Permission.
package org.bukkit.permissions;

public class Permission {
    private final String name;
    private final PermissionDefault defaultValue;

    public Permission(String name, PermissionDefault defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public PermissionDefault getDefault() {
        return defaultValue;
    }
}
