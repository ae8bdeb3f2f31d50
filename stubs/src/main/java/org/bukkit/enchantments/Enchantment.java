// Stand-in for the Bukkit API's org.bukkit.enchantments.Enchantment: the two the plugin uses for
// its glow.
package org.bukkit.enchantments;

public class Enchantment {
    public static final Enchantment LURE = new Enchantment("LURE");
    public static final Enchantment MENDING = new Enchantment("MENDING");

    private final String name;

    protected Enchantment(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
