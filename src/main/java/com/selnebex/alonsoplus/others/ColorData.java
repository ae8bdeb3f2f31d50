/*
 * Holds one configurable color choice: its identifier, menu slot, raw and display color strings,
 * optional permission and default flag, plus three menu item states with their lore templates and
 * three chat messages. The constructor sets every field except defaultColor, and afterwards only
 * the default flag and the default color change. buildDefaultColor is the only writer of
 * defaultColor and of the items' lore, so it must run before getDefaultColor returns anything but
 * null and before the items show resolved lore.
 */
package com.selnebex.alonsoplus.others;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ColorData {

    private String colorIdentifier;
    private int slot;
    private String rawColor;
    private String color;
    private String permission;
    private boolean isDefault;
    /**
     * Stays null until buildDefaultColor is called, since the constructor never sets it.
     */
    private String defaultColor;

    /**
     * The three stacks are stored by reference and edited in place by buildDefaultColor, so any
     * caller holding the same stacks sees the rewritten lore.
     */
    private ItemStack lockedItem = null;
    private ItemStack unlockedItem = null;
    private ItemStack selectedItem = null;

    /**
     * These templates are never changed, so each buildDefaultColor call rebuilds the lore from
     * them rather than from already substituted text.
     */
    private List<String> lockedLore;
    private List<String> unlockedLore;
    private List<String> selectedLore;

    private String lockedMessage;
    private String selectedMessage;
    private String alreadySelectedMessage;

    public ColorData(String colorIdentifier, int slot, String rawColor, String color,String permission,boolean isDefault,
                     ItemStack lockedItem,ItemStack unlockedItem,ItemStack selectedItem,List<String> lockedLore,
                     List<String> unlockedLore,List<String> selectedLore,String lockedMessage,String selectedMessage,String alreadySelectedMessage) {
        this.colorIdentifier = colorIdentifier;
        this.slot = slot;
        this.rawColor = rawColor;
        this.color = color;
        this.permission = permission;
        this.isDefault = isDefault;
        //Items
        this.lockedItem = lockedItem;
        this.unlockedItem = unlockedItem;
        this.selectedItem = selectedItem;
        //Lore
        this.lockedLore = lockedLore;
        this.unlockedLore = unlockedLore;
        this.selectedLore = selectedLore;
        //Messages
        this.lockedMessage = lockedMessage;
        this.selectedMessage = selectedMessage;
        this.alreadySelectedMessage = alreadySelectedMessage;
    }

    public String getColorIdentifier() {
        return colorIdentifier;
    }

    public int getSlot() {
        return slot;
    }

    public String getColor() {
        return color;
    }

    public String getRawColor() {
        return rawColor;
    }

    public String getDefaultColor() {
        return defaultColor;
    }

    /**
     * True whenever a permission string was given, even an empty one; null means the color needs
     * no permission.
     */
    public boolean hasPermission() {
        return permission != null;
    }

    public String getPermission() {
        return permission;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getLockedMessage() {
        return lockedMessage;
    }

    public String getSelectedMessage() {
        return selectedMessage;
    }

    public String getAlreadySelectedMessage() {
        return alreadySelectedMessage;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * Writes resolved lore onto all three items. In every template line {COLOR} becomes this
     * object's color and {DEFAULT} becomes the argument, which shadows the color field. For
     * example, with color "&c" and argument "&a", the line "Now {COLOR}, default {DEFAULT}"
     * becomes "Now &c, default &a". The items and the lore lists must be non-null.
     */
    public void buildDefaultColor(String color) {
        this.defaultColor = color;
        //Locked item
        ItemMeta lockedMeta = lockedItem.getItemMeta();
        lockedMeta.setLore(lockedLore.stream()
                .map(s -> s.replace("{COLOR}",this.color)
                        .replace("{DEFAULT}",color))
                .collect(Collectors.toList()));
        lockedItem.setItemMeta(lockedMeta);
        //Unlocked item
        ItemMeta unlockedMeta = unlockedItem.getItemMeta();
        unlockedMeta.setLore(unlockedLore.stream()
                .map(s -> s.replace("{COLOR}",this.color)
                        .replace("{DEFAULT}",color))
                .collect(Collectors.toList()));
        unlockedItem.setItemMeta(unlockedMeta);
        //Selected item
        ItemMeta selectedMeta = selectedItem.getItemMeta();
        selectedMeta.setLore(selectedLore.stream()
                .map(s -> s.replace("{COLOR}",this.color)
                        .replace("{DEFAULT}",color))
                .collect(Collectors.toList()));
        selectedItem.setItemMeta(selectedMeta);
    }

    public ItemStack getLockedItem() {
        return lockedItem;
    }

    public ItemStack getUnlockedItem() {
        return unlockedItem;
    }

    public ItemStack getSelectedItem() {
        return selectedItem;
    }
}
