/*
 * Fetches a per-file version map over HTTP and writes YAML files into the plugin data folder from
 * the same server, either merging a download into the local file or writing it straight to disk.
 * getConfigVersions reads a flat JSON object into a name-to-version map and keeps only names that
 * resolve inside the data folder. The per-plugin routines then send each name to downloadConfig,
 * which checks versions and merges through a temp file, or to downloadConfigWithoutMerge, which
 * overwrites. Marker files limit the Shops/ and Jobs/ folders to one download each, and
 * forceDownload moves local files aside so every listed file is fetched again.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.config;

import eu.fenvilix.mrsellchests.mrultimatelibrary.scheduler.MrLibScheduler;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibConsoleSayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Config downloader and updater for MrUltimate plugins
 */
public class MrLibConfigDownloader {
    
    private static final String BASE_URL = "";
    /**
     * Set as both the connect timeout and the read timeout, in milliseconds, on every connection
     * this class opens.
     */
    private static final int TIMEOUT = 10000; // 10 seconds
    
    private final JavaPlugin plugin;
    /**
     * Read once at construction and used in three ways: it selects per-plugin behaviour
     * (boosters.yml only for MrUltimateFishing, and the conversion list), it forms the User-Agent,
     * and in lower case it is the first path segment of each request.
     */
    private final String pluginName;
    
    public MrLibConfigDownloader(JavaPlugin plugin) {
        this.plugin = plugin;
        this.pluginName = plugin.getName();
    }
    
    /**
     * Run the download asynchronously
     */
    public void downloadConfigs() {
        MrLibScheduler.runTaskAsynchronously(plugin, this::performDownload);
    }
    
    /**
     * Run the download on the calling thread
     */
    public void downloadConfigsSync() {
        // Runs performDownload on the calling thread and blocks it until that method returns,
        // unlike downloadConfigs, which hands the same method to the scheduler.
        performDownload();
    }
    
    private void performDownload() {
    }
    
    /**
     * Download MrUltimateShop configs with special Shops folder handling
     */
    private void downloadMrUltimateShopConfigs(Map<String, Integer> configVersions) {
        for (Map.Entry<String, Integer> entry : configVersions.entrySet()) {
            String configName = entry.getKey();
            int remoteVersion = entry.getValue();
            
            // Normal configs - always merge
            if (configName.equals("config.yml") || configName.equals("messages.yml")) {
                // These two go through downloadConfig, which compares the remote version with the
                // version stored in the local file and merges rather than overwrites.
                downloadConfig(configName, remoteVersion);
            }
            // Special files - download only if not exists
            else if (configName.equals("tracker.yml") || configName.equals("sell-gui.yml") ||
                     configName.equals("sell-all-gui.yml") || configName.equals("menu.yml") ||
                     configName.equals("buy-gui.yml")) {
                // Existence is the only test here, so a file that is already present is never
                // updated, even when the remote version is higher.
                File configFile = new File(plugin.getDataFolder(), configName);
                if (!configFile.exists()) {
                    downloadConfig(configName, remoteVersion);
                } else {
                    MrLibConsoleSayer.MrSay_Info(configName + " already exists, skipping download");
                }
            }
            // Files in Shops/ folder - download only while the shops marker is missing
            else if (configName.startsWith("Shops/")) {
                // There is no per-file existence check, so until the marker exists each run
                // overwrites every listed Shops/ file; once it exists, all Shops/ entries are
                // skipped, including files the user deleted.
                File shopsMarker = new File(plugin.getDataFolder(), ".shops-downloaded");
                if (!shopsMarker.exists()) {
                    downloadConfigWithoutMerge(configName, remoteVersion);
                }
            }
        }
        
        // After first download of all Shops, create marker
        if (configVersions.keySet().stream().anyMatch(name -> name.startsWith("Shops/") && new File(plugin.getDataFolder(), name).exists())) {
            // Reached when at least one listed Shops/ file exists on disk, not only when all were
            // fetched: with three listed and one saved, the marker is still made and the other two
            // are never fetched on later runs.
            File shopsMarker = new File(plugin.getDataFolder(), ".shops-downloaded");
            if (!shopsMarker.exists()) {
                try {
                    // A failed createNewFile is ignored and leaves no marker, so Shops/ files are
                    // downloaded and overwritten again on the next run.
                    shopsMarker.createNewFile();
                    MrLibConsoleSayer.MrSay_Info("Shops downloaded - will not download again (even if missing)");
                } catch (Exception ignored) {}
            }
        }
    }
    
