// Stand-in for the Bukkit API's org.bukkit.Sound (1.20 names): the sounds the plugin names.
package org.bukkit;

public enum Sound {
    BLOCK_ANVIL_LAND,
    BLOCK_CHEST_OPEN,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_ITEM_PICKUP,
    ENTITY_PLAYER_LEVELUP,
    UI_BUTTON_CLICK
}
