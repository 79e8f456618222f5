package eu.fenvilix.mrsellchests.mrultimatelibrary;

import eu.fenvilix.mrsellchests.mrultimatelibrary.scheduler.MrLibScheduler;
import eu.fenvilix.mrsellchests.mrultimatelibrary.stats.FenviLixStats;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibConfig;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibConsoleSayer;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibUpdateChecker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * MrUltimateLibrary Plugin Registration Manager.
 * Keeps shared plugin data in the system properties for cross-plugin communication.
 */
public class MrLibRegisterPlugin {

    /**
     * Per-class-loader registry; the cross-plugin view lives in the system properties map instead.
     */
    private static final Map<String, RegisteredPlugin> localRegisteredPlugins = new HashMap<>();

    /**
     * Returns the shared plugin registry. It is read from System.getProperties() on every call,
     * so all plugins share the same map; it is created there if missing.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, String>> getSharedPluginsData() {
        // System properties are shared by every plugin in the JVM, so each copy of this library
        // sees one map. Only String maps are stored so that no plugin's classes are kept
        // reachable.
        Object data = System.getProperties().get("mrlib.shared.plugins.data");
        // A missing value or any non-Map value is replaced by a fresh concurrent map.
        if (!(data instanceof Map)) {
            data = new ConcurrentHashMap<String, Map<String, String>>();
            System.getProperties().put("mrlib.shared.plugins.data", data);
        }
        return (Map<String, Map<String, String>>) data;
    }

    /**
     * Registers a plugin with MrUltimateLibrary.
     *
     * @param plugin the plugin to register
     * @param modrinthSlug the Modrinth slug
     */
    public static void register(JavaPlugin plugin, String modrinthSlug) {
        register(plugin, modrinthSlug, false);
    }

    /**
     * Registers a plugin with MrUltimateLibrary.
     *
     * @param plugin the plugin to register
     * @param modrinthSlug the Modrinth slug
     * @param unused ignored
     */
    public static void register(JavaPlugin plugin, String modrinthSlug, @SuppressWarnings("unused") boolean unused) {
        String name = plugin.getName();
        String version = plugin.getDescription().getVersion();

        RegisteredPlugin registered = new RegisteredPlugin(plugin, version, modrinthSlug);
        // Registering the same name again replaces the earlier entry.
        localRegisteredPlugins.put(name, registered);

        // Register this plugin's own MrLibConfig
        MrLibConfig.init(plugin);

        // Register the host plugin name with MrLibConsoleSayer
        MrLibConsoleSayer.setHostPluginName(name);

        Map<String, String> data = new HashMap<>();
        data.put("name", name);
        data.put("version", version);
        // A null slug is stored as an empty string because shared values must be plain strings.
        data.put("modrinthSlug", modrinthSlug != null ? modrinthSlug : "");
        String author = plugin.getDescription().getAuthors().isEmpty()
                ? "_ExampleAuthor_"
                : plugin.getDescription().getAuthors().get(0);
        // Both a missing author and "ExampleAuthor" in any case are stored as "_ExampleAuthor_".
        if (author.equalsIgnoreCase("ExampleAuthor")) {
            author = "_ExampleAuthor_";
        }
        data.put("author", author);

        getSharedPluginsData().put(name, data);

        // The ping runs off the main thread 100 ticks (about 5 seconds) after registration.
        MrLibScheduler.runTaskLaterAsynchronously(plugin, () -> {
            FenviLixStats.sendPing(name, version, modrinthSlug);
        }, 100L);

        MrLibConsoleSayer.MrSay_Success("Plugin connecting to MrUltimateLibrary: &e" + name + " &7v" + version);

        checkUpdates(plugin, modrinthSlug);
    }

    public static void register(JavaPlugin plugin) {
        // With no slug given, the plugin name is used as the slug.
        register(plugin, plugin.getName());
    }

    private static void checkUpdates(JavaPlugin plugin, String modrinthSlug) {
        if (modrinthSlug == null || modrinthSlug.isEmpty()) {
            return;
        }

        String name = plugin.getName();
        // The core library plugins skip the update check.
        if (name.equalsIgnoreCase("MrLibCore") || name.equalsIgnoreCase("MrPaidLibCore")
                || modrinthSlug.equalsIgnoreCase("mrlibcore")) {
            return;
        }

        // Check for updates using modrinthSlug
        MrLibUpdateChecker.checkAndPrintVersion(plugin, modrinthSlug);
    }

    /**
     * Check for updates for all registered plugins.
     */
    public static void checkAllUpdates() {
        localRegisteredPlugins.values().forEach(registered -> {
            // A null slug is also rejected inside checkUpdates, as is an empty one.
            if (registered.modrinthSlug != null) {
                checkUpdates(registered.plugin, registered.modrinthSlug);
            }
        });
    }

    public static RegisteredPlugin getPlugin(String name) {
        return localRegisteredPlugins.get(name);
    }

    /**
     * Gets a registered plugin by its Modrinth slug or name.
     * @param slug the Modrinth slug to search
     * @return the RegisteredPlugin or null
     */
    public static RegisteredPlugin getPluginBySlug(String slug) {
        if (slug == null) return null;
        for (RegisteredPlugin plugin : localRegisteredPlugins.values()) {
            // Matches on slug first and then name, both ignoring case; the first match in map
            // order wins.
            if (slug.equalsIgnoreCase(plugin.getModrinthSlug()) ||
                slug.equalsIgnoreCase(plugin.getName())) {
                return plugin;
            }
        }
        return null;
    }

    public static Map<String, RegisteredPlugin> getAllPlugins() {
        // Returns a copy, so changes to it don't affect the registry.
        return new HashMap<>(localRegisteredPlugins);
    }

    public static void unregister(String name) {
        localRegisteredPlugins.remove(name);
        getSharedPluginsData().remove(name);
    }

    public static class RegisteredPlugin {
        private final JavaPlugin plugin;
        private final String version;
        private final String modrinthSlug;

        /**
         * Latest stable (release) version for this plugin.
         * Null until it is set.
         */
        private String latestStableVersion;

        /**
         * Latest development/pre-release version for this plugin.
         * Null until it is set.
         */
        private String latestDevVersion;

        public RegisteredPlugin(JavaPlugin plugin, String version, String modrinthSlug) {
            this.plugin = plugin;
            this.version = version;
            this.modrinthSlug = modrinthSlug;
        }

        public JavaPlugin getPlugin() {
            return plugin;
        }

        public String getVersion() {
            return version;
        }

        public String getModrinthSlug() {
            return modrinthSlug;
        }

        public String getName() {
            return plugin.getName();
        }

        /**
         * Access the latest stable version for this plugin (nullable).
         * @return latest stable version or null
         */
        public String getLatestStableVersion() {
            return latestStableVersion;
        }

        /**
         * Set the latest stable version.
         * @param latestStableVersion latest stable version
         */
        public void setLatestStableVersion(String latestStableVersion) {
            this.latestStableVersion = latestStableVersion;
        }

        /**
         * Access the latest development/pre-release version for this plugin (nullable).
         * @return latest dev version or null
         */
        public String getLatestDevVersion() {
            return latestDevVersion;
        }

        /**
         * Set the latest dev version.
         * @param latestDevVersion latest dev version
         */
        public void setLatestDevVersion(String latestDevVersion) {
            this.latestDevVersion = latestDevVersion;
        }
    }
}
