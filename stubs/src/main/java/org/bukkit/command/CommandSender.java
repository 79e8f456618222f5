// Stand-in of Bukkit's CommandSender: the members the plug-in calls on a sender.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);

    boolean isOp();

    String getName();
}
