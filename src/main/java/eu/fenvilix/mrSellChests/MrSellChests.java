package eu.fenvilix.mrSellChests;

import eu.fenvilix.mrSellChests.compat.ChatCompat;
import eu.fenvilix.mrSellChests.editor.EditorManager;
import eu.fenvilix.mrSellChests.editor.FreeConfigAdapter;
import eu.fenvilix.mrSellChests.util.CheckUpdates;
import eu.fenvilix.mrsellchests.mrultimatelibrary.MrLibRegisterPlugin;
import eu.fenvilix.mrsellchests.mrultimatelibrary.MrUltimateLibrary;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Starts the plug-in: the default config, the messages, the per-chest config adapter, the bundled
 * library and the enable banner.
 */
public class MrSellChests extends JavaPlugin {

    private Messages messages;
    private FreeConfigAdapter freeConfigAdapter;
    private EditorManager editorManager;
    private FileConfiguration inviteMenuConfig;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        messages = new Messages(this);
        freeConfigAdapter = new FreeConfigAdapter(this);
        MrUltimateLibrary.init(this);
        MrLibRegisterPlugin.register(this);
        MrUltimateLibrary.start();

        // The editor: boosters.yml and menu.yml, the screens and the chat answers to its prompts.
        for (String name : new String[] { "boosters.yml", "menu.yml" }) {
            if (!new File(getDataFolder(), name).exists())
                saveResource(name, false);
        }
        inviteMenuConfig = YamlConfiguration.loadConfiguration(getInviteMenuFile());
        editorManager = new EditorManager(this);
        ChatCompat.register(this, editorManager::processChatInput);

        new CheckUpdates().EnableMessage();
    }

    @Override
    public void onDisable() {
        MrUltimateLibrary.stop();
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

    public EditorManager getEditorManager() {
        return editorManager;
    }

    /** The texts Messages sends, as loaded from messages.yml. */
    public FileConfiguration getMessagesConfig() {
        return messages.getMessages();
    }

    public File getMessagesFile() {
        return new File(getDataFolder(), "messages.yml");
    }

    public FileConfiguration getInviteMenuConfig() {
        return inviteMenuConfig;
    }

    public File getInviteMenuFile() {
        return new File(getDataFolder(), "menu.yml");
    }
}
