// Stand-in for the Bukkit API's org.bukkit.inventory.ItemStack: material, amount, data value,
// enchantments and a meta that is copied in and out.
package org.bukkit.inventory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private short durability;
    private ItemMeta meta = new StandInItemMeta();
    /**
     * Kept apart from the meta in this stub, whereas Bukkit stores an item's enchantments in its
     * meta.
     */
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    /**
     * The amount is not stored in this stub, whereas Bukkit keeps it for getAmount.
     */
    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.durability = damage;
    }

    public Material getType() {
        return type;
    }

    public short getDurability() {
        return durability;
    }

    /**
     * Never null in this stub, even for AIR, where Bukkit returns null.
     */
    public ItemMeta getItemMeta() {
        return meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? new StandInItemMeta() : itemMeta.clone();
        return true;
    }

    public void addUnsafeEnchantment(Enchantment ench, int level) {
        enchantments.put(ench, level);
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return Collections.unmodifiableMap(enchantments);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta.clone();
            copy.enchantments = new LinkedHashMap<>(enchantments);
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
