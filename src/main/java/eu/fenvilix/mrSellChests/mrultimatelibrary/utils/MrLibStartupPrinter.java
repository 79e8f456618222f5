/*
 * Prints a one-time console banner and status report for the library once the server has started.
 * print guards with a JVM-wide system property, so only the first caller in the process schedules
 * the report. After the delay the report is printed, then FenviLixStats shows its policy prompt.
 * The report shows an ASCII logo, the calling plugin's version, server and Java versions and
 * library settings. It also gives one entry per plugin in MrLibRegisterPlugin's shared data, with
 * update notices based on the latestStableVersion key that MrLibUpdateChecker stores there.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.utils;

import eu.fenvilix.mrsellchests.mrultimatelibrary.MrLibRegisterPlugin;
import eu.fenvilix.mrsellchests.mrultimatelibrary.MrUltimateLibrary;
import eu.fenvilix.mrsellchests.mrultimatelibrary.scheduler.MrLibScheduler;
import eu.fenvilix.mrsellchests.mrultimatelibrary.stats.FenviLixStats;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Prints the startup logo and report for MrUltimateLibrary
 */
public class MrLibStartupPrinter {

    public static void print(JavaPlugin plugin) {
        // Print only once, by the first plugin that requests it
        if (System.getProperty("mrlib.logo.printed") != null) return;
        // System properties are shared by the whole JVM, so the guard holds across every plugin
        // that carries its own copy of this class. It is set before scheduling, so a second call
        // returns at once even if the first report has not printed yet.
        System.setProperty("mrlib.logo.printed", "true");

        // Delay printing until the server has finished starting up
        MrLibScheduler.runTaskLater(plugin, () -> {
            // Both steps run inside the one scheduled task, report first and then the policy
            // prompt, using the plugin passed to the first call.
            printFullReport(plugin);
            FenviLixStats.printPolicyAndAccept(plugin);
        }, 60L); // 3 seconds
    }

    private static void printFullReport(JavaPlugin plugin) {
        // A hex colour without its "#", spliced into "{#...}" tags for section headers; the logo
        // lines hard-code the same start colour.
        String primaryColor = "8B5CF6";
        String libVersion = MrUltimateLibrary.VERSION;

        Bukkit.getConsoleSender().sendMessage(""); // Spacer for cleanliness
        
        // ASCII logo with gradient
        Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("{#8B5CF6>} __  __      _   _ _   _                 _       _      _ _ _                              {#3B82F6<}"));
        // Backslashes in the logo are doubled for Java string escaping, so each one prints as a
        // single backslash.
        Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("{#8B5CF6>} |  \\/  | _ _| | | | |_(_)_ __  __ _| |_ ___| |    (_) |__ _ _ __ _ _ _ _ _ {#3B82F6<}"));
        Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("{#8B5CF6>} | |\\/| || '_| |_| |  _| | '  \\/ _` |  _/ -_) |__  | | / _` | '_/ _` | || | {#3B82F6<}"));
        Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("{#8B5CF6>} |_|  |_||_|  \\___/ \\__|_|_|_|_\\__,_|\\__\\___|____| |_| \\__,_|_| \\__,_|\\_, | {#3B82F6<}"));
        Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("{#8B5CF6>}                                                                      |__/  {#3B82F6<}"));
        
        // Version Info
        Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("                   {#8B5CF6}Version: &f" + libVersion + " {#8B5CF6}by _ExampleDev_"));
        Bukkit.getConsoleSender().sendMessage("");
        
        // This names the plugin that triggered the report, which may or may not also appear in the
        // registered list below.
        Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("  &f&l" + plugin.getName() + " &e&lv" + plugin.getDescription().getVersion() + " &7&l(Lib v" + libVersion + ")"));
        Bukkit.getConsoleSender().sendMessage("");

        // Section: Server Informations
        Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("{#" + primaryColor + "} Server Informations:"));
        Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("  &8- &7Server Version: &f" + Bukkit.getName() + " " + Bukkit.getVersion()));
        Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("  &8- &7Java Version: &f" + System.getProperty("java.version")));
        Bukkit.getConsoleSender().sendMessage("");

        // Section: MrLib Informations
        Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("{#" + primaryColor + "} Library Informations:"));
        Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("  &8- &7Library Version: &f" + libVersion));
        Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("  &8- &7Author: &f_ExampleDev_"));
        Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("  &8- &7Wiki: &fdisabled"));
        // Reads "error-reporting" from MrLibConfig, defaulting to false; the privacy line comes
        // separately from FenviLixStats.isAccepted(), so the two lines can show different states.
        boolean errorReporting = MrLibConfig.getConfig().getBoolean("error-reporting", false);
        String privacyStatus = errorReporting ? "&aAllowed &7(Diagnostics)" : "&cDisabled";
        Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("  &8- &7Privacy Policy: &f" + (FenviLixStats.isAccepted() ? "&aAccepted" : "&cNot Accepted")));
        Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("  &8- &7Error Reporting: " + privacyStatus));
        Bukkit.getConsoleSender().sendMessage("");

        // Section: Registred Plugins
        Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("{#" + primaryColor + "} Registred Plugins:"));

        // Collect all shared plugin data
        Map<String, Map<String, String>> plugins = MrLibRegisterPlugin.getSharedPluginsData();
        
        // "name" and "version" are read without defaults, so a missing key prints as "null".
        // Author and lib_version fall back to the hard-coded author and this library's version.
        for (Map<String, String> data : plugins.values()) {
            String name = data.get("name");
            String version = data.get("version");
            String author = data.getOrDefault("author", "_ExampleDev_");
            String usedLib = data.getOrDefault("lib_version", libVersion);

            Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("  &8\u2022 {#" + primaryColor + "}" + name));
            Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("    &8- &7Version: &f" + version));
            Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("    &8- &7Library: &f" + usedLib));
            
            // The key exists only after the update check has stored it, so until then no
            // latest-version or update line appears for that plugin.
            String latestStable = data.get("latestStableVersion");
            if (latestStable != null) {
                Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("    &8- &7Latest Version: &f" + latestStable));
                // This is a plain case-insensitive text comparison, not version ordering, so
                // "1.2.0" and "1.2" count as different.
                if (!version.equalsIgnoreCase(latestStable)) {
                    Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("    &8- &eUpdate available! &7(" + latestStable + ")"));
                }
            }

            Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize("    &8- &7Author: &f" + author));
        }

        Bukkit.getConsoleSender().sendMessage("");
    }

}
