// Stand-in for the NBT-API plugin's de.tr7zw.nbtapi.NBTCompound: a compound tag kept as a map.
package de.tr7zw.nbtapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NBTCompound {
    private final Map<String, Object> tags;

    protected NBTCompound(Map<String, Object> tags) {
        this.tags = tags;
    }

    @SuppressWarnings("unchecked")
    public NBTCompound addCompound(String name) {
        return new NBTCompound((Map<String, Object>) tags.computeIfAbsent(name, key -> new LinkedHashMap<String, Object>()));
    }

    @SuppressWarnings("unchecked")
    public NBTCompound getCompound(String name) {
        Object value = tags.get(name);
        return value instanceof Map ? new NBTCompound((Map<String, Object>) value) : null;
    }

    @SuppressWarnings("unchecked")
    public NBTCompoundList getCompoundList(String name) {
        return new NBTCompoundList((List<Map<String, Object>>) tags.computeIfAbsent(name, key -> new ArrayList<Map<String, Object>>()));
    }

    public void setString(String key, String value) {
        tags.put(key, value);
    }

    public String getString(String key) {
        Object value = tags.get(key);
        return value instanceof String ? (String) value : "";
    }
}
