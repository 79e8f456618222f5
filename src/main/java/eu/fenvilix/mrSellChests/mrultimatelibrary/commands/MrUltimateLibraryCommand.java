/*
 * Runs the library's admin command and its tab completion. A permission check gates every call,
 * then the first argument picks a branch: a help menu, a status report, a placeholder test run, a
 * privacy notice, or the two-step report flow. Status and tab completion read the shared plugin
 * registry from MrLibRegisterPlugin. Placeholder testing reads metadata and resolves values
 * through MrLibRegisterPlaceholders, and reports are sent through FenviLixStats. Players only get
 * clickable buttons from generatereport, so sending needs a second command (confirmreport), while
 * console senders send at once; settings are read from MrLibConfig on each call, so a reload
 * applies to the next command.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.commands;

import eu.fenvilix.mrsellchests.mrultimatelibrary.MrLibRegisterPlugin;
import eu.fenvilix.mrsellchests.mrultimatelibrary.MrUltimateLibrary;
import eu.fenvilix.mrsellchests.mrultimatelibrary.placeholders.MrLibRegisterPlaceholders;
import eu.fenvilix.mrsellchests.mrultimatelibrary.stats.FenviLixStats;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibColors;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class MrUltimateLibraryCommand implements CommandExecutor, TabCompleter {

    private final JavaPlugin plugin;

    public MrUltimateLibraryCommand(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Every path returns true, so Bukkit never prints the command's usage text; all usage hints
     * and errors are sent as messages from this method instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before anything else, so a sender without this node can run no subcommand,
        // including confirmreport and cancelreport, which the clickable buttons run.
        if (!sender.hasPermission("MrUltimateLibrary.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }

        // The menu lists five subcommands; confirmreport and cancelreport are left out because
        // they are normally reached by clicking the buttons that generatereport sends.
        if (args.length == 0) {
            // Command menu
            sender.sendMessage(MrLibColors.colorize("  {#8B5CF6}&lMrUltimateLibrary &7v1.0.0"));
            sender.sendMessage("");
            sender.sendMessage(MrLibColors.colorize("  &8• {#8B5CF6}/mrlib reload &7- Reload library & plugins"));
            sender.sendMessage(MrLibColors.colorize("  &8• {#8B5CF6}/mrlib status &7- Show system status & hooks"));
            sender.sendMessage(MrLibColors.colorize("  &8• {#8B5CF6}/mrlib generatereport <slug> &7- Send report"));
            sender.sendMessage(MrLibColors.colorize("  &8• {#8B5CF6}/mrlib testplaceholders &7- Test all placeholders"));
            sender.sendMessage(MrLibColors.colorize("  &8• {#8B5CF6}/mrlib privacy &7- View privacy policy"));
            sender.sendMessage("");
            sender.sendMessage(MrLibColors.colorize("  &7Created by &f_ExampleDev_"));
            return true;
        }

        // Lower-casing makes subcommands case-insensitive, so "STATUS" matches "status"; a word
        // matching no case falls through the switch with no message and still returns true.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "status":
                String libVersion = MrUltimateLibrary.VERSION;
                sender.sendMessage("");
                sender.sendMessage(MrLibColors.colorize("  {#8B5CF6}&lMrUltimateLibrary &fSystem Status"));
                sender.sendMessage("");
                sender.sendMessage(MrLibColors.colorize("{#8B5CF6} Server Informations:"));
                sender.sendMessage(MrLibColors.colorize("  &8- &7Server Version: &f" + Bukkit.getName() + " " + Bukkit.getVersion()));
                sender.sendMessage(MrLibColors.colorize("  &8- &7Java Version: &f" + System.getProperty("java.version")));
                sender.sendMessage("");
                sender.sendMessage(MrLibColors.colorize("{#8B5CF6} Library Informations:"));
                sender.sendMessage(MrLibColors.colorize("  &8- &7Library Version: &f" + libVersion));
                sender.sendMessage(MrLibColors.colorize("  &8- &7Author: &f_ExampleDev_"));
                sender.sendMessage(MrLibColors.colorize("  &8- &7Wiki: &fdisabled"));
                
                // Both flags default to false when the key is absent, so a config without them
                // shows Disabled.
                boolean errorRep = MrLibConfig.getConfig().getBoolean("error-reporting", false);
                boolean analyt = MrLibConfig.getConfig().getBoolean("analytics", false);
                sender.sendMessage(MrLibColors.colorize("  &8- &7Privacy Policy: &f" + (FenviLixStats.isAccepted() ? "&aAccepted" : "&cNot Accepted")));
                sender.sendMessage(MrLibColors.colorize("  &8- &7Error Reporting: " + (errorRep ? "&aAllowed" : "&cDisabled")));
                sender.sendMessage(MrLibColors.colorize("  &8- &7Analytics: " + (analyt ? "&aAllowed" : "&cDisabled")));
                
                sender.sendMessage("");
                sender.sendMessage(MrLibColors.colorize("{#8B5CF6} Registred Plugins:"));
                // Outer keys are the registry's plugin keys, the same ones tab completion offers
                // for generatereport; each inner map holds string fields such as name, version and
                // modrinthSlug. Only the values are walked, in the map's own iteration order.
                Map<String, Map<String, String>> sharedData = MrLibRegisterPlugin.getSharedPluginsData();
                if (sharedData.isEmpty()) {
                    sender.sendMessage(MrLibColors.colorize("    &8• &cNo plugins registered yet."));
                } else {
                    for (Map<String, String> data : sharedData.values()) {
                        String name = data.get("name");
                        String version = data.get("version");
                        // A missing author falls back to a fixed name, and a missing lib_version
                        // falls back to the running library version, so such a plugin is shown as
                        // using the current library.
                        String author = data.getOrDefault("author", "_ExampleDev_");
                        String usedLib = data.getOrDefault("lib_version", libVersion);
                        String slug = data.get("modrinthSlug");

                        sender.sendMessage(MrLibColors.colorize("  &8• {#8B5CF6}" + name));
                        sender.sendMessage(MrLibColors.colorize("    &8- &7Version: &f" + version));
                        sender.sendMessage(MrLibColors.colorize("    &8- &7Library: &f" + usedLib));
                        // The latest-version line and update hint appear only when the registry
                        // entry carries latestStableVersion.
                        String latestStable = data.get("latestStableVersion");
                        if (latestStable != null) {
                            sender.sendMessage(MrLibColors.colorize("    &8- &7Latest Version: &f" + latestStable));
                            // Only letter case is ignored, so any other difference counts as an
                            // update: installed "1.2" against latest "1.2.0" prints the hint.
                            if (!latestStable.equalsIgnoreCase(version)) {
                                sender.sendMessage(MrLibColors.colorize("    &8- &eUpdate available! &7(" + latestStable + ")"));
                            }
                        }
                        // The page link is a clickable chat component, sent only to players
                        // through spigot(); other senders get no page line at all.
                        if (slug != null && sender instanceof Player) {
                            TextComponent clickMsg = new TextComponent(MrLibColors.colorize("    &8- &7Page: "));
                            TextComponent click = new TextComponent(MrLibColors.colorize("&b&l[CLICK]"));
                            click.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://modrinth.com/plugin/" + slug));
                            click.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                new ComponentBuilder(ChatColor.GRAY + "Open Modrinth page").create()));
                            clickMsg.addExtra(click);
                            ((Player) sender).spigot().sendMessage(clickMsg);
                        }
                        sender.sendMessage(MrLibColors.colorize("    &8- &7Author: &f" + author));
                    }
                }
                sender.sendMessage("");
                break;

            case "reload":
                sender.sendMessage(MrLibColors.colorize("{#8B5CF6}[MrLib] &7Reloading library and hooked plugins..."));
                // Rereads the library config; the getConfig calls in this class see the new values
                // from the next command on.
                MrLibConfig.reload();
                sender.sendMessage(MrLibColors.colorize("{#3B82F6}[MrLib] &a✓ Reload complete!"));
                break;

            case "testplaceholders":
                // Placeholders are resolved against a player, so other senders are refused before
                // any metadata is read.
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.RED + "Only players can use this command.");
                    return true;
                }
                Player player = (Player) sender;
                sender.sendMessage(MrLibColors.colorize("{#8B5CF6}--- Testing Placeholders ---"));
                
                // Nested as plugin name, then placeholder name, then a metadata map with optional
                // "description" and "testParams" entries; a null or empty result prints one gray
                // line instead.
                Map<String, Map<String, Map<String, Object>>> allMeta = MrLibRegisterPlaceholders.getSharedPlaceholderMetadata();
                if (allMeta == null || allMeta.isEmpty()) {
                    sender.sendMessage(ChatColor.GRAY + "No placeholders registered in metadata registry.");
                } else {
                    for (Map.Entry<String, Map<String, Map<String, Object>>> pluginEntry : allMeta.entrySet()) {
                        String pluginName = pluginEntry.getKey();
                        sender.sendMessage(MrLibColors.colorize("{#8B5CF6}[" + pluginName.toUpperCase() + "]"));
                        
                        for (Map.Entry<String, Map<String, Object>> phEntry : pluginEntry.getValue().entrySet()) {
                            String phName = phEntry.getKey();
                            Map<String, Object> meta = phEntry.getValue();
                            String description = (String) meta.getOrDefault("description", "No description.");
                            // Each string in testParams produces one test line for this
                            // placeholder.
                            List<String> testParams = (List<String>) meta.getOrDefault("testParams", Collections.emptyList());
                            
                            // Without test params, test the placeholder once with an empty param
                            List<String> paramsToTest = new ArrayList<>(testParams);
                            if (paramsToTest.isEmpty()) {
                                paramsToTest.add(""); 
                            }

                            for (String param : paramsToTest) {
                                // For plugin "shop", placeholder "balance" and param "gold" this
                                // builds %shop_balance_gold%; with an empty param the suffix is
                                // dropped, giving %shop_balance%.
                                String fullPlaceholder = "%" + pluginName + "_" + phName + (param.isEmpty() ? "" : "_" + param) + "%";
                                String testValue;
                                // Any exception is caught per parameter, so one failing
                                // placeholder shows "Error: " plus its message and the loop goes
                                // on with the rest; a null result is shown as the text "null".
                                try {
                                    testValue = MrLibRegisterPlaceholders.getPlaceholder(pluginName, phName, player, param);
                                    if (testValue == null) testValue = "null";
                                } catch (Exception e) {
                                    testValue = "Error: " + e.getMessage();
                                }

                                TextComponent component = new TextComponent(MrLibColors.colorize("  &8• &7" + fullPlaceholder + " &f-> &a" + testValue));
                                // The usage line adds "_<params>" only when a real parameter was
                                // tested, so a parameterless placeholder shows its bare form.
                                String hoverText = "&ePlaceholder: &f" + fullPlaceholder + "\n" +
                                                 "&eDescription: &7" + description + "\n" +
                                                 "&eUsage: &b%" + pluginName + "_" + phName + (param.isEmpty() ? "" : "_<params>") + "%";
                                
                                component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, 
                                    new ComponentBuilder(MrLibColors.colorize(hoverText)).create()));
                                
                                // Each test line is its own component so the hover shows the
                                // description and usage for that exact placeholder.
                                player.spigot().sendMessage(component);
                            }
                        }
                    }
                }
                sender.sendMessage(MrLibColors.colorize("{#8B5CF6}--------------------------"));
                break;



            case "privacy":
                sender.sendMessage("");
                sender.sendMessage(MrLibColors.colorize("  {#8B5CF6}&lMrUltimateLibrary &fPrivacy & Data Usage"));
                sender.sendMessage("");
                sender.sendMessage(MrLibColors.colorize("  {#8B5CF6}Error Reporting: disabled"));
                sender.sendMessage(MrLibColors.colorize("    &8• &7Automatically collects stack traces when errors occur."));
                sender.sendMessage(MrLibColors.colorize("    &8• &7Includes server version, java version, and plugin versions."));
                sender.sendMessage(MrLibColors.colorize("    &8• &7Used only for debugging and improving our systems."));
                sender.sendMessage("");
                sender.sendMessage(MrLibColors.colorize("  {#8B5CF6}Transparency & Safety:"));
                sender.sendMessage(MrLibColors.colorize("    &8• &aNO &7personal data, IP addresses or private paths are collected."));
                sender.sendMessage(MrLibColors.colorize("    &8• &7All sensitive info is redacted before sending."));
                sender.sendMessage(MrLibColors.colorize("    &8• &7You were warned about this in console during the first startup."));
                sender.sendMessage("");
                
                // Reads the same key with the same false default as the status page, so both views
                // agree.
                boolean erConfig = MrLibConfig.getConfig().getBoolean("error-reporting", false);
                sender.sendMessage(MrLibColors.colorize("  {#8B5CF6}Current Status:"));
                sender.sendMessage(MrLibColors.colorize("    &8• &7Error Reporting: " + (erConfig ? "&aALLOWED" : "&cDISABLED")));
                sender.sendMessage(MrLibColors.colorize("    &8• &7How to change: &7Set &f'error-reporting: false' &7in &bMrUltimateLibrary/config.yml&7."));

                sender.sendMessage("");
                sender.sendMessage(MrLibColors.colorize("  &7Remote reporting is disabled."));
                sender.sendMessage("");
                break;

            case "generatereport":
                // The toggle defaults to true, so the command stays enabled unless the key is set
                // to false.
                if (!MrLibConfig.getConfig().getBoolean("enable-generatrereport-command", true)) {
                    sender.sendMessage(ChatColor.RED + "This command is disabled in MrUltimateLibrary config.");
                    return true;
                }

                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /mrlib generatereport <PluginSlug> [TicketID]");
                    return true;
                }
                String pluginSlug = args[1];
                // The ticket id is the optional third argument; any arguments after it are
                // ignored.
                String ticketId = (args.length >= 3) ? args[2] : null;
                
                // Players must confirm with a click; the request and its arguments live only in
                // the confirm button's command text, with no server-side pending state.
                if (sender instanceof Player) {
                    Player p = (Player) sender;
                    p.sendMessage(MrLibColors.colorize("&8&m--------------------------------------------------"));
                    p.sendMessage(MrLibColors.colorize("{#8B5CF6}&lMrUltimateLibrary &8» &fDo you want to send the report for &e" + pluginSlug + "&f?"));
                    if (ticketId != null) {
                        p.sendMessage(MrLibColors.colorize("&8• &7Ticket ID: &b" + ticketId));
                    }
                    p.sendMessage(MrLibColors.colorize("&e&lWARNING: &7This sends technical logs from your server."));
                    p.sendMessage(MrLibColors.colorize("&8• &7IP addresses and personal paths are redacted."));
                    
                    TextComponent confirm = new TextComponent(MrLibColors.colorize("&a&l[CONFIRM SEND] "));
                    // Rebuilt from the same slug and ticket: slug "shop" with ticket "42" gives
                    // "/mrlib confirmreport shop 42". Clicking runs it as the player, so it passes
                    // through onCommand again, permission check included.
                    String confirmCmd = "/mrlib confirmreport " + pluginSlug + (ticketId != null ? " " + ticketId : "");
                    confirm.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, confirmCmd));
                    confirm.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("Click to send report").create()));
                    
                    TextComponent cancel = new TextComponent(MrLibColors.colorize("&c&l [CANCEL]"));
                    cancel.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/mrlib cancelreport"));
                    
                    // An empty root component holds both buttons, so they sit on one line with
                    // separate click actions.
                    TextComponent message = new TextComponent("");
                    message.addExtra(confirm);
                    message.addExtra(cancel);
                    
                    p.spigot().sendMessage(message);
                    p.sendMessage(MrLibColors.colorize("&8&m--------------------------------------------------"));
                } else {
                    // Non-player senders skip the confirmation step and send straight away; the
                    // sender is passed on to receive the outcome.
                    FenviLixStats.executeStartupReport(pluginSlug, ticketId, sender);
                }
                break;

            case "confirmreport":
                // Without a slug this returns silently, since it is meant to be reached only
                // through the confirm button.
                if (args.length < 2) return true;
                String pluginSlug2 = args[1];
                String ticketId2 = (args.length >= 3) ? args[2] : null;
                FenviLixStats.executeStartupReport(pluginSlug2, ticketId2, sender);
                break;

            // Only prints a message; nothing is stored between generatereport and confirmreport,
            // so there is nothing to clear.
            case "cancelreport":
                sender.sendMessage(ChatColor.RED + "Report generation cancelled.");
                break;
        }
        return true;
    }

    /**
     * Offers subcommand names for the first argument and registered plugin keys for the second
     * argument of generatereport; other positions get no suggestions.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // Only the typed text is lower-cased, since the candidates already are; the two
            // button-driven subcommands are not suggested.
            return Arrays.asList("reload", "status", "generatereport", "privacy", "testplaceholders").stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        // Registry keys are matched by case-insensitive prefix, so typing "sh" suggests a key
        // "ShopPlus" in its stored case.
        if (args.length == 2 && args[0].equalsIgnoreCase("generatereport")) {
            return MrLibRegisterPlugin.getSharedPluginsData().keySet().stream()
                    .filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }
        // Returns an empty list rather than null, because Bukkit falls back to suggesting online
        // player names when a completer returns null.
        return new ArrayList<>();
    }
}
