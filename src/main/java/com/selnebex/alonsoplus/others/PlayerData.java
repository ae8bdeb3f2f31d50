/*
 * Holds one player's selected color choice and a modified flag. The constructor sets the flag when
 * the stored name no longer matches the live player name, and updateColorData sets it on each
 * color change. markUpdated clears the flag.
 */
package com.selnebex.alonsoplus.others;

import java.util.UUID;

import org.bukkit.entity.Player;

public class PlayerData {

    private Player player;
    private UUID uuid;
    private String playername;

    private String selectedColor;
    private ColorData selectedColorData;

    private boolean modified = false;

    public PlayerData(Player player, UUID uuid, String playername, String selectedColor, ColorData selectedColorData) {
        this.player = player;
        this.uuid = uuid;
        this.playername = playername;
        // If the player has been renamed since the name was stored, the live name replaces it. The
        // record is then flagged so the new name can be written back.
        if(!player.getName().equals(playername)) {
            this.playername = player.getName();
            markModified();
        }
        this.selectedColor = selectedColor;
        this.selectedColorData = selectedColorData;
    }

    public Player getPlayer() {
        return player;
    }

    public String getPlayername() {
        return playername;
    }

    /**
     * A null color name means the player has made no choice, and selectedColorData is then not
     * consulted.
     */
    public boolean hasSelectedColor() {
        return selectedColor != null;
    }

    public String getSelectedColor() {
        return selectedColor;
    }

    public ColorData getSelectedColorData() {
        return selectedColorData;
    }

    public void updateColorData(String selectedColor, ColorData selectedColorData) {
        this.selectedColor = selectedColor;
        this.selectedColorData = selectedColorData;
        markModified();
    }

    public boolean isModified() {
        return modified;
    }

    public void markUpdated() {
        this.modified = false;
    }

    public void markModified() {
        this.modified = true;
    }

    /**
     * This dereferences selectedColorData with no check, so callers should test hasSelectedColor
     * first, as RankData does.
     */
    public String getColor() {
        return selectedColorData.getColor();
    }
}
