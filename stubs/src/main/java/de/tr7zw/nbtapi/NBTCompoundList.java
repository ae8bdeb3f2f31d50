// Stand-in for the NBT-API plugin's de.tr7zw.nbtapi.NBTCompoundList: a list of compound tags.
package de.tr7zw.nbtapi;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NBTCompoundList {
    private final List<Map<String, Object>> list;

    NBTCompoundList(List<Map<String, Object>> list) {
        this.list = list;
    }

    public NBTListCompound addCompound() {
        Map<String, Object> compound = new LinkedHashMap<>();
        list.add(compound);
        return new NBTListCompound(compound);
    }

    public NBTListCompound get(int index) {
        return new NBTListCompound(list.get(index));
    }
}
