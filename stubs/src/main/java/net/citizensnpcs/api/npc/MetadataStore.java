// Stand-in for the Citizens plugin's net.citizensnpcs.api.npc.MetadataStore.
package net.citizensnpcs.api.npc;

public interface MetadataStore {
    <T> T get(String key);

    boolean has(String key);

    void setPersistent(String key, Object data);
}
