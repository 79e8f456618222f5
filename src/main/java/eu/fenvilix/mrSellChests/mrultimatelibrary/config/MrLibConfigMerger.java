/*
 * Brings a plugin's YAML file on disk up to date with a newer copy (the remote file) while keeping
 * the user's values. When no local file exists, each of the three public merges copies the remote
 * file into place. Otherwise it copies the local file, with a timestamp in its name, into the data
 * folder's backupFiles directory, loads both files, builds a fresh configuration and saves it over
 * the local file. mergeConfigs and mergeMessagesOnly work on leaf paths from getAllPaths.
 * smartMerge works on named sections chosen by plugin and file name.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.config;

import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibConsoleSayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class MrLibConfigMerger {
    /**
     * Supplies the name used in log messages and in the section lists, and the data folder that
     * holds the backups.
     */
    private final JavaPlugin plugin;

    public MrLibConfigMerger(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Every leaf path in either file ends up in the result. It takes the local value when the
     * local file holds a leaf there and the remote value otherwise, so remote values never replace
     * local ones. Any exception is logged and swallowed, so the caller gets no sign of failure.
     */
    public void mergeConfigs(File localFile, File remoteFile, String configName) {
        try {
            if (!localFile.exists()) {
                Files.copy(remoteFile.toPath(), localFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                MrLibConsoleSayer.MrSay_Success("[" + plugin.getName() + "] Created " + configName + " from remote");
                return;
            }

            // Create backup in backupFiles folder
            File backupFolder = new File(plugin.getDataFolder(), "backupFiles");
            String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
            // The timestamp has one-second resolution, so two merges of the same file within one
            // second produce the same name, and the second backup overwrites the first.
            File backupFile = new File(backupFolder, configName + ".pre-merge-backup." + timestamp);
            
            File parentDir = backupFile.getParentFile();
            // The mkdirs result is not checked; if the folder cannot be made, the copy below
            // throws, the catch logs it, and the local file stays as it was.
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }
            
            // The backup is taken before anything is loaded or written, so the pre-merge content
            // survives even if the save fails later.
            Files.copy(localFile.toPath(), backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            MrLibConsoleSayer.MrSay_Info("[" + plugin.getName() + "] Backed up " + configName + " to backupFiles/" + backupFile.getName());

            // loadConfiguration logs a read or parse error and returns an empty configuration
            // rather than throwing. An unparsable local file therefore yields a result built from
            // remote values only, and the backup keeps the original.
            YamlConfiguration localConfig = YamlConfiguration.loadConfiguration(localFile);
            YamlConfiguration remoteConfig = YamlConfiguration.loadConfiguration(remoteFile);
            // The result starts empty, so only leaf paths are written. A section that holds no
            // leaf values has no path in either set and does not appear in the saved file.
            YamlConfiguration mergedConfig = new YamlConfiguration();

            // Get all paths from both configs
            Set<String> allPaths = new HashSet<>();
            // Sections are rebuilt from their leaves, because set with a dotted path creates the
            // parent sections.
            allPaths.addAll(getAllPaths(localConfig));
            allPaths.addAll(getAllPaths(remoteConfig));

            // Merge: prefer local values, fallback to remote
            for (String path : allPaths) {
                if (localConfig.contains(path) && !localConfig.isConfigurationSection(path)) {
                    mergedConfig.set(path, localConfig.get(path));
                } else if (remoteConfig.contains(path) && !remoteConfig.isConfigurationSection(path)) {
                    mergedConfig.set(path, remoteConfig.get(path));
                }
            }
            
            // Get version key - could be "MrLibCore-Configs-Version" or "config-version" or "messages-version"
            if (remoteConfig.contains("MrLibCore-Configs-Version")) {
                // This runs after the loop so that the remote version overrides the local value
                // the loop copied, marking the file as being at the remote's version.
                mergedConfig.set("MrLibCore-Configs-Version", remoteConfig.get("MrLibCore-Configs-Version"));
            } else {
                // Fallback to config-version or messages-version
                String versionKey = configName.replace(".yml", "") + "-version";
                if (remoteConfig.contains(versionKey)) {
                    mergedConfig.set(versionKey, remoteConfig.get(versionKey));
                }
            }

            // This is the only write to the local file, so a failure before this point leaves it
            // unchanged.
            mergedConfig.save(localFile);
            MrLibConsoleSayer.MrSay_Success("[" + plugin.getName() + "] Merged " + configName + " - preserved user data, added new structure");

        } catch (Exception e) {
            MrLibConsoleSayer.MrSay_Error("[" + plugin.getName() + "] Failed to merge " + configName + ": " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Advanced merge that can handle complex structures
     * Updates specified sections from remote while preserving user settings
     */
    public void smartMerge(File localFile, File remoteFile, String configName) {
        // Unlike mergeConfigs, remote keys enter the result only inside the update sections listed
        // for this plugin and file, plus the version key. Everything else comes from the local
        // file unchanged. With no update sections, as for MrUltimateShop's config.yml, the result
        // is the local content plus the remote version key.
        try {
            if (!localFile.exists()) {
                Files.copy(remoteFile.toPath(), localFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                MrLibConsoleSayer.MrSay_Success("[" + plugin.getName() + "] Created " + configName + " from remote");
                return;
            }

            // Create backup
            File backupFolder = new File(plugin.getDataFolder(), "backupFiles");
            String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
            File backupFile = new File(backupFolder, configName + ".pre-merge-backup." + timestamp);
            
            File parentDir = backupFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }
            
            Files.copy(localFile.toPath(), backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

            YamlConfiguration localConfig = YamlConfiguration.loadConfiguration(localFile);
            YamlConfiguration remoteConfig = YamlConfiguration.loadConfiguration(remoteFile);
            YamlConfiguration mergedConfig = new YamlConfiguration();

            // Define sections to preserve from user config
            Set<String> preserveSections = getPreserveSections(configName);
            
            // Define sections to update from remote
            Set<String> updateSections = getUpdateSections(configName);

            // First, copy all preserve sections from local
            for (String section : preserveSections) {
                // Preserve sections go in first. The final loop skips keys already present, so
                // these local values are never overwritten later.
                if (localConfig.contains(section)) {
                    copySection(localConfig, mergedConfig, section);
                }
            }

            // Then, update specified sections from remote (but keep user overrides)
            for (String section : updateSections) {
                if (remoteConfig.contains(section)) {
                    // A section present only locally is not handled here. It reaches the result
                    // through the local-only loop below.
                    if (localConfig.contains(section)) {
                        // Merge: keep user values, add missing from remote
                        mergeSection(localConfig, remoteConfig, mergedConfig, section);
                    } else {
                        // Section doesn't exist locally, use remote
                        copySection(remoteConfig, mergedConfig, section);
                    }
                }
            }

            // Copy any other local-only keys, also those nested in a section the lists reach
            for (String key : localConfig.getKeys(true)) {
                // contains is true for a section that mergeSection has partly written, so that
                // section is skipped. Its unwritten children still arrive one by one, because
                // getKeys(true) lists every nested key.
                if (!mergedConfig.contains(key)) {
                    if (localConfig.isConfigurationSection(key)) {
                        // Copying the whole section here means its children, met later in this
                        // loop, already exist and are skipped.
                        copySection(localConfig, mergedConfig, key);
                    } else {
                        mergedConfig.set(key, localConfig.get(key));
                    }
                }
            }
            
            // Update version - could be "MrLibCore-Configs-Version" or "config-version" or "messages-version"
            if (remoteConfig.contains("MrLibCore-Configs-Version")) {
                mergedConfig.set("MrLibCore-Configs-Version", remoteConfig.get("MrLibCore-Configs-Version"));
            } else {
                // Fallback to config-version or messages-version
                String versionKey = configName.replace(".yml", "") + "-version";
                if (remoteConfig.contains(versionKey)) {
                    mergedConfig.set(versionKey, remoteConfig.get(versionKey));
                }
            }

            mergedConfig.save(localFile);
            MrLibConsoleSayer.MrSay_Success("[" + plugin.getName() + "] Smart merged " + configName);

        } catch (Exception e) {
            MrLibConsoleSayer.MrSay_Error("[" + plugin.getName() + "] Failed to smart merge " + configName + ": " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * This is the same leaf-path merge as mergeConfigs, except the local side is tested with
     * contains alone and success is not logged. A failure is logged as a messages merge whatever
     * configName is.
     */
    public void mergeMessagesOnly(File localFile, File remoteFile, String configName) {
        try {
            if (!localFile.exists()) {
                Files.copy(remoteFile.toPath(), localFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                MrLibConsoleSayer.MrSay_Success("[" + plugin.getName() + "] Created " + configName + " from remote");
                return;
            }

            File backupFolder = new File(plugin.getDataFolder(), "backupFiles");
            String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
            File backupFile = new File(backupFolder, configName + ".pre-merge-backup." + timestamp);
            
            File parentDir = backupFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }
            
            Files.copy(localFile.toPath(), backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

            YamlConfiguration localConfig = YamlConfiguration.loadConfiguration(localFile);
            YamlConfiguration remoteConfig = YamlConfiguration.loadConfiguration(remoteFile);
            YamlConfiguration mergedConfig = new YamlConfiguration();

            // For messages, prefer local values but add missing keys from remote
            Set<String> allKeys = new HashSet<>();
            allKeys.addAll(getAllPaths(localConfig));
            allKeys.addAll(getAllPaths(remoteConfig));

            for (String key : allKeys) {
                // The keys come from getAllPaths, so each one is a leaf in at least one of the two
                // files.
                if (localConfig.contains(key)) {
                    mergedConfig.set(key, localConfig.get(key));
                } else if (remoteConfig.contains(key)) {
                    mergedConfig.set(key, remoteConfig.get(key));
                }
            }
            
            // Get version key - could be "MrLibCore-Configs-Version" or "messages-version"
            if (remoteConfig.contains("MrLibCore-Configs-Version")) {
                mergedConfig.set("MrLibCore-Configs-Version", remoteConfig.get("MrLibCore-Configs-Version"));
            } else {
                // Fallback to messages-version
                String versionKey = configName.replace(".yml", "") + "-version";
                if (remoteConfig.contains(versionKey)) {
                    mergedConfig.set(versionKey, remoteConfig.get(versionKey));
                }
            }

            mergedConfig.save(localFile);

        } catch (Exception e) {
            MrLibConsoleSayer.MrSay_Error("[" + plugin.getName() + "] Failed to merge messages: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns the section paths whose local content smartMerge copies unchanged. Both the bare
     * path and the plugin-prefixed path are listed, so either file layout matches. Plugin names
     * are compared exactly, case included.
     */
    private Set<String> getPreserveSections(String configName) {
        Set<String> sections = new HashSet<>();
        
        // The lists are keyed by plugin name and file name; any other combination gets an empty
        // set, and smartMerge then keeps the local keys as they are.
        if (plugin.getName().equals("MrSellChests") && configName.equals("config.yml")) {
            sections.add("SellChests");
            sections.add("MrSellChests.SellChests");
            sections.add("SettingsMenu");
            sections.add("MrSellChests.SettingsMenu");
        }
        // MrUltimateShop - preserve user-made shop menus
        if (plugin.getName().equals("MrUltimateShop") && configName.equals("config.yml")) {
            sections.add("ChestShops.Menu");
            sections.add("MrUltimateShop.ChestShops.Menu");
        }
        
        return sections;
    }

    /**
     * Returns the section paths in which smartMerge lets remote leaves fill gaps in the local
     * ones. MrUltimateFishing has entries for both config.yml and messages.yml. Any other
     * combination without entries yields an empty set, and smartMerge then adds no remote keys
     * apart from the version key.
     */
    private Set<String> getUpdateSections(String configName) {
        Set<String> sections = new HashSet<>();
        
        if (plugin.getName().equals("MrSellChests") && configName.equals("config.yml")) {
            sections.add("MrSellChests.Database");
            sections.add("MrSellChests.Holograms");
            sections.add("MrSellChests.SellPrices");
            sections.add("MrSellChests.Economy");
            sections.add("MrSellChests.Sell-Message");
            sections.add("MrSellChests.OfflineSell");
        }
        
        if (plugin.getName().equals("MrUltimateFishing") && configName.equals("config.yml")) {
            sections.add("MrUltimateFishing.Database");
            sections.add("MrUltimateFishing.HologramProvider");
            sections.add("MrUltimateFishing.UpdateInterval");
            sections.add("MrUltimateFishing.Fishing");
            sections.add("MrUltimateFishing.Leveling");
            sections.add("MrUltimateFishing.Economy");
            sections.add("MrUltimateFishing.Player-Data");
            sections.add("MrUltimateFishing.Debug");
            sections.add("MrUltimateFishing.Fallback");
            sections.add("MrUltimateFishing.General");
            sections.add("MrUltimateFishing.Upgrades");
            sections.add("MrUltimateFishing.CustomDrops");
            sections.add("MrUltimateFishing.Totem");
            sections.add("MrUltimateFishing.CustomEnchants");
        }
        
        if (plugin.getName().equals("MrUltimateFishing") && configName.equals("messages.yml")) {
            sections.add("MrUltimateFishing.Items");
            sections.add("MrUltimateFishing.menu-keys");
        }
        
        return sections;
    }

    /**
     * Copies every leaf under path into target at the same full path. Section nodes are skipped
     * because setting a dotted leaf path creates them. If path holds a leaf rather than a section,
     * that value is copied directly.
     */
    private void copySection(YamlConfiguration source, YamlConfiguration target, String path) {
        if (source.isConfigurationSection(path)) {
            ConfigurationSection section = source.getConfigurationSection(path);
            if (section != null) {
                for (String key : section.getKeys(true)) {
                    // getKeys(true) returns keys relative to the section, so the section path is
                    // prefixed with the '.' separator to reach the root-level path.
                    String fullPath = path + "." + key;
                    if (!source.isConfigurationSection(fullPath)) {
                        target.set(fullPath, source.get(fullPath));
                    }
                }
            }
        } else {
            target.set(path, source.get(path));
        }
    }

    /**
     * getConfigurationSection returns null when the path holds a leaf or nothing. A side without a
     * section therefore adds no keys, and when neither side has one nothing is written.
     */
    private void mergeSection(YamlConfiguration local, YamlConfiguration remote, YamlConfiguration merged, String path) {
        ConfigurationSection localSection = local.getConfigurationSection(path);
        ConfigurationSection remoteSection = remote.getConfigurationSection(path);

        if (localSection == null && remoteSection == null) {
            return;
        }

        Set<String> allKeys = new HashSet<>();
        if (localSection != null) {
            allKeys.addAll(localSection.getKeys(true));
        }
        if (remoteSection != null) {
            allKeys.addAll(remoteSection.getKeys(true));
        }

        // For example, with local MrSellChests.Economy.Rate 2 and remote Rate 1 and Currency "$",
        // the result has Rate 2 from local and Currency "$" from remote.
        for (String key : allKeys) {
            String fullPath = path + "." + key;
            if (local.contains(fullPath) && !local.isConfigurationSection(fullPath)) {
                merged.set(fullPath, local.get(fullPath));
            } else if (remote.contains(fullPath) && !remote.isConfigurationSection(fullPath)) {
                merged.set(fullPath, remote.get(fullPath));
            }
        }
    }

    /**
     * Collects every nested leaf path and skips section nodes. For example, a: {b: 1, c: {d: 2}}
     * gives a.b and a.c.d, and an empty configuration gives an empty set.
     */
    private Set<String> getAllPaths(YamlConfiguration config) {
        Set<String> paths = new HashSet<>();
        for (String key : config.getKeys(true)) {
            if (!config.isConfigurationSection(key)) {
                paths.add(key);
            }
        }
        return paths;
    }
}
