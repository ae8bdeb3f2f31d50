// Stand-in for the Bukkit API's org.bukkit.permissions.Permission.
package org.bukkit.permissions;

public class Permission {
    private final String name;

    public Permission(String name, PermissionDefault defaultValue) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
