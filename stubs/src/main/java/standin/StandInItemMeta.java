// Stand-in server part: the ItemMeta that ItemStack carries, with the item's extra tags (what
// NBT-API writes).
package standin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Map<String, Object> tags = new LinkedHashMap<>();

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public int getCustomModelData() {
        // With no custom model data set, this unboxes null and throws NullPointerException, while
        // Bukkit throws IllegalStateException and expects hasCustomModelData() to be checked
        // first.
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return EnumSet.copyOf(flags);
    }

    public Map<String, Object> getTags() {
        return tags;
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.flags = EnumSet.copyOf(getItemFlags());
            copy.tags = new LinkedHashMap<>(tags);
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
