package eu.fenvilix.mrsellchests.mrultimatelibrary.utils;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The library's own settings, kept in plugins/MrUltimateLibrary/config.yml beside the host's
 * folder. Missing keys are written back with the defaults the library's code reads.
 */
public class MrLibConfig {

    private static File file;
    /**
     * Until init runs, getConfig returns this empty configuration.
     */
    private static FileConfiguration config = new YamlConfiguration();

    public static void init(JavaPlugin plugin) {
        // The parent of the data folder is the plugins folder: plugins/MrSellChests leads to
        // plugins/MrUltimateLibrary/config.yml.
        file = new File(plugin.getDataFolder().getParentFile(), "MrUltimateLibrary/config.yml");
        reload();
    }

    public static void reload() {
        config = YamlConfiguration.loadConfiguration(file);
        YamlConfiguration defaults = new YamlConfiguration();
        // An empty provider leaves the hologram facade's own choice in place.
        defaults.set("hologram-provider", "");
        defaults.set("update-notifier", true);
        defaults.set("error-reporting", false);
        defaults.set("analytics", false);
        defaults.set("enable-generatrereport-command", true);
        config.setDefaults(defaults);
        // Copies only the missing keys into the config, so the save below writes them and keeps
        // values already set.
        config.options().copyDefaults(true);
        try {
            config.save(file);
        } catch (IOException e) {
            // A failed save only warns; the defaults still answer reads in memory.
            MrLibConsoleSayer.MrSay_Warning("Could not save " + file.getPath() + ": " + e.getMessage());
        }
    }

    public static FileConfiguration getConfig() {
        return config;
    }
}
