// Stand-in for the Bukkit API's org.bukkit.command.CommandSender (with the Permissible and
// ServerOperator members it inherits in the real API).
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);

    boolean isOp();

    void setOp(boolean value);
}
