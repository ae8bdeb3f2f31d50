/*
 * Maps bracketed prefixes such as [CONSOLE] at the start of an action string to a type. It also
 * splits such a string into a CommandData holding the remaining text and either the matched type
 * or a given default.
 */
package com.selnebex.alonsoplus.enums;

import com.selnebex.alonsoplus.others.CommandData;

public enum CommandType {

    PLAYER("[PLAYER]"),
    CONSOLE("[CONSOLE]"),
    CHAT("[CHAT]"),
    OP("[OP]"),
    MESSAGE("[MESSAGE]"),
    MESSAGE_BROADCAST("[MESSAGE_BROADCAST]"),
    MESSAGE_WORLD_BROADCAST("[MESSAGE_WORLD_BROADCAST]"),
    SOUND("[SOUND]"),
    SOUND_BROADCAST("[SOUND_BROADCAST]"),
    SOUND_WORLD_BROADCAST("[SOUND_WORLD_BROADCAST]"),
    ;

    private String toRemove;
    CommandType(String toRemove) {
        this.toRemove = toRemove;
    }
    public String getToRemove() {
        return toRemove;
    }

    public CommandData getCommandData(String command) {
        return new CommandData(command);
    }

    /**
     * The input is trimmed and then checked against each prefix in declaration order, and the
     * first match wins. For example, "  [CONSOLE] say hi" becomes "[CONSOLE] say hi", and cutting
     * its 9 prefix characters leaves " say hi" with the leading space kept.
     */
    public CommandData getCommandData(String command,CommandType def) {
        String trimmed = command.trim();
        for(CommandType value : values()) {
            if(trimmed.startsWith(value.getToRemove())) {
                return new CommandData(trimmed.substring(value.getToRemove().length()),value);
            }
        }
        return new CommandData(trimmed,def);
    }

    /**
     * Unlike getCommandData, the input is not trimmed, so leading whitespace stops any match and
     * null is returned.
     */
    public static CommandType getFromCommand(String command) {
        for(CommandType value : values()) {
            if(command.startsWith(value.getToRemove())) {
                return value;
            }
        }
        return null;
    }

    public static CommandType getCommandType(String name) {
        return getCommandType(name,null);
    }

    /**
     * valueOf needs the exact, case-sensitive constant name; a null or unknown name is caught and
     * yields def.
     */
    public static CommandType getCommandType(String name, CommandType def) {
        try {
            return CommandType.valueOf(name);
        } catch (Throwable throwable) {
            //ignore
        }
        return def;
    }
}
