// Stand-in for the Citizens plugin's net.citizensnpcs.api.npc.NPC.
package net.citizensnpcs.api.npc;

import net.citizensnpcs.api.trait.Trait;

public interface NPC {
    MetadataStore data();

    <T extends Trait> T getOrAddTrait(Class<T> trait);
}
