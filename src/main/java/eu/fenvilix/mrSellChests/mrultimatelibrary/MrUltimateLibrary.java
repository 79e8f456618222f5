/*
 * Static lifecycle holder for the library inside a host plugin. init must run first: it stores the
 * host plugin, names the console output after it and loads the config. start then uses that stored
 * plugin to bring up stats, services, the hologram provider, the GUI listener, an optional
 * PlaceholderAPI expansion, the update checker and the admin command. stop shuts stats down and
 * removes holograms. Every method reads the single static instance field, so calling start or stop
 * before init dereferences null at its first use of instance.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary;

import eu.fenvilix.mrsellchests.mrultimatelibrary.commands.MrUltimateLibraryCommand;
import eu.fenvilix.mrsellchests.mrultimatelibrary.economy.MrLibVaultManager;
import eu.fenvilix.mrsellchests.mrultimatelibrary.gui.MrLibGUIManager;
import eu.fenvilix.mrsellchests.mrultimatelibrary.holograms.MrLibHologramFacade;
import eu.fenvilix.mrsellchests.mrultimatelibrary.listeners.MrLibUpdateListener;
import eu.fenvilix.mrsellchests.mrultimatelibrary.placeholders.MrLibPlaceholderExpansion;
import eu.fenvilix.mrsellchests.mrultimatelibrary.stats.FenviLixStats;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibConfig;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibConsoleSayer;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibPluginUpdater;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibStartupPrinter;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TextDisplay;
import org.bukkit.plugin.java.JavaPlugin;

public final class MrUltimateLibrary {

    public static final String VERSION = "1.0.0";

    /**
     * The host plugin passed to init; stays null until init runs and is read by start, stop,
     * reportError and getInstance.
     */
    private static JavaPlugin instance;

    public static void init(JavaPlugin plugin) {
        instance = plugin;
        MrLibConsoleSayer.setHostPluginName(plugin.getName());
        // Loaded here, before start, because start reads the hologram-provider key from this
        // config.
        MrLibConfig.init(plugin);
    }

    public static void start() {
        FenviLixStats.init(instance);

        // Register as a plugin
        if (instance.getName().equals("MrUltimateLibrary")) {
            MrLibRegisterPlugin.register(instance, "MrUltimateLibrary");
        }

        // Initialize systems
        MrLibVaultManager.getInstance();
        MrLibHologramFacade hologramFacade = MrLibHologramFacade.getInstance();

        // Set preferred hologram provider from config (if set)
        String preferred = MrLibConfig.getConfig().getString("hologram-provider");
        // A missing or empty value leaves the facade's own provider choice unchanged.
        if (preferred != null && !preferred.isEmpty()) {
            hologramFacade.setPreferredProvider(preferred);
        }

        Bukkit.getPluginManager().registerEvents(new MrLibGUIManager(), instance);

        // Register PlaceholderAPI expansion if PlaceholderAPI is present
        try {
            // The expansion is only constructed when a plugin named PlaceholderAPI is loaded;
            // catching Throwable also covers linkage errors such as NoClassDefFoundError.
            if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
                new MrLibPlaceholderExpansion().register();
                MrLibConsoleSayer.MrSay_Success("PlaceholderAPI expansion registered!");
            }
        } catch (Throwable t) {
            // reportError can itself throw, so it is wrapped again and any failure is swallowed to
            // let startup continue.
            try {
                reportError("mrultimatelibrary", t, "Failed to register PlaceholderAPI expansion");
            } catch (Throwable ignored) {
            }
        }

        // Initialize update checker
        MrLibPluginUpdater.registerPlugin("MrUltimateLibrary", "MrUltimateLibrary");
        instance.getServer().getPluginManager().registerEvents(new MrLibUpdateListener(instance), instance);

        MrLibConsoleSayer.MrSay_Info("MrUltimateLibrary &7v" + VERSION + " &fby &b_ExampleDev_ &7initialized.");
        MrLibConsoleSayer.MrSay_Success("MrUltimateLibrary enabled!");

        // Register the bundled admin command
        try {
            MrUltimateLibraryCommand mrLibCommand = new MrUltimateLibraryCommand(instance);
            // Bukkit returns null here when the host's plugin.yml does not declare this command,
            // which selects the reflective fallback below.
            PluginCommand cmd = instance.getCommand("MrUltimateLibrary");
            if (cmd != null) {
                // Plugin registered its own command in plugin.yml; set executor/tabcompleter
                cmd.setExecutor(mrLibCommand);
                cmd.setTabCompleter(mrLibCommand);
            } else {
                // Fallback: dynamically register a command using server's CommandMap
                Field f = Bukkit.getServer().getClass().getDeclaredField("commandMap");
                f.setAccessible(true);
                SimpleCommandMap commandMap = (SimpleCommandMap) f.get(Bukkit.getServer());

                // The anonymous command forwards execution and tab completion to the same handler,
                // passing itself as the Command argument.
                BukkitCommand dynamicCommand = new BukkitCommand("mrultimatelibrary") {
                    @Override
                    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
                        return mrLibCommand.onCommand(sender, this, commandLabel, args);
                    }

                    @Override
                    public List<String> tabComplete(CommandSender sender, String alias, String[] args)
                            throws IllegalArgumentException {
                        return mrLibCommand.onTabComplete(sender, this, alias, args);
                    }
                };
                dynamicCommand.setDescription("Main command for MrUltimateLibrary");
                dynamicCommand.setPermission("MrUltimateLibrary.admin");
                dynamicCommand.setAliases(Arrays.asList("mrlib", "mrlibrary", "mrlibcore"));

                // The first argument is the fallback prefix, so the command and its aliases are
                // also reachable as mrultimatelibrary:<name>.
                commandMap.register("mrultimatelibrary", dynamicCommand);
            }
        } catch (Throwable ignored) {
        }

        // Printed last, after every system above has been set up.
        MrLibStartupPrinter.print(instance);
    }

    public static void stop() {
        FenviLixStats.shutdown();

        // Clean up all holograms
        try {
            MrLibHologramFacade hologramManager = MrLibHologramFacade.getInstance();
            if (hologramManager != null) {
                hologramManager.cleanupAllHolograms();
            }
            // Also remove any lingering TextDisplay entities with our metadata across all
            // worlds
            int removed = 0;
            for (World world : Bukkit.getWorlds()) {
                for (Entity entity : world.getEntities()) {
                    if (entity instanceof TextDisplay) {
                        if (entity.hasMetadata("MrUltimateLibrary-Hologram")) {
                            entity.remove();
                            removed++;
                        }
                    }
                }
            }
            if (removed > 0) {
                MrLibConsoleSayer.MrSay_Info("Removed " + removed + " TextDisplay entities on shutdown");
            }
        } catch (Throwable t) {
            // A failure is only logged, so stop still reaches the disabled message.
            instance.getLogger().warning("Error cleaning up holograms: " + t.getMessage());
        }

        MrLibConsoleSayer.MrSay_Info("MrUltimateLibrary disabled!");
    }

    public static void reportError(String pluginSlug, Throwable throwable, String context) {
        // Reporting defaults to on; only an explicit false in the config suppresses it, and if
        // init never ran the check is skipped and the report is sent.
        if (getInstance() != null &&
                !getInstance().getConfig().getBoolean("enable-error-reporting", true)) {
            return;
        }

        FenviLixStats.reportError(pluginSlug, throwable, context);
    }

    public static void reportError(String pluginSlug, Throwable throwable) {
        // A null throwable gives the context "Unknown error"; a throwable whose message is null
        // passes a null context.
        String context = (throwable != null) ? throwable.getMessage() : "Unknown error";
        reportError(pluginSlug, throwable, context);
    }

    public static JavaPlugin getInstance() {
        return instance;
    }

}
