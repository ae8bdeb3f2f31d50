// Stand-in for the Bukkit API's org.bukkit.configuration.MemorySection: values kept in nested
// maps, one section a level.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof MemorySection) {
                for (String child : ((MemorySection) entry.getValue()).getKeys(true)) {
                    keys.add(entry.getKey() + "." + child);
                }
            }
        }
        return keys;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    @Override
    public boolean contains(String path) {
        return get(path, null) != null;
    }

    @Override
    public boolean isSet(String path) {
        return lookup(path) != null;
    }

    @Override
    public Object get(String path) {
        return get(path, null);
    }

    @Override
    public Object get(String path, Object def) {
        Object value = lookup(path);
        return value == null ? def : value;
    }

    private Object lookup(String path) {
        if (path.isEmpty()) {
            return this;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            return map.get(path);
        }
        Object child = map.get(path.substring(0, dot));
        return child instanceof MemorySection ? ((MemorySection) child).lookup(path.substring(dot + 1)) : null;
    }

    /** A null value removes the path. */
    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                map.remove(path);
            } else {
                // A Map value is turned into a nested section here, whereas Bukkit's
                // MemorySection.set stores a Map as a plain value.
                map.put(path, wrap(value));
            }
            return;
        }
        String key = path.substring(0, dot);
        Object child = map.get(key);
        if (!(child instanceof MemorySection)) {
            if (value == null) {
                return;
            }
            child = new MemorySection();
            map.put(key, child);
        }
        ((MemorySection) child).set(path.substring(dot + 1), value);
    }

    protected static Object wrap(Object value) {
        if (value instanceof Map) {
            MemorySection section = new MemorySection();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                section.map.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
            }
            return section;
        }
        return value;
    }

    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            out.put(entry.getKey(), value instanceof MemorySection ? ((MemorySection) value).toMap() : value);
        }
        return out;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value != null ? value.toString() : def;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object value = get(path, def);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        Object value = get(path, null);
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                // Character items are dropped here, while Bukkit's getStringList keeps them along
                // with the other primitive wrappers.
                if (item instanceof String || item instanceof Number || item instanceof Boolean) {
                    out.add(String.valueOf(item));
                }
            }
        }
        return out;
    }
}
