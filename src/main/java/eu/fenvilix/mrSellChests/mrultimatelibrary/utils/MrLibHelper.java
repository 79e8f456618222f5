/*
 * Builds paged, clickable chat help for commands registered by one or more plugins, and converts
 * ItemStacks to and from Base64 text. Plugins store a PluginCommandInfo under their name in a
 * registry kept in the JVM system properties, so copies of this class in different plugins share
 * one registry. showPluginHelp renders one page of commands as hoverable components that suggest a
 * command on click. It then calls showNavigation, which adds previous and next buttons that run
 * the help command for the next page. showRegisteredPlugins lists each registered plugin as a
 * button that opens its page 1.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public class MrLibHelper {

    /**
     * Page size. Six commands give two pages, the second holding one command.
     */
    private static final int COMMANDS_PER_PAGE = 5;

    // Stored in the system properties so every copy of this class in the JVM shares one registry;
    // entries are therefore accessed via reflection.
    @SuppressWarnings("unchecked")
    private static Map<String, Object> getRegistry() {
        // A missing value, or a value that is not a Map, is replaced by a new ConcurrentHashMap
        // stored under the same key.
        Object registry = System.getProperties().get("mrlib.helper.registry");
        if (!(registry instanceof Map)) {
            registry = new ConcurrentHashMap<String, Object>();
            System.getProperties().put("mrlib.helper.registry", registry);
        }
        return (Map<String, Object>) registry;
    }

    public static String getPlayerName(Player player) {
        return player.getName();
    }

    public static void registerPluginCommands(JavaPlugin plugin, String pluginName, List<CommandInfo> commands) {
        // Uses "/mvt" as the help prefix. Registering the same plugin name again replaces the
        // earlier entry.
        getRegistry().put(pluginName, new PluginCommandInfo(plugin, pluginName, commands, "/mvt"));
    }

    public static void registerPluginCommands(JavaPlugin plugin, String pluginName, String helpCommandPrefix, List<CommandInfo> commands) {
        getRegistry().put(pluginName, new PluginCommandInfo(plugin, pluginName, commands, helpCommandPrefix));
    }

    public static void showPluginHelp(Player player, String pluginName, int page) {
        Object pluginInfo = getRegistry().get(pluginName);
        if (pluginInfo == null) {
            player.sendMessage(MrLibColors.colorize("&cPlugin " + pluginName + " is not registered!"));
            return;
        }

        List<?> commands = null;
        try {
            // Any reflection failure, such as a missing method or a wrong return type, ends the
            // listing with an error message.
            Method getCommandsMethod = pluginInfo.getClass().getMethod("getCommands");
            commands = (List<?>) getCommandsMethod.invoke(pluginInfo);
        } catch (Exception e) {
            player.sendMessage(MrLibColors.colorize("&cFailed to load commands for " + pluginName));
            return;
        }

        if (commands == null) {
            player.sendMessage(MrLibColors.colorize("&cNo commands found for " + pluginName));
            return;
        }

        // For 6 commands, ceil(6/5.0) gives 2. An empty list gives 0 pages, so every page fails
        // the check below with "1-0".
        int totalPages = (int) Math.ceil(commands.size() / (double) COMMANDS_PER_PAGE);

        if (page < 1 || page > totalPages) {
            player.sendMessage(MrLibColors.colorize("&cInvalid page number! Available pages: 1-" + totalPages));
            return;
        }

        String primary = getPrimaryColorForPlugin(pluginName);
        String secondary = getSecondaryColorForPlugin(pluginName);

        player.sendMessage(MrLibColors.colorize("  {" + primary + ">}&l" + pluginName + " - Commands{" + secondary + "<} &8(Page &a" + page + "&8/&c" + totalPages + "&8)"));
        player.sendMessage("");

        // Page 2 of 6 commands gives startIndex 5 and endIndex min(10, 6) = 6, so only the sixth
        // command is shown.
        int startIndex = (page - 1) * COMMANDS_PER_PAGE;
        int endIndex = Math.min(startIndex + COMMANDS_PER_PAGE, commands.size());

        for (int i = startIndex; i < endIndex; i++) {
            Object cmd = commands.get(i);
            // Errors are handled per entry, so one broken command is silently left out while the
            // rest of the page still renders.
            try {
                Method getCommandMethod = cmd.getClass().getMethod("getCommand");
                String commandVal = (String) getCommandMethod.invoke(cmd);

                Method getDescriptionMethod = cmd.getClass().getMethod("getDescription");
                String descriptionVal = (String) getDescriptionMethod.invoke(cmd);

                Method getExampleMethod = cmd.getClass().getMethod("getExample");
                String exampleVal = (String) getExampleMethod.invoke(cmd);

                String commandText = MrLibColors.colorize("  &8» &c" + commandVal + " &8| &7" + descriptionVal);
                TextComponent component = new TextComponent("");
                // The colorized legacy string is split into components and attached to an empty
                // parent, so the hover and click events on the parent cover all colored parts.
                for (BaseComponent tc : TextComponent.fromLegacyText(commandText)) {
                    component.addExtra(tc);
                }

                // With an example, clicking suggests the example. Otherwise it suggests the first
                // word of the command, e.g. "/myplugin create <name>" gives "/myplugin". A null
                // command throws here and skips the entry.
                if (exampleVal != null && !exampleVal.isEmpty()) {
                    component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                            TextComponent.fromLegacyText(MrLibColors.colorize("&7Example: &f" + exampleVal + "\n&eClick to suggest command!"))));
                    component.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, exampleVal));
                } else {
                    component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                            TextComponent.fromLegacyText(MrLibColors.colorize("&eClick to suggest command!"))));
                    component.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, commandVal.split(" ")[0]));
                }

                player.spigot().sendMessage(component);
            } catch (Exception e) {
            }
        }

        player.sendMessage("");

        showNavigation(player, page, totalPages, pluginName);
    }

    private static void showNavigation(Player player, int currentPage, int totalPages, String pluginName) {
        Object pluginInfo = getRegistry().get(pluginName);
        // Used when the plugin is not registered or its prefix cannot be read.
        String prefix = "/mvt";

        if (pluginInfo != null) {
            try {
                Method getPrefixMethod = pluginInfo.getClass().getMethod("getHelpCommandPrefix");
                prefix = (String) getPrefixMethod.invoke(pluginInfo);
            } catch (Exception e) {
            }
        }

        String primary = getPrimaryColorForPlugin(pluginName);
        String secondary = getSecondaryColorForPlugin(pluginName);

        // The "/mvt" prefix is shared by all plugins, so it needs the plugin name, as in "/mvt
        // help MyPlugin 2". Any other prefix gives "<prefix> help 2".
        String navCommandBase = prefix.equalsIgnoreCase("/mvt") ? prefix + " help " + pluginName : prefix + " help";

        TextComponent navigation = new TextComponent("  ");

        // On the first page the button is grey plain text with no click action. The same holds for
        // Next on the last page.
        if (currentPage > 1) {
            TextComponent prevButton = new TextComponent("");
            for (BaseComponent tc : TextComponent.fromLegacyText(MrLibColors.colorize("{" + primary + ">}« Previous Page{" + secondary + "<}"))) {
                prevButton.addExtra(tc);
            }
            prevButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, navCommandBase + " " + (currentPage - 1)));
            prevButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    TextComponent.fromLegacyText(MrLibColors.colorize("&7Go to page &f" + (currentPage - 1)))));
            navigation.addExtra(prevButton);
        } else {
            navigation.addExtra(new TextComponent(MrLibColors.colorize("&8« Previous Page")));
        }

        navigation.addExtra(new TextComponent(MrLibColors.colorize(" &8| ")));

        if (currentPage < totalPages) {
            TextComponent nextButton = new TextComponent("");
            for (BaseComponent tc : TextComponent.fromLegacyText(MrLibColors.colorize("{" + primary + ">}Next Page »{" + secondary + "<}"))) {
                nextButton.addExtra(tc);
            }
            nextButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, navCommandBase + " " + (currentPage + 1)));
            nextButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    TextComponent.fromLegacyText(MrLibColors.colorize("&7Go to page &f" + (currentPage + 1)))));
            navigation.addExtra(nextButton);
        } else {
            navigation.addExtra(new TextComponent(MrLibColors.colorize("&8Next Page »")));
        }

        player.spigot().sendMessage(navigation);
    }

    public static void showRegisteredPlugins(Player player) {
        if (getRegistry().isEmpty()) {
            player.sendMessage(MrLibColors.colorize("&cNo plugins registered for help system!"));
            return;
        }

        player.sendMessage("");
        player.sendMessage(MrLibColors.colorize("  {#8B5CF6>}&lMrLibHelper{#D946EF<} &8| &fAvailable plugins:"));
        player.sendMessage("");

        // Plugins appear in the map's iteration order, which need not match registration order. An
        // entry that fails reflection is skipped silently.
        for (Object info : getRegistry().values()) {
            try {
                Method getPluginNameMethod = info.getClass().getMethod("getPluginName");
                String pluginName = (String) getPluginNameMethod.invoke(info);

                Method getHelpCommandPrefixMethod = info.getClass().getMethod("getHelpCommandPrefix");
                String helpCommandPrefix = (String) getHelpCommandPrefixMethod.invoke(info);

                String primary = getPrimaryColorForPlugin(pluginName);

                TextComponent pluginButton = new TextComponent("");
                for (BaseComponent tc : TextComponent.fromLegacyText(MrLibColors.colorize("  &8• {" + primary + "}" + pluginName))) {
                    pluginButton.addExtra(tc);
                }

                // Same prefix rule as showNavigation, always opening page 1.
                String helpCmd = helpCommandPrefix.equalsIgnoreCase("/mvt") ? "/mvt help " + pluginName + " 1" : helpCommandPrefix + " help 1";
                pluginButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, helpCmd));
                pluginButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        TextComponent.fromLegacyText(MrLibColors.colorize("&7Click to view &b" + pluginName + " &7help\n&eCommand: &f" + helpCmd))));

                player.spigot().sendMessage(pluginButton);
            } catch (Exception e) {
            }
        }

        player.sendMessage("");
    }

    /**
     * Only names containing "generator" get a different color. The "sellchest" branch returns the
     * same value as the default. The result is a hex string placed inside MrLibColors tags.
     */
    private static String getPrimaryColorForPlugin(String pluginName) {
        String name = pluginName.toLowerCase();
        if (name.contains("generator")) return "#ff0000";
        if (name.contains("sellchest")) return "#8B5CF6";
        return "#8B5CF6";
    }

    private static String getSecondaryColorForPlugin(String pluginName) {
        String name = pluginName.toLowerCase();
        if (name.contains("generator")) return "#eb0000";
        if (name.contains("sellchest")) return "#D946EF";
        return "#D946EF";
    }

    /**
     * Writes the item with Bukkit's object stream and Base64-encodes the bytes. A null item or any
     * exception gives null, and deserializeItemStack reverses the process.
     */
    public static String serializeItemStack(ItemStack item) {
        if (item == null) {
            return null;
        }
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream);
            dataOutput.writeObject(item);
            // The stream is closed before the bytes are read so buffered object data is flushed
            // into outputStream.
            dataOutput.close();
            return Base64.getEncoder().encodeToString(outputStream.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null, empty or malformed input, including bad Base64 or an object that is not an ItemStack,
     * gives null instead of throwing.
     */
    public static ItemStack deserializeItemStack(String data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64.getDecoder().decode(data));
            BukkitObjectInputStream dataInput = new BukkitObjectInputStream(inputStream);
            ItemStack item = (ItemStack) dataInput.readObject();
            dataInput.close();
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The command text is shown on the help line and used for the click fallback. The example may
     * be null or empty, in which case no example hover is shown.
     */
    public static class CommandInfo {
        private final String command;
        private final String description;
        private final String example;

        public CommandInfo(String command, String description, String example) {
            this.command = command;
            this.description = description;
            this.example = example;
        }

        public String getCommand() {
            return command;
        }

        public String getDescription() {
            return description;
        }

        public String getExample() {
            return example;
        }
    }

    /**
     * Method names must match the reflective lookups; renaming one makes help listings fail for
     * this plugin. The class is public so a copy of this helper in another plugin's class loader
     * may invoke them.
     */
    public static class PluginCommandInfo {
        private final JavaPlugin plugin;
        private final String pluginName;
        private final List<CommandInfo> commands;
        private final String helpCommandPrefix;

        public PluginCommandInfo(JavaPlugin plugin, String pluginName, List<CommandInfo> commands, String helpCommandPrefix) {
            this.plugin = plugin;
            this.pluginName = pluginName;
            this.commands = commands;
            this.helpCommandPrefix = helpCommandPrefix;
        }

        public JavaPlugin getPlugin() {
            return plugin;
        }

        public String getPluginName() {
            return pluginName;
        }

        public List<CommandInfo> getCommands() {
            return commands;
        }

        public String getHelpCommandPrefix() {
            return helpCommandPrefix;
        }
    }
}
