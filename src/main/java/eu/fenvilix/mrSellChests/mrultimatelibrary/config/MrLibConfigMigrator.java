/*
 * Runs numbered, plugin-specific upgrade steps on config.yml and messages.yml in the plugin's data
 * folder. The constructor registers, by exact plugin name, a target version per file type and step
 * lists keyed by type and version, such as config_v2. checkAndMigrate reads the stored version of
 * each existing file and calls migrateConfig. migrateConfig loads the file strictly, runs the
 * steps for each version above the stored one up to the target, in order, and saves. The steps
 * themselves write the new version key; migrateConfig does not.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.config;

import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibConsoleSayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class MrLibConfigMigrator {
    private final JavaPlugin plugin;
    /**
     * Holds the target version for each type, "config" or "messages". A type with no entry counts
     * as 1 in checkAndMigrate, so for other plugin names nothing migrates unless a file stores a
     * version below 1.
     */
    private final Map<String, Integer> configVersions = new HashMap<>();
    /**
     * Keyed by type plus "_v" plus the version that the list of steps brings the file to.
     */
    private final Map<String, List<MigrationStep>> migrations = new HashMap<>();

    public MrLibConfigMigrator(JavaPlugin plugin) {
        this.plugin = plugin;
        // setupMigrations reads the plugin name, so the plugin field must be assigned first. Both
        // maps are filled only here.
        setupMigrations();
    }

    /**
     * Returns without touching the file when currentVersion is not below targetVersion, or when
     * the file is missing. Any configType other than "config" maps to messages.yml.
     */
    public void migrateConfig(String configType, int currentVersion, int targetVersion) {
        if (currentVersion >= targetVersion) {
            return; // No migration needed
        }

        String fileName = configType.equals("config") ? "config.yml" : "messages.yml";
        File configFile = new File(plugin.getDataFolder(), fileName);
        if (!configFile.exists()) {
            return;
        }

        MrLibConsoleSayer.MrSay_Info("[" + plugin.getName() + "] Migrating " + fileName + " from v" + currentVersion + " to v" + targetVersion);

        try {
            // load throws on a file it cannot read, so such a file is never saved over with an
            // empty configuration.
            FileConfiguration config = new YamlConfiguration();
            config.load(configFile);

            // Apply migrations step by step
            for (int version = currentVersion + 1; version <= targetVersion; version++) {
                // For example, with current 1 and target 2 the loop runs once with version 2 and
                // looks up "config_v2". A version with no registered list is passed over.
                List<MigrationStep> steps = migrations.get(configType + "_v" + version);
                if (steps != null) {
                    for (MigrationStep step : steps) {
                        // Steps change the configuration in memory only; nothing reaches disk
                        // until the save below.
                        step.apply(config);
                    }
                }
            }

            // The file is saved even if no steps ran. Only read and write failures are caught here,
            // so an exception thrown by a step reaches the caller.
            config.save(configFile);
            MrLibConsoleSayer.MrSay_Success("[" + plugin.getName() + "] Successfully migrated " + fileName + " to v" + targetVersion);

        } catch (IOException | InvalidConfigurationException e) {
            MrLibConsoleSayer.MrSay_Error("[" + plugin.getName() + "] Failed to migrate " + fileName + ": " + e.getMessage());
        }
    }

    /**
     * Each file is read twice: leniently here to get its version, and strictly in migrateConfig. A
     * file that fails to parse reads as version 1 here, then fails the strict load, and that
     * failure is logged.
     */
    public void checkAndMigrate() {
        // Check config.yml
        File configFile = new File(plugin.getDataFolder(), "config.yml");
        if (configFile.exists()) {
            FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
            // A missing version key counts as 1, so such a file receives the version 2 steps.
            int currentVersion = config.getInt("config-version", 1);
            int targetVersion = configVersions.getOrDefault("config", 1);
            migrateConfig("config", currentVersion, targetVersion);
        }

        // Check messages.yml
        File messagesFile = new File(plugin.getDataFolder(), "messages.yml");
        if (messagesFile.exists()) {
            FileConfiguration messages = YamlConfiguration.loadConfiguration(messagesFile);
            int currentVersion = messages.getInt("messages-version", 1);
            int targetVersion = configVersions.getOrDefault("messages", 1);
            migrateConfig("messages", currentVersion, targetVersion);
        }
    }

    // Plugin-specific migrations

    private void setupMigrations() {
        // MrSellChests migrations
        if (plugin.getName().equals("MrSellChests")) {
            // The three names differ, so at most one setup branch runs.
            setupMrSellChestsMigrations();
        }

        // MrUltimateFishing migrations
        if (plugin.getName().equals("MrUltimateFishing")) {
            setupMrUltimateFishingMigrations();
        }

        // MrUltimateShop migrations
        if (plugin.getName().equals("MrUltimateShop")) {
            setupMrUltimateShopMigrations();
        }
    }

    private void setupMrSellChestsMigrations() {
        // Set target versions
        configVersions.put("config", 2);
        configVersions.put("messages", 2);

        // Config v1 to v2 migration
        List<MigrationStep> configV2 = new ArrayList<>();
        // The whole section is checked at once, so if MrSellChests.Database exists at all, none of
        // these defaults are added, even ones it lacks. The step also writes config-version 2,
        // which keeps later runs from applying it again.
        configV2.add(config -> {
            // Add database configuration if missing
            if (!config.contains("MrSellChests.Database")) {
                config.set("MrSellChests.Database.Type", "yml");
                config.set("MrSellChests.Database.Host", "localhost");
                config.set("MrSellChests.Database.Port", 3306);
                config.set("MrSellChests.Database.Database", "minecraft");
                config.set("MrSellChests.Database.Username", "root");
                config.set("MrSellChests.Database.Password", "password");
            }

            // Update version
            config.set("config-version", 2);
        });
        migrations.put("config_v2", configV2);

        // Messages v1 to v2 migration
        List<MigrationStep> messagesV2 = new ArrayList<>();
        // Each message is added only when absent, so texts the user has edited are kept. The step
        // then writes messages-version 2.
        messagesV2.add(config -> {
            // Add new database messages
            if (!config.contains("database_connection_failed")) {
                config.set("database_connection_failed", "&cDatabase connection failed! Using YAML storage.");
            }
            if (!config.contains("database_connected")) {
                config.set("database_connected", "&aConnected to database successfully!");
            }

            // Update version
            config.set("messages-version", 2);
        });
        migrations.put("messages_v2", messagesV2);
    }

    private void setupMrUltimateFishingMigrations() {
        // Set target versions
        configVersions.put("config", 2);
        configVersions.put("messages", 2);

        // Config v1 to v2 migration
        List<MigrationStep> configV2 = new ArrayList<>();
        // Works as the MrSellChests step does, but the Database section sits at the root instead
        // of under the plugin name.
        configV2.add(config -> {
            // Add database configuration if missing
            if (!config.contains("Database")) {
                config.set("Database.Type", "yml");
                config.set("Database.Host", "localhost");
                config.set("Database.Port", 3306);
                config.set("Database.Database", "minecraft");
                config.set("Database.Username", "root");
                config.set("Database.Password", "password");
            }

            // Update version
            config.set("config-version", 2);
        });
        migrations.put("config_v2", configV2);

        // Messages v1 to v2 migration
        List<MigrationStep> messagesV2 = new ArrayList<>();
        messagesV2.add(config -> {
            // Add new database messages
            if (!config.contains("database_connection_failed")) {
                config.set("database_connection_failed", "&cDatabase connection failed! Using YAML storage.");
            }
            if (!config.contains("database_connected")) {
                config.set("database_connected", "&aConnected to database successfully!");
            }

            // Update version
            config.set("messages-version", 2);
        });
        migrations.put("messages_v2", messagesV2);
    }

    private void setupMrUltimateShopMigrations() {
        // Set target versions
        configVersions.put("config", 2);
        configVersions.put("messages", 2);

        // Config v1 to v2 migration
        List<MigrationStep> configV2 = new ArrayList<>();
        // Same as the MrUltimateFishing step: root-level Database defaults added only when the
        // whole section is absent, then config-version set to 2.
        configV2.add(config -> {
            // Add database configuration if missing
            if (!config.contains("Database")) {
                config.set("Database.Type", "yml");
                config.set("Database.Host", "localhost");
                config.set("Database.Port", 3306);
                config.set("Database.Database", "minecraft");
                config.set("Database.Username", "root");
                config.set("Database.Password", "password");
            }

            // Update version
            config.set("config-version", 2);
        });
        migrations.put("config_v2", configV2);

        // Messages v1 to v2 migration
        List<MigrationStep> messagesV2 = new ArrayList<>();
        messagesV2.add(config -> {
            // Add new database messages
            if (!config.contains("database_connection_failed")) {
                config.set("database_connection_failed", "&cDatabase connection failed! Using YAML storage.");
            }
            if (!config.contains("database_connected")) {
                config.set("database_connected", "&aConnected to database successfully!");
            }

            // Update version
            config.set("messages-version", 2);
        });
        migrations.put("messages_v2", messagesV2);
    }

    /**
     * Implemented by the lambdas registered above. apply edits the given configuration in place,
     * and the steps of one version run in list order.
     */
    @FunctionalInterface
    public interface MigrationStep {
        void apply(FileConfiguration config);
    }
}
