/*
 * Tags an inventory with an integer type, read back through getType. getInventory returns null, so
 * the holder carries only the tag.
 */
package com.selnebex.alonsoplus.others;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class PlusHolder implements InventoryHolder {

    private int type;

    public PlusHolder(int type) {
        this.type = type;
    }

    @Override
    public Inventory getInventory() {
        return null;
    }

    public int getType() {
        return type;
    }
}
