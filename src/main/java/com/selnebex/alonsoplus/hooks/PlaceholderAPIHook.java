/*
 * Resolves the plugin's PlaceholderAPI placeholders and registers itself as an expansion as soon
 * as it is constructed. onPlaceholderRequest tests the identifier against a fixed sequence of
 * names and prefixes and returns on the first that matches. Most branches need both the player's
 * entry in the plugin's data map and the ranked permission. They use the player's selected color
 * when present, otherwise the plugin's default colorData. Unmatched identifiers return null.
 */
package com.selnebex.alonsoplus.hooks;

import com.selnebex.alonsoplus.AlonsoPlus;
import com.selnebex.alonsoplus.others.PlayerData;
import com.selnebex.alonsoplus.others.RankData;
import com.selnebex.alonsoplus.utils.AlonsoUtils;
import com.selnebex.alonsoplus.utils.LocalUtils;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

//PlaceholderAPI Class
public class PlaceholderAPIHook extends PlaceholderExpansion {

    private AlonsoPlus plugin;
    private String identifier;

    /**
     * Fields are assigned before loadPlaceholders registers the expansion, so getIdentifier and
     * getVersion already have values when registration reads them.
     */
    public PlaceholderAPIHook(AlonsoPlus plugin, String identifier) {
        this.plugin = plugin;
        this.identifier = identifier;
        LocalUtils.logp("PlaceholderAPI found! Hooking..");
        loadPlaceholders();
    }

    /**
     * A null player returns null before any branch, so no branch below has to guard against player
     * being null.
     */
    @Override
    public String onPlaceholderRequest(Player player, String identifier) {
        /*
         * CHECK IF PLAYER IS NULL
         */
        if(player == null){
            return null;
        }
        /*
         * PLACEHOLDER OPTIONS
         */
        //EASTER EGG
        if(identifier.equalsIgnoreCase("this_is_not_an_easter_egg")){
            return AlonsoUtils.first+"You found an easter egg!";
        }
        //DEVELOPER
        if(identifier.equalsIgnoreCase("developer")) {
            return "ExampleDev";
        }
        //VERSION
        if(identifier.equalsIgnoreCase("version")) {
            return plugin.getDescription().getVersion();
        }
        //RANK PREFIX
        if(identifier.equalsIgnoreCase("rank_prefix")){
            // %AlonsoPlus_rank_prefix%
            if(plugin.getDataMap().containsKey(player.getUniqueId()) && player.hasPermission(plugin.permissions.rankedPermission)){
                PlayerData data = plugin.getDataMap().get(player.getUniqueId());
                // Placeholders inside the ranked template are resolved first, and then the
                // placeholderToReplace token is swapped for the player's color. The unranked
                // template swaps that token for an empty string.
                return PlaceholderAPI.setPlaceholders(player,plugin.messages.placeholderRanked).replace(plugin.messages.placeholderToReplace,data.getColor());
            } else {
                return PlaceholderAPI.setPlaceholders(player,plugin.messages.placeholderNoRanked).replace(plugin.messages.placeholderToReplace,"");
            }
        }
        //COLOR IDENTIFIER
        if(identifier.equalsIgnoreCase("color_identifier")){
            if(plugin.getDataMap().containsKey(player.getUniqueId()) && player.hasPermission(plugin.permissions.rankedPermission)){
                PlayerData data = plugin.getDataMap().get(player.getUniqueId());
                return (data.hasSelectedColor() ? data.getSelectedColorData().getColorIdentifier() : plugin.colorData.getColorIdentifier());
            } else {
                return "";
            }
        }
        //PARSED COLOR
        if(identifier.equalsIgnoreCase("color")){
            if(plugin.getDataMap().containsKey(player.getUniqueId()) && player.hasPermission(plugin.permissions.rankedPermission)){
                PlayerData data = plugin.getDataMap().get(player.getUniqueId());
                return (data.hasSelectedColor() ? data.getSelectedColorData().getColor() : plugin.colorData.getColor());
            } else {
                return "";
            }
        }
        //PARSE PLACEHOLDER TO COLOR PARSED
        if(identifier.startsWith("color_parse_")){
            // For example, "color_parse_&aHi" leaves "&aHi". Ranked players get only their parsed
            // color, while others get this text colorized.
            String rawText = identifier.substring(12); //12 is the length of "color_parse_"
            if(plugin.getDataMap().containsKey(player.getUniqueId()) && player.hasPermission(plugin.permissions.rankedPermission)){
                PlayerData data = plugin.getDataMap().get(player.getUniqueId());
                return (data.hasSelectedColor() ? data.getSelectedColorData().getColor() : plugin.colorData.getColor());
            } else {
                return LocalUtils.colorize(rawText);
            }
        }
        //RAW COLOR (returns the remaining text if the player isn't ranked)
        if(identifier.startsWith("color_")) {
            // Cuts the 6 characters of "color_", so "color_Hello" leaves "Hello", which is
            // returned as is to players without rank data or permission.
            String rawText = identifier.substring(6);
            if (plugin.getDataMap().containsKey(player.getUniqueId()) && player.hasPermission(plugin.permissions.rankedPermission)) {
                PlayerData data = plugin.getDataMap().get(player.getUniqueId());
                return (data.hasSelectedColor() ? data.getSelectedColorData().getRawColor() : plugin.colorData.getRawColor());
            } else {
                return rawText;
            }
        }
        //CUSTOM PLACEHOLDERS (custom_placeholderName)
        if(identifier.startsWith("custom_")){
            // Returns null when custom placeholders are disabled or when no rank matches the name.
            if(plugin.customPlaceholderEnabled){
                String customPlaceholderName = identifier.substring(7); //7 is the length of "custom_"
                // The name is lowercased before lookup, so "custom_VIP" looks up "vip", and
                // rankMap keys only match if stored in lowercase.
                if(plugin.rankMap.containsKey(customPlaceholderName.toLowerCase())){
                    RankData data = plugin.rankMap.get(customPlaceholderName.toLowerCase());
                    // There are three cases here: ranked with loaded data parses from PlayerData,
                    // ranked without loaded data parses from the Player with the flag set, and
                    // unranked uses the one-argument overload.
                    if(player.hasPermission(plugin.permissions.rankedPermission)) {
                        if (plugin.getDataMap().containsKey(player.getUniqueId())) {
                            return data.parsePlayer(plugin.getDataMap().get(player.getUniqueId()), true);
                        } else {
                            //Ranked but without loaded data
                            return data.parsePlayer(player, true);
                        }
                    } else {
                        //Not ranked
                        return data.parsePlayer(player);
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
        return null;
    }

    private void loadPlaceholders() {
        register();
    }

    /**
     * This value forms the placeholder prefix, as in %identifier_color%.
     */
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String getAuthor() {
        return "ExampleDev";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /**
     * Returning true asks PlaceholderAPI to keep this expansion registered across its own reloads.
     */
    @Override
    public boolean persist(){
        return true;
    }

}
