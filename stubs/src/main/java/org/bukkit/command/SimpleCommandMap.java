// Stand-in of Bukkit's SimpleCommandMap: labels, aliases and prefix:label forms to commands; dispatch.
package org.bukkit.command;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;

public class SimpleCommandMap {
    protected final Map<String, Command> knownCommands = new LinkedHashMap<>();

    /** A label or alias already taken keeps its first command; the prefixed form always points here. */
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim() + ":";
        boolean registered = knownCommands.putIfAbsent(command.getName().toLowerCase(Locale.ROOT), command) == null;
        knownCommands.put(prefix + command.getName().toLowerCase(Locale.ROOT), command);
        for (String alias : command.getAliases()) {
            knownCommands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
            knownCommands.put(prefix + alias.toLowerCase(Locale.ROOT), command);
        }
        return registered;
    }

    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }

    /** False when no command has that label; a failing command is logged and the sender told. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        Command target = parts.length == 0 ? null : getCommand(parts[0]);
        if (target == null) return false;
        try {
            // The label is passed as typed and the permission is tested here; Bukkit lower-cases
            // it and lets the command test the permission.
            if (target.testPermission(sender)) target.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            Bukkit.getLogger().log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "'", t);
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
        }
        return true;
    }
}
