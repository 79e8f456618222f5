package eu.fenvilix.mrSellChests;

import eu.fenvilix.mrSellChests.editor.FreeConfigAdapter;
import eu.fenvilix.mrSellChests.integration.AxMinionsIntegration;
import eu.fenvilix.mrSellChests.integration.SuperiorSkyblockIntegration;
import eu.fenvilix.mrSellChests.util.CheckUpdates;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Starts the plug-in: the default config, the messages, the per-chest config adapter and the
 * enable banner.
 */
public class MrSellChests extends JavaPlugin {

    private Messages messages;
    private FreeConfigAdapter freeConfigAdapter;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        messages = new Messages(this);
        freeConfigAdapter = new FreeConfigAdapter(this);
        registerIntegrations();
        new CheckUpdates().EnableMessage();
    }

    /** Reloads config.yml and the messages from disk. */
    public void reloadConfiguration() {
        reloadConfig();
        messages.loadMessages();
    }

    public Messages getMessages() {
        return messages;
    }

    public FreeConfigAdapter getFreeConfigAdapter() {
        return freeConfigAdapter;
    }

    /** The SuperiorSkyblock2 and AxMinions listeners, each only when its plug-in is present. */
    private void registerIntegrations() {
        if (Bukkit.getPluginManager().getPlugin("SuperiorSkyblock2") != null) {
            getServer().getPluginManager().registerEvents(new SuperiorSkyblockIntegration(this), this);
        }
        if (Bukkit.getPluginManager().getPlugin("AxMinions") != null) {
            getServer().getPluginManager().registerEvents(new AxMinionsIntegration(this), this);
        }
    }
}
