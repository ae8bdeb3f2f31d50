// Stand-in server part: a chest inventory, and the view a player has of it.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    final String title;

    public StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        // The given stack itself is stored, so later changes to it show here, while CraftBukkit
        // stores a copy.
        items[index] = item;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    static class View extends InventoryView {
        private final StandInInventory top;
        private final HumanEntity player;

        View(StandInInventory top, HumanEntity player) {
            this.top = top;
            this.player = player;
        }

        @Override
        public StandInInventory getTopInventory() {
            return top;
        }

        @Override
        public HumanEntity getPlayer() {
            return player;
        }

        @Override
        public String getTitle() {
            return top.title;
        }
    }
}
