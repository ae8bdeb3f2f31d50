/*
 * Adjusts Citizens NPCs. Each setter returns early when the NPC already has the wanted value, so
 * no repeated write happens.
 */
package com.selnebex.alonsoplus.utils;

import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.trait.SkinTrait;

public class NPCUtils {
    public static void setVisibleName(NPC npc, boolean visible) {
        // Both sides go through String.valueOf, so a stored Boolean true and the string "true"
        // compare equal.
        if (npc.data().has("nameplate-visible")
                && (String.valueOf(npc.data().get("nameplate-visible")).equals(String.valueOf(visible))))
            return;
        npc.data().setPersistent("nameplate-visible", String.valueOf(visible));
    }

    public static void setSkin(NPC npc, String skinName) {
        SkinTrait skinTrait = npc.getOrAddTrait(SkinTrait.class);
        if(skinTrait.getSkinName() != null && skinTrait.getSkinName().equalsIgnoreCase(skinName)) return;
        skinTrait.setSkinName(skinName,false);
    }
}
