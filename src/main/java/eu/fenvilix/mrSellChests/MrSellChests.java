package eu.fenvilix.mrSellChests;

import eu.fenvilix.mrSellChests.editor.FreeConfigAdapter;
import eu.fenvilix.mrSellChests.util.CheckUpdates;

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
}
