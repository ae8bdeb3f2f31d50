package com.selnebex.alonsoplus.utils;

public class ProtocolLibUtils {
    /**
     * The action bar packet that the installed ProtocolLib knows: 0 for SET_ACTION_BAR_TEXT (1.17
     * and newer), 1 for the CHAT packet of older servers, -1 when neither is found. Read by
     * reflection, so ProtocolLib is not needed at build time.
     */
    public static int getProtocolActionBarMethod() {
        try {
            Class<?> server = Class.forName("com.comphenix.protocol.PacketType$Play$Server");
            try {
                server.getField("SET_ACTION_BAR_TEXT");
                return 0;
            } catch (NoSuchFieldException ex) {
                server.getField("CHAT");
                return 1;
            }
        } catch (Throwable t) {
            return -1;
        }
    }
}
