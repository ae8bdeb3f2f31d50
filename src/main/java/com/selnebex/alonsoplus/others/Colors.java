/*
 * Maps sixteen named colors to data values 0 to 15 and converts a value into the number a given
 * material uses. Lookups scan values() by case-insensitive name or by data value, and return null
 * or a caller-supplied default when nothing matches. forMaterial chooses the conversion by testing
 * the material's name.
 */
package com.selnebex.alonsoplus.others;

import javax.annotation.Nonnull;

import org.bukkit.Material;

public enum Colors {
    BLACK(0),
    RED(1),
    GREEN(2),
    BROWN(3),
    BLUE(4),
    PURPLE(5),
    CYAN(6),
    LIGHT_GRAY(7),
    GRAY(8),
    PINK(9),
    LIME(10),
    YELLOW(11),
    LIGHT_BLUE(12),
    MAGENTA(13),
    ORANGE(14),
    WHITE(15);

    /**
     * Each constant has a distinct value, so a lookup by id finds at most one match.
     */
    private short data;

    Colors(int color) {
        data = (short) color;
    }

    public String getName() {
        return name();
    }

    public short getData() {
        return data;
    }

    /**
     * Matching ignores case, so "light_blue" finds LIGHT_BLUE; a null or unknown name returns
     * null.
     */
    public static Colors getByName(String name) {
        for (Colors colors : values()) {
            if (colors.name().equalsIgnoreCase(name)) {
                return colors;
            }
        }

        return null;
    }

    public static Colors getByName(String name,Colors defaultC) {
        for (Colors colors : values()) {
            if (colors.name().equalsIgnoreCase(name)) {
                return colors;
            }
        }

        return defaultC;
    }

    /**
     * Ids outside 0 to 15 never match, so they return null, or the given default in the overloads
     * that take one.
     */
    public static Colors getById(int id) {
        for (Colors colors : values()) {
            if (colors.data == id) {
                return colors;
            }
        }

        return null;
    }

    public static Colors getById(int id,Colors defaultC) {
        for (Colors colors : values()) {
            if (colors.data == id) {
                return colors;
            }
        }

        return defaultC;
    }

    public static Colors getById(short id) {
        for (Colors colors : values()) {
            if (colors.data == id) {
                return colors;
            }
        }

        return null;
    }

    public static Colors getById(short id,Colors defaultC) {
        for (Colors colors : values()) {
            if (colors.data == id) {
                return colors;
            }
        }

        return defaultC;
    }

    /**
     * Bed, glass, wool, carpet and concrete count from the other end: RED (1) gives 15 - 1 = 14,
     * and WHITE (15) gives 0.
     */
    public short forBed() {
        //Reversed
        return (short) (15 - this.data);
    }

    public short forGlass() {
        //Reversed
        return (short) (15 - this.data);
    }

    public short forWool() {
        //Reversed
        return (short) (15 - this.data);
    }

    public short forCarpet() {
        //Reversed
        return (short) (15 - this.data);
    }

    public short forConcrete() {
        //Reversed
        return (short) (15 - this.data);
    }

    public short forDye() {
        return this.data;
    }

    public short forBanner() {
        return this.data;
    }

    /**
     * The checks run in order, so any name containing GLASS is settled first. Dyes, ink sacs,
     * banners and unmatched materials all get the unreversed value. A null material returns 0
     * despite the annotation.
     */
    public short forMaterial(@Nonnull Material material) {
        if(material==null) {
            return 0;
        }
        String name = material.name();
        if(name.contains("GLASS")) {
            return forGlass();
        }else if(name.equals("BED") || name.endsWith("_BED")){
            return forBed();
        }else if(name.contains("CONCRETE")) {
            return forConcrete();
        }else if(name.equals("INK_SAC") || name.equals("INK_SACK") || name.endsWith("_DYE")) {
            return forDye();
        }else if(name.contains("BANNER")) {
            return forBanner();
        }else if(name.contains("WOOL") || name.contains("CARPET")) {
            return forWool();
        }
        return this.data;
    }
}
