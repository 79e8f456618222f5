/*
 * Keeps at most one database per plugin in a static map keyed by the lower-cased plugin name.
 * Registering builds a MySQL or SQLite backend and disconnects and removes any earlier entry under
 * that name. It then stores the new backend and connects it, and lookups and removal use the same
 * lower-casing.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.database;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class MrLibDatabaseManager {

    private static final Map<String, MrLibDatabase> databases = new HashMap<>();

    public static MrLibDatabase registerMySQL(String pluginName, String host, int port, 
            String database, String username, String password) {
        MrLibMySQL mysql = new MrLibMySQL(host, port, database, username, password);
        unregister(pluginName);
        databases.put(pluginName.toLowerCase(), mysql);
        // A failed connect returns null, but the backend stays registered, so getDatabase still
        // returns it.
        if (mysql.connect()) {
            return mysql;
        }
        return null;
    }

    public static MrLibDatabase registerSQLite(JavaPlugin plugin, String fileName) {
        File dbFile = new File(plugin.getDataFolder(), fileName);
        MrLibSQLite sqlite = new MrLibSQLite(dbFile);
        // Keyed by the plugin's own name; registering again under the same name disconnects and
        // replaces the old entry.
        unregister(plugin.getName());
        databases.put(plugin.getName().toLowerCase(), sqlite);
        if (sqlite.connect()) {
            return sqlite;
        }
        return null;
    }

    /**
     * The lookup ignores case and returns null when nothing is registered under the name.
     */
    public static MrLibDatabase getDatabase(String pluginName) {
        return databases.get(pluginName.toLowerCase());
    }

    public static void unregister(String pluginName) {
        MrLibDatabase db = databases.remove(pluginName.toLowerCase());
        if (db != null) {
            db.disconnect();
        }
    }

    /**
     * Disconnects every backend, then empties the map.
     */
    public static void disconnectAll() {
        databases.values().forEach(MrLibDatabase::disconnect);
        databases.clear();
    }
}
