// Stand-in of Bukkit's ConsoleCommandSender: prints to the stand-in server's output; has every permission.
package org.bukkit.command;

import standin.StandInServer;

public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) {
        StandInServer.out(message);
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
