/*
 * Rewrites a plugin's existing YAML files in its data folder into the library's layout, choosing
 * per-file rewrite rules and comment text from the running plugin's name when the object is built.
 * A caller asks needsConversion, which looks for a version key, and then convertConfig, which
 * backs the file up, loads it, runs that file's rules in list order against one shared new
 * configuration, adds stored comments and saves over the original. Rules are lambdas of the nested
 * ConversionRule type, and a file with no registered rules gets a plain copy of every leaf value.
 * Exceptions thrown after the existence check are logged and turned into a false result.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.config;

import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibConsoleSayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Config converter - converts old config formats to MrLib format
 */
public class MrLibConfigConverter {
    /**
     * Source of the name that selects the rule set, and of the data folder that every file name is
     * resolved against.
     */
    private final JavaPlugin plugin;
    /**
     * File name relative to the data folder, such as config.yml, mapped to the rules run in order
     * for it; a name with no entry falls back to the leaf copy in convertConfig.
     */
    private final Map<String, List<ConversionRule>> conversionRules = new HashMap<>();
    /**
     * File name mapped to strings of the form path|comment, or _HEADER_|line for header lines;
     * convertConfig splits each at its first bar.
     */
    private final Map<String, List<String>> fileComments = new HashMap<>();

    /**
     * Both tables are filled once here from the plugin's name, so a converter built for one plugin
     * never carries another plugin's rules.
     */
    public MrLibConfigConverter(JavaPlugin plugin) {
        this.plugin = plugin;
        setupConversionRules();
        setupComments();
    }

    /**
     * Check if conversion should be skipped for this plugin and config
     */
    private boolean shouldSkipConversion(String configName) {
        String pluginName = plugin.getName();

        if (pluginName.equals("MrUltimateShop")) {
            // Names are matched exactly and case-sensitively, while a prefix such as Shops/ covers
            // every file under that folder name.
            if (configName.equals("menu.yml") || configName.equals("tracker.yml") ||
                    configName.equals("sell-gui.yml") || configName.equals("sell-all-gui.yml") ||
                    configName.equals("buy-gui.yml") || configName.startsWith("Shops/")) {
                return true;
            }
        }

        if (pluginName.equals("MrUltimateJobs")) {
            if (configName.equals("events.yml") || configName.equals("boosters.yml") ||
                    configName.equals("tournaments.yml") || configName.equals("data.yml") ||
                    configName.startsWith("Jobs/") ||
                    configName.startsWith("Menus/")) {
                return true;
            }
        }

        // Any other plugin name, including MrSellChests, converts every file it asks for.
        return false;
    }

