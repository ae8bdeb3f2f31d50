/*
 * Builds a player's display text from two PlaceholderAPI templates. After the placeholders are
 * resolved, the replacement token is filled in. The ranked template gets a color code, taken from
 * the player's selection or else from the plugin's default colorData. The no-ranked template has
 * the token removed. The parsePlayer overloads pick the template from a permission flag and from
 * whether PlayerData is available.
 */
package com.selnebex.alonsoplus.others;

import com.selnebex.alonsoplus.AlonsoPlus;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public class RankData {
    private String identifier;
    private String placeholderRanked;
    private String placeholderNoRanked;
    private String replacement;

    private AlonsoPlus plugin;

    public RankData(String identifier, String placeholderRanked, String placeholderNoRanked, String replacement) {
        // The plugin comes from the AlonsoPlus singleton, so it must already be set when a
        // RankData is constructed.
        this.plugin = AlonsoPlus.getInstance();
        this.identifier = identifier;
        this.placeholderRanked = placeholderRanked;
        this.placeholderNoRanked = placeholderNoRanked;
        this.replacement = replacement;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getPlaceholderRanked() {
        return placeholderRanked;
    }

    public String getPlaceholderNoRanked() {
        return placeholderNoRanked;
    }

    public String getReplacement() {
        return replacement;
    }

    public String parsePlayer(PlayerData playerData, boolean permissionBased) {
        // The no-ranked template is used only when the permission check is on and the player lacks
        // rankedPermission. When permissionBased is false, the ranked template is always used.
        if(permissionBased && !playerData.getPlayer().hasPermission(plugin.permissions.rankedPermission)) {
            // The replace runs on the resolved text, so a token that appears inside placeholder
            // output is also erased.
            return PlaceholderAPI.setPlaceholders(playerData.getPlayer(), placeholderNoRanked).replace(replacement, "");
        } else {
            return PlaceholderAPI.setPlaceholders(playerData.getPlayer(), placeholderRanked).replace(replacement,
                    playerData.hasSelectedColor() ? playerData.getColor() : plugin.colorData.getColor() );
        }
    }

    public String parsePlayer(PlayerData playerData) {
        return PlaceholderAPI.setPlaceholders(playerData.getPlayer(), placeholderRanked).replace(replacement,
                playerData.hasSelectedColor() ? playerData.getColor() : plugin.colorData.getColor() );
    }

    public String parsePlayer(Player player) {
        return PlaceholderAPI.setPlaceholders(player, placeholderNoRanked).replace(replacement, "");
    }

    /**
     * With only a Player there is no selected color. Here true picks the ranked template with the
     * default color and does no permission check, and false picks the no-ranked one.
     */
    public String parsePlayer(Player player, boolean permissionBased) {
        if(permissionBased) {
            return PlaceholderAPI.setPlaceholders(player, placeholderRanked).replace(replacement,
                    plugin.colorData.getColor() );
        } else {
            return PlaceholderAPI.setPlaceholders(player, placeholderNoRanked).replace(replacement, "");
        }
    }
}
