// Stand-in for an NPC that the Citizens plugin would hand to other code: its data and its traits.
package standin;

import java.util.HashMap;
import java.util.Map;

import net.citizensnpcs.api.npc.MetadataStore;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.Trait;

public class StandInNPC implements NPC {
    private final Map<String, Object> data = new HashMap<>();
    private final Map<Class<?>, Trait> traits = new HashMap<>();
    private final MetadataStore store = new MetadataStore() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(String key) {
            return (T) data.get(key);
        }

        @Override
        public boolean has(String key) {
            return data.containsKey(key);
        }

        @Override
        public void setPersistent(String key, Object value) {
            data.put(key, value);
        }
    };

    @Override
    public MetadataStore data() {
        return store;
    }

    @Override
    public <T extends Trait> T getOrAddTrait(Class<T> trait) {
        return trait.cast(traits.computeIfAbsent(trait, type -> {
            try {
                // The new trait is not linked to this NPC or told that it was attached, while
                // Citizens does both for a trait it adds.
                return trait.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ex) {
                throw new IllegalArgumentException(ex);
            }
        }));
    }
}