    /**
     * Download MrUltimateJobs configs with special Jobs/Menus folder handling
     */
    private void downloadMrUltimateJobsConfigs(Map<String, Integer> configVersions) {
        for (Map.Entry<String, Integer> entry : configVersions.entrySet()) {
            String configName = entry.getKey();
            int remoteVersion = entry.getValue();
            
            // Normal configs - always merge
            if (configName.equals("config.yml") || configName.equals("messages.yml")) {
                // Names matching no branch in this loop, such as a root-level file not listed
                // here, are skipped without any log.
                downloadConfig(configName, remoteVersion);
            }
            // Special files - download only if not exists
            else if (configName.equals("boosters.yml") || 
                     configName.equals("events.yml") ||
                     configName.equals("tournaments.yml") ||
                     configName.equals("data.yml")) {
                File configFile = new File(plugin.getDataFolder(), configName);
                if (!configFile.exists()) {
                    // Unlike the Shops routine, these one-time files are written directly without
                    // merging, because the existence check guarantees there is nothing local to
                    // merge with.
                    downloadConfigWithoutMerge(configName, remoteVersion);
                } else {
                    MrLibConsoleSayer.MrSay_Info(configName + " already exists, skipping download");
                }
            }
            // Files in Menus/ folder - download only if file doesn't exist
            else if (configName.startsWith("Menus/")) {
                // Menus/ files are checked one by one, so a deleted menu file is restored on the
                // next run, while existing ones are left as they are.
                File configFile = new File(plugin.getDataFolder(), configName);
                if (!configFile.exists()) {
                    downloadConfigWithoutMerge(configName, remoteVersion);
                } else {
                    MrLibConsoleSayer.MrSay_Info(configName + " already exists, skipping download");
                }
            }
            // Files in Jobs/ folder - download only while the jobs marker is missing
            else if (configName.startsWith("Jobs/")) {
                // Same marker scheme as Shops/, so Jobs/ files are overwritten on each run until
                // the marker exists and are never fetched after it.
                File jobsMarker = new File(plugin.getDataFolder(), ".jobs-downloaded");
                if (!jobsMarker.exists()) {
                    downloadConfigWithoutMerge(configName, remoteVersion);
                }
            }
        }
        
        // After first download of all Jobs, create marker
        if (configVersions.keySet().stream().anyMatch(name -> name.startsWith("Jobs/") && new File(plugin.getDataFolder(), name).exists())) {
            // The marker follows the same rule as for Shops: one listed Jobs/ file present on disk
            // is enough to stop all later Jobs/ downloads.
            File jobsMarker = new File(plugin.getDataFolder(), ".jobs-downloaded");
            if (!jobsMarker.exists()) {
                try {
                    jobsMarker.createNewFile();
                    MrLibConsoleSayer.MrSay_Info("Jobs downloaded - will not download again (even if missing)");
                } catch (Exception ignored) {}
            }
        }
    }
    
    /**
     * Convert old configs to new format
     */
    private void convertOldConfigs() {
        try {
            MrLibConfigConverter converter = new MrLibConfigConverter(plugin);
            
            String[] configsToConvert;
            // MrUltimateJobs converts only two files; every other plugin name also converts
            // menu.yml and boosters.yml.
            if (pluginName.equals("MrUltimateJobs")) {
                configsToConvert = new String[]{"config.yml", "messages.yml"};
            } else {
                configsToConvert = new String[]{"config.yml", "messages.yml", "menu.yml", "boosters.yml"};
            }
            
            // The catch sits outside the loop, so an exception from the converter constructor or
            // from one conversion silently skips every remaining file.
            for (String configName : configsToConvert) {
                if (converter.needsConversion(configName)) {
                    MrLibConsoleSayer.MrSay_Info("Converting old " + configName + " to new format...");
                    converter.convertConfig(configName);
                }
            }
            
        } catch (Exception e) {
            // Silent
        }
    }
    
