// Stand-in of Bukkit's PluginCommand: a plugin.yml command run by its executor (the plug-in by default).
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
        this.executor = owner;
    }

    /** An executor returning false makes the sender see the usage, with <command> as the typed label. */
    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // Unlike Bukkit, there is no permission or enabled-plug-in check here; dispatch tests the
        // permission.
        boolean success = executor.onCommand(sender, this, commandLabel, args);
        if (!success && !usageMessage.isEmpty()) {
            for (String line : usageMessage.replace("<command>", commandLabel).split("\n")) sender.sendMessage(line);
        }
        return success;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter c = completer != null ? completer : executor instanceof TabCompleter t ? t : null;
        List<String> result = c == null ? null : c.onTabComplete(sender, this, alias, args);
        return result == null ? super.tabComplete(sender, alias, args) : result;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor == null ? owningPlugin : executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public Plugin getPlugin() {
        return owningPlugin;
    }
}