    /**
     * Convert a config file to new format
     */
    public boolean convertConfig(String configName) {
        // A skipped file reports false, the same result as a missing file or a failed conversion,
        // so callers cannot tell these cases apart from the return value.
        if (shouldSkipConversion(configName)) {
            return false;
        }

        File oldFile = new File(plugin.getDataFolder(), configName);
        if (!oldFile.exists()) {
            return false;
        }

        try {
            File backupFolder = new File(plugin.getDataFolder(), "backupFiles");
            if (!backupFolder.exists()) {
                // The mkdirs result is ignored; if the folder is still missing, the copy below
                // throws and the conversion reports false.
                backupFolder.mkdirs();
            }

            // The timestamp has one-second resolution, so two conversions of the same file within
            // one second produce the same backup name and REPLACE_EXISTING lets the later copy
            // overwrite the earlier one.
            String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
            File backupFile = new File(backupFolder, configName + ".old-backup." + timestamp);
            // The copy happens before the file is parsed, so even a file that later fails to load
            // keeps a backup.
            Files.copy(oldFile.toPath(), backupFile.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);

            MrLibConsoleSayer.MrSay_Info("[" + plugin.getName() + "] Backed up old " + configName + " to backupFiles/" + backupFile.getName());

            // load throws on malformed YAML, so a broken file is reported as failed and left as it
            // is instead of being saved back with only what the rules add.
            YamlConfiguration oldConfig = new YamlConfiguration();
            oldConfig.load(oldFile);
            MrLibYamlConfiguration newConfig = new MrLibYamlConfiguration();

            // Rules and comments are looked up by the exact name passed in, so config.yml and a
            // path such as Shops/config.yml are separate entries.
            List<ConversionRule> rules = conversionRules.get(configName);
            if (rules != null) {
                for (ConversionRule rule : rules) {
                    rule.apply(oldConfig, newConfig);
                }
            } else {
                // Default conversion
                for (String key : oldConfig.getKeys(true)) {
                    // getKeys(true) also lists section paths; only leaves are copied, so a section
                    // with no leaves, such as a key holding {}, does not reach the new file.
                    if (!oldConfig.isConfigurationSection(key)) {
                        newConfig.set(key, oldConfig.get(key));
                    }
                }
            }

            List<String> comments = fileComments.get(configName);
            if (comments != null) {
                for (String comment : comments) {
                    // Splitting with limit 2 cuts only at the first bar, so comment text
                    // containing a bar stays whole, and an entry with no bar is skipped. For
                    // example _HEADER_|# Title becomes path _HEADER_ and text # Title.
                    String[] parts = comment.split("\\|", 2);
                    if (parts.length == 2) {
                        newConfig.addComment(parts[0], parts[1]);
                    }
                }
            }

            // The result is written over the original file rather than beside it, so the backup
            // above is the only copy of the old content.
            newConfig.save(oldFile);
            MrLibConsoleSayer.MrSay_Success("[" + plugin.getName() + "] Converted " + configName + " to new format");
            return true;

        } catch (Exception e) {
            MrLibConsoleSayer.MrSay_Error("[" + plugin.getName() + "] Failed to convert " + configName + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Check if conversion is needed
     */
    public boolean needsConversion(String configName) {
        // Unlike convertConfig, this does not consult the skip list, so it can return true for a
        // file that convertConfig will refuse.
        File configFile = new File(plugin.getDataFolder(), configName);
        if (!configFile.exists()) {
            return false;
        }

        // loadConfiguration does not throw on bad YAML; it logs and returns an empty configuration
        // with neither version key, so a broken file reports true here and then fails to load in
        // convertConfig.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);

        // The MrSellChests rules write this library key for both of their files, so files
        // converted for that plugin stop showing up here.
        if (config.contains("MrUltimateLibrary-Configs-Version")) {
            return false;
        }

        // replace removes every .yml in the name, so messages.yml gives messages-version, the key
        // that the MrUltimateShop and MrUltimateJobs message rules set.
        String versionKey = configName.replace(".yml", "") + "-version";
        return !config.contains(versionKey);
    }

    /**
     * Only the first matching name is used; a plugin with no branch, or whose setup method
     * registers nothing, converts every file with the default leaf copy.
     */
    private void setupConversionRules() {
        if (plugin.getName().equals("MrUltimateShop")) {
            setupMrUltimateShopRules();
        } else if (plugin.getName().equals("MrUltimateHoppers")) {
            setupMrUltimateHoppersRules();
        } else if (plugin.getName().equals("MrUltimateJobs")) {
            setupMrUltimateJobsRules();
        } else if (plugin.getName().equals("MrVoteTrain")) {
            setupMrVoteTrainRules();
        } else if (plugin.getName().equals("MrSellChests")) {
            setupMrSellChestsRules();
        }
    }

    /**
     * Only these two plugins get stored comments; the MrUltimateJobs message comments are written
     * by one of its rules instead.
     */
    private void setupComments() {
        if (plugin.getName().equals("MrUltimateShop")) {
            setupMrUltimateShopComments();
        } else if (plugin.getName().equals("MrSellChests")) {
            setupMrSellChestsComments();
        }
    }

    private void setupMrUltimateShopRules() {
        // ===== CONFIG.YML =====
        List<ConversionRule> rules = new ArrayList<>();

        // Add version
        rules.add((oldConfig, newConfig) -> {
            // config-version matches the key that needsConversion derives from config.yml, so a
            // converted file is not reported again.
            newConfig.set("config-version", 1);
        });

        // Convert all keys to MrUltimateShop prefix
        rules.add((oldConfig, newConfig) -> {
            // Leaves outside the listed top-level sections keep their path. For example
            // Database.Type: yml becomes MrUltimateShop.Database.Type, while a top-level debug key
            // stays debug.
            for (String key : oldConfig.getKeys(true)) {
                if (!oldConfig.isConfigurationSection(key)) {
                    Object value = oldConfig.get(key);

                    // Keep as-is if already has prefix
                    if (key.startsWith("MrUltimateShop.")) {
                        newConfig.set(key, value);
                        continue;
                    }

                    // Add prefix
                    if (key.startsWith("Database.") || key.startsWith("economy.") ||
                            key.startsWith("Logging.") || key.startsWith("World-Settings.") ||
                            key.startsWith("Features.") || key.startsWith("shop.") ||
                            key.startsWith("messages.") || key.startsWith("ChestShops.")) {
                        newConfig.set("MrUltimateShop." + key, value);
                    } else {
                        newConfig.set(key, value);
                    }
                }
            }
        });

        // Add default Database section if missing
        rules.add((oldConfig, newConfig) -> {
            // Runs after the prefix rule, so it checks the section that rule may have filled from
            // an old Database block; the defaults are written only when nothing landed there.
            if (!newConfig.contains("MrUltimateShop.Database")) {
                newConfig.set("MrUltimateShop.Database.Type", "yml");
                newConfig.set("MrUltimateShop.Database.SQLite.FileName", "ultimateshop.db");
                newConfig.set("MrUltimateShop.Database.MySQL.Host", "localhost");
                newConfig.set("MrUltimateShop.Database.MySQL.Port", 3306);
                newConfig.set("MrUltimateShop.Database.MySQL.Database", "ultimateshop");
                newConfig.set("MrUltimateShop.Database.MySQL.Username", "root");
                newConfig.set("MrUltimateShop.Database.MySQL.Password", "");
            }
        });

        // Convert economy.use-vault to new Economy section
        rules.add((oldConfig, newConfig) -> {
            // Reads from the new config because the prefix rule has already moved
            // economy.use-vault to this path; with no use-vault key, currency-symbol and
            // number-format stay under the lower-case economy section untouched.
            if (newConfig.contains("MrUltimateShop.economy.use-vault")) {
                // true, $ and #,##0.00 are passed as fallbacks for the three old values.
                boolean useVault = newConfig.getBoolean("MrUltimateShop.economy.use-vault", true);
                String symbol = newConfig.getString("MrUltimateShop.economy.currency-symbol", "$");
                String format = newConfig.getString("MrUltimateShop.economy.number-format", "#,##0.00");

                // Remove old keys
                newConfig.set("MrUltimateShop.economy.use-vault", null);
                newConfig.set("MrUltimateShop.economy.currency-symbol", null);
                newConfig.set("MrUltimateShop.economy.number-format", null);

                // Add new structure
                newConfig.set("MrUltimateShop.Economy.Vault.Enabled", useVault);
                newConfig.set("MrUltimateShop.Economy.Vault.Symbol", symbol);
                newConfig.set("MrUltimateShop.Economy.Vault.Number-Format", format);
                // The MrVoteTrain currency entries get fixed values here, with Enabled false,
                // whatever the old file held.
                newConfig.set("MrUltimateShop.Economy.MrVoteTrain.Enabled", false);
                newConfig.set("MrUltimateShop.Economy.MrVoteTrain.Symbol", " VB");
                newConfig.set("MrUltimateShop.Economy.MrVoteTrain.Number-Format", "#,##0");
            }
        });

        conversionRules.put("config.yml", rules);

        // ===== MESSAGES.YML =====
        List<ConversionRule> messagesRules = new ArrayList<>();

        // Add version
        messagesRules.add((oldConfig, newConfig) -> {
            newConfig.set("messages-version", 1);
        });

        // Convert all messages
        messagesRules.add((oldConfig, newConfig) -> {
            // Only the listed category prefixes are flattened: the first segment is dropped and
            // the remaining dots become dashes. For example sell.success.single with value You
            // sold it becomes MrUltimateShop.success-single holding (!message!)You sold it.
            for (String key : oldConfig.getKeys(true)) {
                if (!oldConfig.isConfigurationSection(key)) {
                    Object value = oldConfig.get(key);

                    // Keep as-is if already has MrUltimateShop prefix
                    if (key.startsWith("MrUltimateShop.")) {
                        newConfig.set(key, value);
                        continue;
                    }

                    // Convert categories to MrUltimateShop prefix
                    if (key.startsWith("general.") || key.startsWith("shop.") ||
                            key.startsWith("sell.") || key.startsWith("sell-gui.") ||
                            key.startsWith("buysell.") || key.startsWith("errors.") ||
                            key.startsWith("commands.") || key.startsWith("Chest-Shop.")) {

                        // Drop the category, then convert dots to dashes
                        String messageKey = key.substring(key.indexOf(".") + 1);
                        // A message list (a multi-line message) is moved as it is, untagged.
                        if (value instanceof List) {
                            newConfig.set("MrUltimateShop." + messageKey.replace(".", "-"), value);
                            continue;
                        }
                        // Other non-string leaves are turned into their toString() form here.
                        String messageText = value.toString();

                        // Add tag if missing
                        if (!messageText.contains("(!message!)") && !messageText.contains("(!NOPREFIX!)")) {
                            // The tag test looks anywhere in the text, so a value with
                            // (!NOPREFIX!) in its middle gets no leading tag; a number such as 5
                            // becomes (!message!)5.
                            messageText = "(!message!)" + messageText;
                        }

                        // Two categories holding the same remainder, such as general.reload and
                        // commands.reload, map to the same new path, and whichever is written
                        // later replaces the other.
                        newConfig.set("MrUltimateShop." + messageKey.replace(".", "-"), messageText);
                    } else {
                        newConfig.set(key, value);
                    }
                }
            }
        });

        conversionRules.put("messages.yml", messagesRules);
    }

    private void setupMrUltimateShopComments() {
    }

    private void setupMrUltimateHoppersRules() {
    }

    private void setupMrUltimateJobsRules() {
        // ===== MESSAGES.YML =====
        List<ConversionRule> messageRules = new ArrayList<>();

        // Add version
        messageRules.add((oldConfig, newConfig) -> {
            newConfig.set("messages-version", 1);
        });

        // Convert messages intelligently
        messageRules.add((oldConfig, newConfig) -> {
            // Logged once per conversion of the file, because the rule runs once.
            MrLibConsoleSayer.MrSay_Info("Converting messages.yml for MrUltimateJobs...");

            // Only string leaves are read, so list, number and boolean values in the old
            // messages.yml do not reach the new file; blank strings are dropped too.
            for (String key : oldConfig.getKeys(true)) {
                if (oldConfig.isString(key)) {
                    String messageText = oldConfig.getString(key);

                    if (messageText == null || messageText.trim().isEmpty()) {
                        continue;
                    }

                    // STEP 1: Remove {prefix}
                    messageText = messageText.replace("{prefix}", "");

                    // STEP 2: Check existing tags
                    boolean hasNoPrefix = messageText.contains("(!NOPREFIX!)");
                    // Tag checks run on the text after {prefix} is removed, and that removal keeps
                    // the surrounding spaces, so {prefix} &aJoined ends as (!message!) &aJoined
                    // after step 4.
                    boolean hasMessageTag = messageText.contains("(!message!)");
                    boolean hasTitleTag = messageText.contains("(!title!)");
                    boolean hasActionbarTag = messageText.contains("(!actionbar!)");
                    boolean hasSubtitleTag = messageText.contains("(!subtitle!)");
                    // Key tests are substring matches on the lower-cased full path, so any key
                    // with name anywhere in it, such as job-name or a nested displayname, counts
                    // as a GUI key.
                    boolean isActionbarKey = key.toLowerCase().contains("actionbar");

                    // GUI keys
                    boolean isGuiKey = key.toLowerCase().contains("name") ||
                            key.toLowerCase().contains("active") ||
                            key.toLowerCase().contains("inactive") ||
                            key.toLowerCase().contains("display-name") ||
                            key.toLowerCase().contains("material") ||
                            key.toLowerCase().contains("custom-model-data") ||
                            key.toLowerCase().contains("glowing") ||
                            key.toLowerCase().contains("description") ||
                            key.toLowerCase().contains("lore");

                    // STEP 3: Remove tags for ActionBar/GUI
                    if (hasTitleTag || hasActionbarTag || hasSubtitleTag || isActionbarKey || isGuiKey) {
                        // The pattern drops every (!...!) token whose inside has no exclamation
                        // mark, including sound and close tags, so a GUI or title line keeps only
                        // its plain text. For example (!title!)&6Level up becomes &6Level up.
                        messageText = messageText.replaceAll("\\(![^!]*!\\)", "");
                    }
                    // STEP 4: Add (!message!) if missing
                    else if (!hasMessageTag && !hasNoPrefix && !hasTitleTag && !hasActionbarTag && !hasSubtitleTag) {
                        // Reached only when no tag removal happened, so the title, actionbar and
                        // subtitle flags are already false here; the effective test is that
                        // neither (!message!) nor (!NOPREFIX!) is present.
                        messageText = "(!message!)" + messageText;
                    }

                    // STEP 5: Add MrUltimateJobs prefix and save
                    newConfig.set("MrUltimateJobs." + key, messageText);
                }
            }
        });

        // Add comments
        messageRules.add((oldConfig, newConfig) -> {
            // Entries use the same path|text form as the stored comment table, with _HEADER_ for
            // header lines, but they go straight to setComments on the new config rather than
            // through the split loop in convertConfig.
            List<String> messageComments = new ArrayList<>();
            messageComments.add("_HEADER_|# MrUltimateJobs Messages Configuration");
            messageComments.add("_HEADER_|# Use & for color codes");
            messageComments.add("_HEADER_|# Available placeholders: [PlayerName], [Level], [XP], [Money], [Job], [EventName], [TournamentName]");
            messageComments.add("_HEADER_|# ========================================");
            messageComments.add("_HEADER_|# Available tags:");
            messageComments.add("_HEADER_|#     (!message!) (!title!) (!subtitle!) (!actionbar!)");
            messageComments.add("_HEADER_|#     (!sound:SOUND!) (!close!) (!NOPREFIX!)");
            messageComments.add("_HEADER_|# ========================================");
            messageComments.add("messages-version|# Do not change this! Used for automatic config updates");

            newConfig.setComments("", messageComments);
        });

        conversionRules.put("messages.yml", messageRules);
    }

    private void setupMrVoteTrainRules() {
    }

    private void setupMrSellChestsRules() {
        // ===== CONFIG.YML =====
        List<ConversionRule> rules = new ArrayList<>();

        // Add version
        rules.add((oldConfig, newConfig) -> {
            // A string version under the library key, which needsConversion checks before any
            // per-file key.
            newConfig.set("MrUltimateLibrary-Configs-Version", "1.0.0");
        });

        // Convert all keys to MrSellChests prefix (if they don't already have it)
        rules.add((oldConfig, newConfig) -> {
            for (String key : oldConfig.getKeys(true)) {
                if (!oldConfig.isConfigurationSection(key)) {
                    Object value = oldConfig.get(key);

                    // Skip version key
                    if (key.equalsIgnoreCase("config-version")) {
                        continue;
                    }

                    // Keep as-is if already has MrSellChests prefix
                    if (key.startsWith("MrSellChests.")) {
                        newConfig.set(key, value);
                        continue;
                    }

                    // Move SellChests section and known sections under MrSellChests prefix
                    if (key.startsWith("SellChests.")) {
                        newConfig.set("MrSellChests." + key, value);
                    } else if (key.startsWith("Database.") || key.startsWith("Holograms.") ||
                            key.startsWith("Economy.") || key.startsWith("SettingsMenu.") ||
                            key.startsWith("OfflineSell") || key.startsWith("SellPrices.") ||
                            key.startsWith("Sell-Message.")) {
                        // OfflineSell is matched without a trailing dot because it is a plain
                        // leaf, so OfflineSell: true becomes MrSellChests.OfflineSell; any other
                        // key starting with those letters moves too.
                        newConfig.set("MrSellChests." + key, value);
                    } else {
                        // Anything else keeps its path, so unknown top-level settings stay at the
                        // root.
                        newConfig.set(key, value);
                    }
                }
            }
        });

        conversionRules.put("config.yml", rules);

        // ===== MESSAGES.YML =====
        List<ConversionRule> msgRules = new ArrayList<>();

        // Add version
        msgRules.add((oldConfig, newConfig) -> {
            // Setting the library key marks the file as converted for needsConversion; the loop
            // below is otherwise the same leaf copy used when a file has no rules.
            newConfig.set("MrUltimateLibrary-Configs-Version", "1.0.0");

            // Copy all existing messages
            for (String key : oldConfig.getKeys(true)) {
                if (!oldConfig.isConfigurationSection(key)) {
                    newConfig.set(key, oldConfig.get(key));
                }
            }
        });

        conversionRules.put("messages.yml", msgRules);
    }

    private void setupMrSellChestsComments() {
        // These lines are given to the scratch config and also stored separately as header entries
        // at the end of this method.
        List<String> header = new ArrayList<>();
        header.add("# ========================================");
        header.add("#     MrSellChests Configuration");
        header.add("#     ");
        header.add("#     All configuration options are described");
        header.add("#     with comments to help you understand");
        header.add("#     what each setting does.");
        header.add("# ========================================");

        // A throwaway config used only to collect addComment entries through its getComments map;
        // it is never saved.
        MrLibYamlConfiguration config = new MrLibYamlConfiguration();
        config.setHeaderComments(header);

        // Database section
        config.addComment("MrSellChests.Database", "# Database configuration - stores sell chest data\n# Types: yml (default), sqlite, mysql");
        config.addComment("MrSellChests.Database.Type", "# Storage type\n# yml - stores data in data.yml and boosters.yml files (default, no setup required)\n# sqlite - stores data in a local database file (good for medium servers)\n# mysql - stores data in a MySQL database (best for large servers or networks)");

        // SQLite settings
        config.addComment("MrSellChests.Database.SQLite", "# SQLite settings (only used if Type: sqlite)");
        config.addComment("MrSellChests.Database.SQLite.FileName", "# Database file name");

        // MySQL settings
        config.addComment("MrSellChests.Database.MySQL", "# MySQL settings (only used if Type: mysql)");
        config.addComment("MrSellChests.Database.MySQL.Host", "# MySQL server host");
        config.addComment("MrSellChests.Database.MySQL.Port", "# MySQL server port (default: 3306)");
        config.addComment("MrSellChests.Database.MySQL.Database", "# MySQL database name");
        config.addComment("MrSellChests.Database.MySQL.Username", "# MySQL username");
        config.addComment("MrSellChests.Database.MySQL.Password", "# MySQL password");

        // Offline sell
        config.addComment("MrSellChests.OfflineSell", "# Offline selling\n# If true, sell chests continue selling while the player is offline\n# If false, sell chests only work when the player is online");

        // Holograms
        config.addComment("MrSellChests.Holograms", "# Hologram settings - displays information above sell chests");
        config.addComment("MrSellChests.Holograms.Enabled", "# Enable or disable holograms");
        config.addComment("MrSellChests.Holograms.Provider", "# Hologram provider\n# MrUltimateLibrary - native holograms, no plugin required (recommended)");
        config.addComment("MrSellChests.Holograms.UpdateInterval", "# How often to update hologram text (in ticks, 20 ticks = 1 second)\n# Lower values = more frequent updates but more server resources");

        // Sell prices
        config.addComment("MrSellChests.SellPrices", "# Sell prices configuration");
        config.addComment("MrSellChests.SellPrices.Provider", "# Price provider\n# FILE - uses sell-prices.yml file (included with plugin)\n# SHOPGUI+ - uses prices from ShopGUIPlus plugin\n# EconomyShopGUI - uses prices from EconomyShopGUI plugin\n# MrUltimateShop - uses prices from MrUltimateShop plugin\n# ExcellentShop - uses prices from ExcellentShop plugin");

        // Economy
        config.addComment("MrSellChests.Economy", "# Economy settings");
        config.addComment("MrSellChests.Economy.Enabled", "# Enable economy integration");
        config.addComment("MrSellChests.Economy.Provider", "# Economy provider (currently only Vault is supported)");

        // Sell message
        config.addComment("MrSellChests.Sell-Message", "# Sell message settings\n# Sends a message to players about their earnings");
        config.addComment("MrSellChests.Sell-Message.Enabled", "# Enable periodic sell messages");
        config.addComment("MrSellChests.Sell-Message.Interval", "# How often to send messages (in minutes)\n# Example: 1 = every 1 minute, 5 = every 5 minutes");
        config.addComment("MrSellChests.Sell-Message.Message", "# Message format (prefix is not used for this message)\n# Placeholders:\n# [MoneyEarned] - amount of money earned\n# [Interval] - time interval in minutes");

        // SellChests
        config.addComment("MrSellChests.SellChests", "# Sell chest types configuration\n# You can create multiple types of sell chests with different settings\n# Players can have custom chest types here");

        // Settings menu
        config.addComment("MrSellChests.SettingsMenu", "# Menu title");
        config.addComment("MrSellChests.SettingsMenu.titleforsellinv", "# Sell inventory title");
        config.addComment("MrSellChests.SettingsMenu.size", "# Menu size (must be multiple of 9)");
        config.addComment("MrSellChests.SettingsMenu.Filters", "# Decorative items (filters)");
        config.addComment("MrSellChests.SettingsMenu.Filters.1", "# First decoration pattern");
        config.addComment("MrSellChests.SettingsMenu.Filters.1.slot", "# Slots where this item appears (comma-separated)");
        config.addComment("MrSellChests.SettingsMenu.Filters.2", "# Second decoration pattern");

        // Items
        config.addComment("MrSellChests.SettingsMenu.items", "# Functional items in the menu");
        config.addComment("MrSellChests.SettingsMenu.items.sell_inventory", "# Sell inventory button");
        config.addComment("MrSellChests.SettingsMenu.items.statistics", "# Statistics display");
        config.addComment("MrSellChests.SettingsMenu.items.toggle_hologram", "# Toggle hologram button");
        config.addComment("MrSellChests.SettingsMenu.items.trasher", "# Item trasher mode button\n# Controls what happens to non-sellable items");
        config.addComment("MrSellChests.SettingsMenu.items.trasher.Items.REMOVE", "# Remove mode - deletes non-sellable items");
        config.addComment("MrSellChests.SettingsMenu.items.trasher.Items.KEEP", "# Keep mode - keeps non-sellable items in inventory");
        config.addComment("MrSellChests.SettingsMenu.items.trasher.Items.TRANSFER", "# Transfer mode - moves non-sellable items to linked chests");
        config.addComment("MrSellChests.SettingsMenu.items.trasher.Items.TRANSFER.Link_Item", "# Link chest button (only visible in TRANSFER mode)");
        config.addComment("MrSellChests.SettingsMenu.items.chunk_collector", "# Chunk collector toggle\n# Automatically collects items from the chunk");
        config.addComment("MrSellChests.SettingsMenu.items.invite_players", "# Invite Players button (only visible to owners)");
        config.addComment("MrSellChests.SettingsMenu.items.charge_chest", "# Charge chest button (only for CHARGING type)");

        // Store comments
        for (Map.Entry<String, String> entry : config.getComments().entrySet()) {
            // Each entry is flattened to path|text for convertConfig to split; comment texts keep
            // their embedded newlines, so a multi-line comment stays one entry.
            addFileComment("config.yml", entry.getKey() + "|" + entry.getValue());
        }

        for (String h : header) {
            // Header lines are stored after all keyed comments and reach addComment with _HEADER_
            // as the path.
            addFileComment("config.yml", "_HEADER_|" + h);
        }
    }

    /**
     * Rules for one file share a single new config and run in list order, so a later rule sees,
     * and may overwrite, what earlier ones wrote; the shown rules only read the old config.
     */
    @FunctionalInterface
    public interface ConversionRule {
        void apply(YamlConfiguration oldConfig, MrLibYamlConfiguration newConfig);
    }

    private void addFileComment(String file, String comment) {
        // computeIfAbsent creates a file's list on first use; entries keep insertion order and
        // duplicates are kept, so adding the same comment twice applies it twice.
        fileComments.computeIfAbsent(file, k -> new ArrayList<>()).add(comment);
    }
}
