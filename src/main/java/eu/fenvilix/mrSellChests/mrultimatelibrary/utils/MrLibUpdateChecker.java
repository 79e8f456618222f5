/*
 * Looks up the newest version number of a Modrinth project on an asynchronous task and passes it
 * to a callback through MrLibScheduler.runTask. The callback is skipped if the plugin has been
 * disabled in the meantime, and any failure produces no callback at all. checkAndPrintVersion
 * stores the result both on the RegisteredPlugin entry and in the shared data map that
 * MrLibStartupPrinter reads. It does the same for a dev version, which fetchDevVersion reports as
 * null.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.utils;

import eu.fenvilix.mrsellchests.mrultimatelibrary.MrLibRegisterPlugin;
import eu.fenvilix.mrsellchests.mrultimatelibrary.scheduler.MrLibScheduler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Update checker utility for MrLibrary.
 * Used for checking Modrinth for the latest versions.
 */
public class MrLibUpdateChecker {

    private final JavaPlugin plugin;
    private final String modrinthSlug;

    /**
     * An instance only holds the plugin and slug for the no-argument fetchLatestVersion overload.
     */
    public MrLibUpdateChecker(JavaPlugin plugin, String modrinthSlug) {
        this.plugin = plugin;
        this.modrinthSlug = modrinthSlug;
    }

    public void fetchLatestVersion(Consumer<String> callback) {
        fetchLatestVersion(plugin, modrinthSlug, callback);
    }

    public static void fetchLatestVersion(JavaPlugin plugin, String modrinthSlug, Consumer<String> callback) {
        MrLibScheduler.runTaskAsynchronously(plugin, () -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL("https://api.modrinth.com/v2/project/" + modrinthSlug + "/version").openConnection();
                conn.setRequestProperty("User-Agent", plugin.getName());
                // Connect and read timeouts of 3000 ms each bound how long the async task can wait
                // on the network.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                
                String line;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    // Only the first line of the body is read, so the version is found only if it
                    // appears on that line.
                    line = reader.readLine();
                }
                
                if (line != null && line.contains("version_number")) {
                    // For a line holding "version_number":"2.1.0","changelog"..., index 1 of the
                    // first split starts at 2.1.0", and index 0 of the second split is "2.1.0".
                    // The key must be followed directly by a quote for this to work; any exception
                    // ends the task silently.
                    String version = line.split("\"version_number\":\"")[1].split("\"")[0];
                    // Checked after the network wait, since the plugin may have been disabled
                    // while the request was running.
                    if (plugin.isEnabled()) {
                        MrLibScheduler.runTask(plugin, () -> callback.accept(version));
                    }
                }
            } catch (Exception ignored) {}
        });
    }

    /**
     * Calls the callback at once on the caller's thread, always with null.
     */
    public static void fetchDevVersion(JavaPlugin plugin, String modrinthSlug, Consumer<String> callback) {
        // Dev versions are not fetched; always reports none
        callback.accept(null);
    }

    public static void checkAndPrintVersion(JavaPlugin plugin, String modrinthSlug) {
        fetchLatestVersion(plugin, modrinthSlug, latestVersion -> {
            // Runs only when a version was found, so a failed lookup leaves both records
            // unchanged.
            String currentVersion = plugin.getDescription().getVersion();
            
            // Update registry
            MrLibRegisterPlugin.RegisteredPlugin registered = 
                MrLibRegisterPlugin.getPlugin(plugin.getName());
            if (registered != null) {
                registered.setLatestStableVersion(latestVersion);
            }
            
            // The value is stored under "latestStableVersion", the key the startup report checks
            // for its update notice.
            Map<String, String> data = MrLibRegisterPlugin.getSharedPluginsData().get(plugin.getName());
            if (data != null) {
                data.put("latestStableVersion", latestVersion);
            }

            if (!currentVersion.equals(latestVersion)) {
            }
        });

        // Fetch dev version
        fetchDevVersion(plugin, modrinthSlug, devVersion -> {
            // This callback runs synchronously with null, so latestDevVersion is set to null on
            // both records before the stable lookup above has finished.
            MrLibRegisterPlugin.RegisteredPlugin registered = 
                MrLibRegisterPlugin.getPlugin(plugin.getName());
            if (registered != null) {
                registered.setLatestDevVersion(devVersion);
            }
            
            Map<String, String> data = MrLibRegisterPlugin.getSharedPluginsData().get(plugin.getName());
            if (data != null) {
                data.put("latestDevVersion", devVersion);
            }
        });
    }
}
