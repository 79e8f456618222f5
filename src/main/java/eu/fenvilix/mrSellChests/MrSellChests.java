package eu.fenvilix.mrSellChests;

import eu.fenvilix.mrSellChests.compat.ChatCompat;
import eu.fenvilix.mrSellChests.editor.EditorCommands;
import eu.fenvilix.mrSellChests.editor.EditorManager;
import eu.fenvilix.mrSellChests.editor.FreeConfigAdapter;
import eu.fenvilix.mrSellChests.integration.AxMinionsIntegration;
import eu.fenvilix.mrSellChests.integration.SuperiorSkyblockIntegration;
import eu.fenvilix.mrSellChests.util.CheckUpdates;
import eu.fenvilix.mrsellchests.mrultimatelibrary.MrLibRegisterPlugin;
import eu.fenvilix.mrsellchests.mrultimatelibrary.MrUltimateLibrary;
import eu.fenvilix.mrsellchests.mrultimatelibrary.gui.MrLibItemBuilder;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Starts the plug-in: the default config, the messages, the per-chest config adapter, the bundled
 * library, the sell chests, the editor and the enable banner.
 */
public class MrSellChests extends JavaPlugin {

    /**
     * Set in onEnable before anything can send text; getMessage and sendMessage throw a
     * NullPointerException if they are called before that.
     */
    private Messages messages;
    private FreeConfigAdapter freeConfigAdapter;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists, so reloadConfiguration below always
        // has a file to read.
        saveDefaultConfig();
        // Both must exist before startSellChests, because reloadConfiguration calls
        // messages.loadMessages and getSellChestItem asks the adapter for chest sections.
        messages = new Messages(this);
        freeConfigAdapter = new FreeConfigAdapter(this);
        // The library is initialised, told about this plug-in and started in that order, before
        // any sell chest or editor code runs.
        MrUltimateLibrary.init(this);
        MrLibRegisterPlugin.register(this);
        MrUltimateLibrary.start();
        startSellChests();
        startEditor();
        registerIntegrations();
        new CheckUpdates().EnableMessage();
    }

    @Override
    public void onDisable() {
        // Only the library needs stopping here; the sell and hologram timers are Bukkit tasks, and
        // Bukkit cancels those when the plug-in is disabled.
        MrUltimateLibrary.stop();
    }

    /**
     * Reloads config.yml, puts MrSellChests.<key> of every sellchests/*.yml under
     * MrSellChests.SellChests.<key> and sell-prices.yml under MrSellChests.Sell-Prices, and
     * reloads the messages.
     */
    public void reloadConfiguration() {
        // Read into a fresh configuration, then copied into the live one: the editor's open screens
        // hold its sections.
        YamlConfiguration fresh = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
        // listFiles returns null when the folder is missing or unreadable, hence the empty array
        // on the next line.
        File[] files = new File(getDataFolder(), "sellchests").listFiles((dir, name) -> name.endsWith(".yml"));
        for (File file : files == null ? new File[0] : files) {
            // A file without a top-level MrSellChests section adds nothing.
            ConfigurationSection types = YamlConfiguration.loadConfiguration(file).getConfigurationSection("MrSellChests");
            if (types == null) continue;
            // getKeys(true) lists paths at every depth, but only leaves are copied, so files that
            // share a type merge key by key; for example MrSellChests.example_time.Chest.Interval
            // lands at MrSellChests.SellChests.example_time.Chest.Interval. On a clash the last
            // file read wins, and listFiles gives no fixed order.
            for (String path : types.getKeys(true)) {
                if (!types.isConfigurationSection(path)) fresh.set("MrSellChests.SellChests." + path, types.get(path));
            }
        }
        // Prices are copied one level deep: MrSellChests.Sell-Prices.WHEAT keeps the same path in
        // the live config.
        ConfigurationSection prices = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "sell-prices.yml"))
                .getConfigurationSection("MrSellChests.Sell-Prices");
        if (prices != null) {
            for (String material : prices.getKeys(false)) {
                fresh.set("MrSellChests.Sell-Prices." + material, prices.get(material));
            }
        }
        // First pass: any live path that the fresh config lacks is removed, so deleted types and
        // prices go.
        for (String path : getConfig().getKeys(true))
            if (!fresh.contains(path)) getConfig().set(path, null);
        // Second pass: only leaf values are set, so the section objects that already exist are
        // kept and updated rather than replaced.
        for (String path : fresh.getKeys(true))
            if (!fresh.isConfigurationSection(path)) getConfig().set(path, fresh.get(path));
        // Runs last and also on start-up, which is why messages must already be constructed.
        messages.loadMessages();
    }

    public FreeConfigAdapter getFreeConfigAdapter() {
        return freeConfigAdapter;
    }

    // ── Sell chests: types, placed chests, selling, holograms and /msc ──────────

    /** The item's persistent data key holding the chest type of a sell chest item. */
    static final String SELL_CHEST_TYPE_KEY = "sellchest-type";

    /**
     * All three are null until startSellChests runs, and so are their getters.
     */
    private DatabaseManager databaseManager;
    private SellChestManager sellChestManager;
    private SellChestListener sellChestListener;

    private void startSellChests() {
        // The prices and the two example chest types are written on first start only.
        if (!new File(getDataFolder(), "sell-prices.yml").exists()) saveResource("sell-prices.yml", false);
        // The examples come back only when the whole sellchests folder is missing; deleting a
        // single example file does not restore it.
        if (!new File(getDataFolder(), "sellchests").exists()) {
            saveResource("sellchests/example_time.yml", false);
            saveResource("sellchests/example_charging.yml", false);
        }
        // Types and prices must be in the live config before the manager's sell timer and the
        // hologram timer start reading them.
        reloadConfiguration();
        databaseManager = new DatabaseManager(this);
        sellChestManager = new SellChestManager(this);
        sellChestListener = new SellChestListener(this);
        getServer().getPluginManager().registerEvents(sellChestListener, this);
        // The listener gets chat input through ChatCompat, so currency prompts reach
        // processChatInput.
        ChatCompat.register(this, sellChestListener::processChatInput);
        sellChestManager.start();
        // The hologram timer is started after the sell timer, once every manager exists.
        sellChestListener.restartHologramUpdateTask();
    }

    /** Writes MrSellChests.Sell-Prices back to sell-prices.yml, replacing what the file held. */
    public void saveSellPrices() {
        // Built from an empty configuration, so the file ends up holding only the current prices.
        YamlConfiguration prices = new YamlConfiguration();
        ConfigurationSection section = getConfig().getConfigurationSection("MrSellChests.Sell-Prices");
        // With no price section, the file is still written but holds no prices.
        if (section != null) {
            for (String material : section.getKeys(false)) {
                prices.set("MrSellChests.Sell-Prices." + material, section.get(material));
            }
        }
        try {
            prices.save(new File(getDataFolder(), "sell-prices.yml"));
        } catch (IOException e) {
            // A failed write is only logged; the live config keeps the prices in memory.
            getLogger().severe("Could not save sell-prices.yml: " + e.getMessage());
        }
    }

    /** The chest type's item, marked with its type; null for an unknown type. */
    public ItemStack getSellChestItem(String type) {
        ConfigurationSection config = freeConfigAdapter.getChestSection(type);
        // An unknown type gives null, which giveCommand and SellChestListener.onBreak both check.
        if (config == null) return null;
        // Falls back from Item.Material to Chest.Material to CHEST; a name that matchMaterial
        // cannot resolve also yields CHEST on the next line.
        Material material = Material.matchMaterial(config.getString("Item.Material", config.getString("Chest.Material", "CHEST")));
        ItemStack item = new MrLibItemBuilder(material != null ? material : Material.CHEST)
                .setName(config.getString("Item.Name", "&b" + type)).setLore(config.getStringList("Item.Lore")).build();
        ItemMeta meta = item.getItemMeta();
        // This tag is what SellChestListener.onPlace reads to record a sell chest; an item without
        // it places as an ordinary block.
        meta.getPersistentDataContainer().set(new NamespacedKey(this, SELL_CHEST_TYPE_KEY), PersistentDataType.STRING, type);
        item.setItemMeta(meta);
        return item;
    }

    /** /msc: each subcommand by its first word. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Lower-cased, so GIVE matches too; with no arguments the empty string falls to the
        // unknown-subcommand message.
        switch (args.length > 0 ? args[0].toLowerCase() : "") {
            case "give":
                giveCommand(sender, args);
                break;
            case "editor":
                // EditorCommands holds only the plug-in reference, so a fresh one per command
                // loses nothing.
                new EditorCommands(this).editor(sender);
                break;
            case "boost":
                new EditorCommands(this).boostGive(sender, args);
                break;
            default:
                sendMessage(sender, getMessage("unknown_subcommand"));
        }
        // Always true, so Bukkit never prints the usage text from plugin.yml; every error is
        // reported through messages instead.
        return true;
    }

    /** /msc give <player> <chest> <amount> */
    private void giveCommand(CommandSender sender, String[] args) {
        // Permission is checked before the arguments, so users without it never see the usage
        // text.
        if (!sender.hasPermission("mrsellchests.admin")) {
            sendMessage(sender, getMessage("no_permission"));
            return;
        }
        // Counts "give" itself: give, player, chest type, amount.
        if (args.length != 4) {
            sendMessage(sender, getMessage("give_usage"));
            return;
        }
        // Matches online players by exact name only.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sendMessage(sender, getMessage("give_player_not_found"));
            return;
        }
        ItemStack item = getSellChestItem(args[2]);
        if (item == null) {
            sendMessage(sender, getMessage("give_chest_type_not_found"));
            return;
        }
        int amount;
        // A non-number becomes 0, so "abc" and "-3" both end in the invalid-amount message.
        try {
            amount = Integer.parseInt(args[3]);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount < 1) {
            sendMessage(sender, getMessage("give_invalid_amount"));
            return;
        }
        item.setAmount(amount);
        target.getInventory().addItem(item);
        // The type is echoed as typed, not as stored.
        sendMessage(sender, getMessage("give_success").replace("{amount}", String.valueOf(amount))
                .replace("{chest}", args[2]).replace("{player}", target.getName()));
    }

    /** Sends a text from messages.yml (see getMessage) after the prefix. */
    public void sendMessage(CommandSender receiver, String message) {
        // The prefix is itself a message, joined to the text with one space.
        receiver.sendMessage(getMessage("prefix") + " " + message);
    }

    public String getMessage(String key) {
        return messages.getString(key);
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public SellChestManager getSellChestManager() {
        return sellChestManager;
    }

    public SellChestListener getSellChestListener() {
        return sellChestListener;
    }

    /** The SuperiorSkyblock2 and AxMinions listeners, each only when its plug-in is present. */
    private void registerIntegrations() {
        // Each integration's listener is created and registered only when a plug-in by that name
        // is loaded.
        if (Bukkit.getPluginManager().getPlugin("SuperiorSkyblock2") != null) {
            getServer().getPluginManager().registerEvents(new SuperiorSkyblockIntegration(this), this);
        }
        if (Bukkit.getPluginManager().getPlugin("AxMinions") != null) {
            getServer().getPluginManager().registerEvents(new AxMinionsIntegration(this), this);
        }
    }

    // ── The editor: /msc editor, /msc boost give and the chat answers to its prompts ──

    private EditorManager editorManager;
    private FileConfiguration inviteMenuConfig;

    private void startEditor() {
        // Each file is written only when it is missing, one by one, unlike the sellchests folder.
        for (String name : new String[] { "boosters.yml", "menu.yml" }) {
            if (!new File(getDataFolder(), name).exists()) saveResource(name, false);
        }
        // menu.yml is read once here; reloadConfiguration does not read it again.
        inviteMenuConfig = YamlConfiguration.loadConfiguration(getInviteMenuFile());
        editorManager = new EditorManager(this);
        // Registered after the sell chest listener's handler, so chat input is offered to both.
        ChatCompat.register(this, editorManager::processChatInput);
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
