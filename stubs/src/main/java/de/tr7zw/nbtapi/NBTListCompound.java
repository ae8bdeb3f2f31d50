// Stand-in for the NBT-API plugin's de.tr7zw.nbtapi.NBTListCompound: a compound inside a list.
package de.tr7zw.nbtapi;

import java.util.Map;

public class NBTListCompound extends NBTCompound {
    NBTListCompound(Map<String, Object> tags) {
        super(tags);
    }
}
