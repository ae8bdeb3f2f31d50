// Stand-in server part: a player. What the player would see (messages, sounds, menus) is printed
// and kept in lists.
package standin;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private volatile boolean op;
    private volatile boolean online;
    private volatile StandInInventory.View view;
    private final StandInInventory.View crafting;
    public final Set<String> permissions = ConcurrentHashMap.newKeySet();
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public final List<Sound> sounds = new CopyOnWriteArrayList<>();

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        this.crafting = new StandInInventory.View(new StandInInventory(null, 5, "Crafting"), this);
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        this.op = value;
    }

    /** Operators hold every permission. */
    @Override
    public boolean hasPermission(String permission) {
        // A real server still denies an operator a permission whose default is false.
        return op || permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.print("[" + name + "] " + message);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // A null sound throws here, while CraftBukkit's player ignores the call; the location is
        // not used.
        if (sound == null) {
            throw new IllegalArgumentException("Sound cannot be null");
        }
        sounds.add(sound);
        server.print("[" + name + "] sound " + sound + " " + volume + " " + pitch);
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public void chat(String message) {
        server.chat(this, message);
    }

    @Override
    public World getWorld() {
        return server.world;
    }

    @Override
    public Location getLocation() {
        return new Location(server.world, 0.5, 64, 0.5);
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        StandInInventory top = (StandInInventory) inventory;
        // No InventoryOpenEvent is fired, and any open menu is replaced without an
        // InventoryCloseEvent; a real server fires both.
        view = new StandInInventory.View(top, this);
        StringBuilder out = new StringBuilder("[" + name + "] opened menu '" + top.title + "' (" + top.getSize() + " slots)");
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item != null) {
                ItemMeta meta = item.getItemMeta();
                out.append("\n[").append(name).append("]   slot ").append(slot).append(": ").append(item.getType())
                        .append(item.getDurability() != 0 ? ":" + item.getDurability() : "")
                        .append(" '").append(meta.getDisplayName()).append("'")
                        .append(meta.getLore() == null || meta.getLore().isEmpty() ? "" : " " + meta.getLore());
            }
        }
        server.print(out.toString());
        return view;
    }

    @Override
    public void closeInventory() {
        if (view != null) {
            // No InventoryCloseEvent is fired, unlike on a real server.
            view = null;
            server.print("[" + name + "] closed menu");
        }
    }

    /** The open menu, or the player's own crafting view when none is open. */
    @Override
    public InventoryView getOpenInventory() {
        StandInInventory.View open = view;
        return open != null ? open : crafting;
    }

    StandInInventory.View getMenu() {
        return view;
    }
}