    /**
     * Get config versions from API
     */
    private Map<String, Integer> getConfigVersions() {
        // Returned empty on any exception or non-200 response, so callers then loop over nothing
        // and change no files.
        Map<String, Integer> versions = new HashMap<>();
        
        try {
            URL url = new URL(pluginName.toLowerCase() + "/versions.json");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", pluginName + "/" + plugin.getDescription().getVersion());
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            
            int responseCode = connection.getResponseCode();
            // Any status other than 200 leaves the map empty without a log.
            if (responseCode == 200) {
                StringBuilder response = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine drops line breaks, so a multi-line response is joined into a
                        // single line before parsing; the parser splits only on commas and colons,
                        // so this does no harm.
                        response.append(line);
                    }
                }
                
                String json = response.toString();
                parseVersionsJson(json, versions);
            }
            
        } catch (Exception e) {
            // Silent fail
        }
        
        return versions;
    }
    
    /**
     * Simple JSON parser for version info
     */
    private void parseVersionsJson(String json, Map<String, Integer> versions) {
        try {
            // Remove whitespace and parse simple JSON
            json = json.trim();
            // Only one leading and one trailing brace are stripped, so the format must be one flat
            // object of name-to-integer pairs.
            if (json.startsWith("{")) json = json.substring(1);
            if (json.endsWith("}")) json = json.substring(0, json.length() - 1);
            
            // Example: {"config.yml": 3, "Shops/a.yml": 1} becomes the entries "config.yml": 3 and
            // "Shops/a.yml": 1, giving keys config.yml and Shops/a.yml with versions 3 and 1.
            String[] entries = json.split(",");
            for (String entry : entries) {
                String[] parts = entry.split(":");
                // Entries that do not split into exactly two parts, such as a name containing a
                // colon or a nested object, are dropped.
                if (parts.length == 2) {
                    String key = parts[0].trim().replace("\"", "");
                    // A non-integer value throws, and the catch outside the loop then drops that
                    // entry and every later one, while earlier entries stay in the map.
                    int version = Integer.parseInt(parts[1].trim());
                    // Names that escape the data folder, such as ../other.yml, are dropped before
                    // any caller builds a File or URL from them.
                    if (isInsideDataFolder(key)) {
                        versions.put(key, version);
                    }
                }
            }
        } catch (Exception e) {
            // Silent fail
        }
    }
    
    /**
     * Check that a config name resolves to a file within the plugin data folder
     */
    private boolean isInsideDataFolder(String configName) {
        try {
            // Canonical forms resolve "..", "." and symbolic links before the comparison, so
            // Shops/../../x.yml resolves outside the folder and is rejected.
            File base = plugin.getDataFolder().getCanonicalFile();
            File target = new File(base, configName).getCanonicalFile();
            // Path.startsWith compares whole name elements, so a folder named plugins/Shop does
            // not match plugins/ShopX; equality with the base is excluded so that names like "."
            // or an empty name are rejected.
            return !target.equals(base) && target.toPath().startsWith(base.toPath());
        } catch (IOException e) {
            // If either path cannot be made canonical, the name is treated as outside the folder
            // and rejected.
            return false;
        }
    }
    
    /**
     * Download specific config file from API with smart merging
     */
    private void downloadConfig(String configName, int remoteVersion) {
        try {
            File configFile = new File(plugin.getDataFolder(), configName);
            // The download lands beside the target with a .remote-temp suffix, so the merger can
            // read both files while the local one is still untouched.
            File tempFile = new File(plugin.getDataFolder(), configName + ".remote-temp");
            
            // Special files handling - boosters.yml only for Fishing
            if (configName.equals("boosters.yml") && !pluginName.equals("MrUltimateFishing")) {
                return;
            }
            
            // Special handling for messages.yml
            boolean isMessagesFile = configName.equals("messages.yml");
            
            // Check if version needs update
            int localVersion = 0;
            if (configFile.exists()) {
                FileConfiguration localConfig = 
                    YamlConfiguration.loadConfiguration(configFile);
                localVersion = localConfig.getInt("MrLibCore-Configs-Version", 0);
                // Falls back to a legacy key named after the file, e.g. messages.yml gives
                // messages-version; if neither key exists the local version counts as 0.
                if (localVersion == 0) {
                    String oldVersionKey = configName.replace(".yml", "") + "-version";
                    localVersion = localConfig.getInt(oldVersionKey, 0);
                }
            }
            
            // Example: local 3 and remote 4 downloads; local 4 and remote 4 logs up to date; a
            // missing local file always downloads, whatever the remote version.
            if (remoteVersion > localVersion || !configFile.exists()) {
                // Download remote config to temp file
                URL url = new URL(pluginName.toLowerCase() + "/" + configName);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("User-Agent", pluginName + "/" + plugin.getDescription().getVersion());
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                
                int responseCode = connection.getResponseCode();
                if (responseCode == 200) {
                    tempFile.getParentFile().mkdirs();
                    
                    try (InputStream inputStream = connection.getInputStream();
                         FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                        
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    }
                    
                    // Use special merger for this config
                    MrLibConfigMerger merger = new MrLibConfigMerger(plugin);
                    // messages.yml goes to mergeMessagesOnly and every other name to smartMerge;
                    // both receive the local file, the download and the name.
                    if (isMessagesFile) {
                        merger.mergeMessagesOnly(configFile, tempFile, configName);
                        MrLibConsoleSayer.MrSay_Success("Added new messages to " + configName + 
                                     " (v" + remoteVersion + ", user customizations preserved)");
                    } else {
                        merger.smartMerge(configFile, tempFile, configName);
                        MrLibConsoleSayer.MrSay_Success("Updated " + configName + " to v" + remoteVersion + " (preserved user data)");
                    }
                    
                    // Clean up temp file
                    tempFile.delete();
                } else {
                    // On a non-200 status no temp file is written and the local file stays as it
                    // was.
                    MrLibConsoleSayer.MrSay_Warning("Failed to download " + configName + " (HTTP " + responseCode + ")");
                }
            } else {
                MrLibConsoleSayer.MrSay_Info(configName + " is up to date (v" + localVersion + ")");
            }
            
        } catch (Exception e) {
            // Any exception, from the connection, the copy or the merger, ends here as a warning,
            // so one failing file does not stop the caller's loop.
            MrLibConsoleSayer.MrSay_Warning("Error downloading " + configName + ": " + e.getMessage());
        }
    }
    
    /**
     * Download config file without merging (for Shops/Jobs/Menus folders)
     */
    private void downloadConfigWithoutMerge(String configName, int remoteVersion) {
        try {
            // No version check is made here; remoteVersion is used only in the success message.
            File configFile = new File(plugin.getDataFolder(), configName);
            
            // Create parent directories
            if (configFile.getParentFile() != null) {
                configFile.getParentFile().mkdirs();
            }
            
            // Download remote config DIRECTLY to final destination
            URL url = new URL(pluginName.toLowerCase() + "/" + configName);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", pluginName + "/" + plugin.getDescription().getVersion());
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            
            int responseCode = connection.getResponseCode();
            // Opening the output stream truncates any existing file, so the download replaces the
            // local file wholesale and user edits are lost.
            if (responseCode == 200) {
                // Save DIRECTLY to config file
                try (InputStream inputStream = connection.getInputStream();
                     FileOutputStream outputStream = new FileOutputStream(configFile)) {
                    
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }
                
                MrLibConsoleSayer.MrSay_Success("Downloaded " + configName + " (v" + remoteVersion + ")");
            } else {
                // On a non-200 status nothing is written and an existing file stays as it was.
                MrLibConsoleSayer.MrSay_Warning("Failed to download " + configName + " (HTTP " + responseCode + ")");
            }
            
        } catch (Exception e) {
            MrLibConsoleSayer.MrSay_Warning("Error downloading " + configName + ": " + e.getMessage());
        }
    }
    
    /**
     * Create default config files when none exist (first install)
     */
    private void createDefaultConfigs() {
        // Scheduled with runTask, so the work runs on the server main thread at a later tick, not
        // inside the caller.
        Bukkit.getScheduler().runTask(plugin, () -> {
            try {
                // Create default config.yml if it doesn't exist
                File configFile = new File(plugin.getDataFolder(), "config.yml");
                if (!configFile.exists()) {
                    // saveDefaultConfig copies the config.yml bundled in the plugin jar and does
                    // not overwrite an existing file.
                    plugin.saveDefaultConfig();
                    MrLibConsoleSayer.MrSay_Info("Created default config.yml");
                }
                
                // Create default messages.yml if plugin has one
                File messagesFile = new File(plugin.getDataFolder(), "messages.yml");
                if (!messagesFile.exists()) {
                    // Try to save default messages
                    if (plugin.getResource("messages.yml") != null) {
                        // The false flag tells saveResource not to replace an existing file.
                        plugin.saveResource("messages.yml", false);
                        MrLibConsoleSayer.MrSay_Info("Created default messages.yml");
                    }
                }
                
                // Create default menu.yml if plugin has one
                File menuFile = new File(plugin.getDataFolder(), "menu.yml");
                if (!menuFile.exists() && plugin.getResource("menu.yml") != null) {
                    plugin.saveResource("menu.yml", false);
                    MrLibConsoleSayer.MrSay_Info("Created default menu.yml");
                }
                
                // Create default shops.yml if plugin has one
                File shopsFile = new File(plugin.getDataFolder(), "shops.yml");
                if (!shopsFile.exists() && plugin.getResource("shops.yml") != null) {
                    plugin.saveResource("shops.yml", false);
                    MrLibConsoleSayer.MrSay_Info("Created default shops.yml");
                }
                
                // Create default items.yml if plugin has one
                File itemsFile = new File(plugin.getDataFolder(), "items.yml");
                if (!itemsFile.exists() && plugin.getResource("items.yml") != null) {
                    plugin.saveResource("items.yml", false);
                    MrLibConsoleSayer.MrSay_Info("Created default items.yml");
                }
                
                // Create default boosters.yml if plugin has one
                File boostersFile = new File(plugin.getDataFolder(), "boosters.yml");
                if (!boostersFile.exists() && plugin.getResource("boosters.yml") != null) {
                    plugin.saveResource("boosters.yml", false);
                    MrLibConsoleSayer.MrSay_Info("Created default boosters.yml");
                }
                
            } catch (Exception e) {
                MrLibConsoleSayer.MrSay_Error("Failed to create default configs: " + e.getMessage());
            }
        });
    }
    
    /**
     * Force download all configs
     */
    public void forceDownload() {
        // The whole pass, network calls included, runs on an asynchronous Bukkit task, so the
        // caller returns at once.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // If this map comes back empty, nothing is moved or downloaded, yet the success
                // message below is still logged.
                Map<String, Integer> configVersions = getConfigVersions();
                
                for (Map.Entry<String, Integer> entry : configVersions.entrySet()) {
                    String configName = entry.getKey();
                    int remoteVersion = entry.getValue();
                    
                    // Force merge without version check
                    File configFile = new File(plugin.getDataFolder(), configName);
                    File keptFile = new File(plugin.getDataFolder(), configName + ".force-kept");
                    // Moving the local file aside first makes downloadConfig's existence check
                    // fail, so it downloads whatever the version; the file is moved back when
                    // nothing was downloaded, as offline or for boosters.yml outside Fishing.
                    if (configFile.exists()) {
                        // Force update by moving the local file aside first
                        configFile.renameTo(keptFile);
                    }
                    
                    downloadConfig(configName, remoteVersion);
                    // A file at the original path after the call means downloadConfig wrote one,
                    // so the kept copy is deleted; otherwise the kept copy is moved back
                    // unchanged.
                    if (!configFile.exists()) {
                        keptFile.renameTo(configFile);
                    } else {
                        keptFile.delete();
                    }
                }
                
                // Logged after the loop whatever the outcome of each download, since
                // downloadConfig reports its own failures and never throws.
                MrLibConsoleSayer.MrSay_Success("Force downloaded all configuration files");
                
            } catch (Exception e) {
                MrLibConsoleSayer.MrSay_Error("Force download failed: " + e.getMessage());
            }
        });
    }
}
