// Stand-in for the Bukkit API's org.bukkit.entity.Player.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Sound;

public interface Player extends HumanEntity {
    boolean isOnline();

    void playSound(Location location, Sound sound, float volume, float pitch);

    boolean performCommand(String command);

    void chat(String message);

    /**
     * Empty in this stub, unlike Spigot's Player.Spigot, which declares methods such as
     * sendMessage.
     */
    class Spigot {
    }
}
