// Stand-in for the PlaceholderAPI plugin's me.clip.placeholderapi.PlaceholderAPI: replaces each
// %identifier_params% (or {identifier_params}) with what the registered expansion answers.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("[%]([^%]+)[%]");
    private static final Pattern BRACKET_PLACEHOLDER_PATTERN = Pattern.compile("[{]([^{}]+)[}]");
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    private PlaceholderAPI() {
    }

    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        EXPANSIONS.put(expansion.getIdentifier().toLowerCase(), expansion);
        return true;
    }

    public static String setPlaceholders(Player player, String text) {
        return apply(PLACEHOLDER_PATTERN, player, text);
    }

    public static String setBracketPlaceholders(Player player, String text) {
        return apply(BRACKET_PLACEHOLDER_PATTERN, player, text);
    }

    public static Pattern getBracketPlaceholderPattern() {
        return BRACKET_PLACEHOLDER_PATTERN;
    }

    /** Unknown identifiers and null answers leave the placeholder as it was. */
    private static String apply(Pattern pattern, Player player, String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = pattern.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String content = matcher.group(1);
            int split = content.indexOf('_');
            String value = null;
            if (split > 0) {
                PlaceholderExpansion expansion = EXPANSIONS.get(content.substring(0, split).toLowerCase());
                if (expansion != null) {
                    // This asks onPlaceholderRequest directly, while the real PlaceholderAPI calls
                    // the expansion's onRequest, which hands on to onPlaceholderRequest only for
                    // an online player, so an expansion that answers only through onRequest gets
                    // no reply here.
                    value = expansion.onPlaceholderRequest(player, content.substring(split + 1));
                }
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
