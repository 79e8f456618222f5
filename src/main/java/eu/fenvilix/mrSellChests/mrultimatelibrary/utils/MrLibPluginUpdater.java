/*
 * Downloads newer jars of registered plugins from Modrinth into the "plugins" folder and swaps
 * them in for the installed jars. A static map links each plugin name to its Modrinth project
 * slug. registerPlugin fills the map. updatePlugin looks up a name, fetches the project's version
 * list and takes the first file URL found in the JSON text. It then downloads that file as
 * "Name-new.jar", renames the installed jar with a ".old" suffix and renames the download to
 * "Name.jar". updateAllPlugins runs this for each loaded, registered plugin and only afterwards
 * deletes every ".jar.old" file in the folder.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Plugin updater - pouze Modrinth
 */
public class MrLibPluginUpdater {
    
    private static final String MODRINTH_API = "https://api.modrinth.com/v2";
    /**
     * Keys are plugin names exactly as passed to registerPlugin, matched case-sensitively against
     * Bukkit plugin names in updateAllPlugins; values are Modrinth slugs. Registering the same
     * name again replaces its slug.
     */
    private static final Map<String, String> REGISTERED_PLUGINS = new HashMap<>();
    
    /**
     * Zaregistruj plugin pro aktualizace z Modrinth
     */
    public static void registerPlugin(String pluginName, String modrinthSlug) {
        REGISTERED_PLUGINS.put(pluginName, modrinthSlug);
        MrLibConsoleSayer.MrSay_Info("Registered " + pluginName + " for updates (slug: " + modrinthSlug + ")");
    }
    
    /**
     * Získej všechny registrované pluginy
     */
    public static Map<String, String> getRegisteredPlugins() {
        // Returns a copy, so changes to the returned map do not reach the registry, and later
        // registrations do not show up in a copy taken earlier.
        return new HashMap<>(REGISTERED_PLUGINS);
    }
    
    /**
     * Aktualizuj plugin
     */
    public static boolean updatePlugin(String pluginName) {
        String slug = REGISTERED_PLUGINS.get(pluginName);
        
        // An unregistered name fails here before any network request or file change.
        if (slug == null) {
            MrLibConsoleSayer.MrSay_Warning("Plugin '" + pluginName + "' is not registered for updates");
            return false;
        }
        
        try {
            String versionUrl = MODRINTH_API + "/project/" + slug + "/version";
            HttpURLConnection conn = (HttpURLConnection) new URL(versionUrl).openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "MrUltimateLibrary/1.0");
            
            // Any status other than 200 ends the update before anything is written to disk.
            if (conn.getResponseCode() != 200) {
                MrLibConsoleSayer.MrSay_Error("Failed to fetch version info for " + pluginName);
                return false;
            }
            
            StringBuilder response = new StringBuilder();
            // Lines are joined without separators; extractDownloadUrl only searches for quoted
            // keys, so the lost line breaks do not matter.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
            }
            
            String json = response.toString();
            String downloadUrl = extractDownloadUrl(json);
            
            if (downloadUrl == null) {
                MrLibConsoleSayer.MrSay_Error("Could not find download URL for " + pluginName);
                return false;
            }
            
            // Stáhni nový JAR
            File pluginsFolder = new File("plugins");
            // The download goes to a separate "-new.jar" name, so the installed jar is untouched
            // until the download has completed; findPluginJar skips this name so it is never
            // mistaken for the installed jar.
            File newFile = new File(pluginsFolder, pluginName + "-new.jar");
            
            MrLibConsoleSayer.MrSay_Info("Downloading " + pluginName + "...");
            downloadFile(downloadUrl, newFile);
            
            // Najdi a přejmenuj starý soubor na .old
            File oldFile = findPluginJar(pluginName);
            // When no installed jar matches, the update proceeds as a fresh install under
            // "Name.jar".
            if (oldFile != null && oldFile.exists()) {
                // For example, "Shop-1.2.jar" becomes "Shop-1.2.jar.old", which deleteOldVersions
                // later matches by its ".jar.old" ending.
                File oldMarked = new File(pluginsFolder, oldFile.getName() + ".old");
                if (!oldFile.renameTo(oldMarked)) {
                    // The download is dropped so two versions of the plugin are not loaded.
                    newFile.delete();
                    MrLibConsoleSayer.MrSay_Error("Failed to update " + pluginName + ": could not rename " + oldFile.getName());
                    return false;
                }
                MrLibConsoleSayer.MrSay_Info("Marked old version for deletion: " + oldFile.getName());
            }
            
            // Přejmenuj nový soubor
            File finalFile = new File(pluginsFolder, pluginName + ".jar");
            // The final name carries no version suffix, so "Shop-1.2.jar" is replaced by
            // "Shop.jar". If this rename fails, the old jar already has its ".old" name and the
            // download stays as "Name-new.jar".
            if (!newFile.renameTo(finalFile)) {
                MrLibConsoleSayer.MrSay_Error("Failed to update " + pluginName + ": could not rename " + newFile.getName());
                return false;
            }
            
            MrLibConsoleSayer.MrSay_Success("Downloaded " + pluginName + " successfully!");
            return true;
            
        } catch (Exception e) {
            // Network, I/O and URL errors, including those thrown by downloadFile, all end here as
            // false, so updateAllPlugins carries on with the next plugin.
            MrLibConsoleSayer.MrSay_Error("Failed to update " + pluginName + ": " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Aktualizuj všechny registrované pluginy
     */
    public static int updateAllPlugins() {
        // Counts only updates that returned true; deletion of ".jar.old" files happens once after
        // the loop, covering files renamed in this run and any left from earlier runs.
        int updated = 0;
        
        // Only plugins that are both loaded and registered are updated; registered names with no
        // loaded plugin are skipped.
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
            String pluginName = plugin.getName();
            
            if (REGISTERED_PLUGINS.containsKey(pluginName)) {
                if (updatePlugin(pluginName)) {
                    updated++;
                }
            }
        }
        
        // Smaž stará .old-verze
        deleteOldVersions();
        return updated;
    }
    
    /**
     * Extrahuj download URL z Modrinth JSON response
     */
    private static String extractDownloadUrl(String json) {
        try {
            // Najdi první "files" array
            int filesIndex = json.indexOf("\"files\"");
            // The first "files" key anywhere in the response is used, which is the file list of
            // the first version object in the text, and the first "url" after it is taken.
            if (filesIndex == -1) return null;
            
            // Najdi první "url" uvnitř files
            int urlIndex = json.indexOf("\"url\"", filesIndex);
            if (urlIndex == -1) return null;
            
            // Extrahuj URL string
            int startQuote = json.indexOf("\"", urlIndex + 6);
            int endQuote = json.indexOf("\"", startQuote + 1);
            
            if (startQuote == -1 || endQuote == -1) return null;
            
            return json.substring(startQuote + 1, endQuote);
        } catch (Exception e) {
            // Any exception gives null, which updatePlugin reports as a missing download URL.
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Stáhni soubor z URL
     */
    private static void downloadFile(String urlStr, File destination) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestProperty("User-Agent", "MrUltimateLibrary/1.0");
        
        // Streams the body in 8 KB chunks straight into the destination, replacing any existing
        // file there; an HTTP error status makes getInputStream throw an IOException that
        // propagates to updatePlugin.
        try (InputStream in = conn.getInputStream();
             FileOutputStream out = new FileOutputStream(destination)) {
            
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        }
    }
    
    /**
     * Najdi jar soubor pluginu (bez právě staženého -new.jar)
     */
    private static File findPluginJar(String pluginName) {
        File pluginsFolder = new File("plugins");
        // The name is the plugin's, alone or followed by a version ("Name.jar", "Name-1.2.jar"),
        // so another plugin whose name starts with it is not picked.
        File[] files = pluginsFolder.listFiles((dir, name) -> 
            name.matches("(?i)" + Pattern.quote(pluginName) + "([-_ ]v?\\d.*)?\\.jar")
                && !name.equalsIgnoreCase(pluginName + "-new.jar"));
        
        // Matching is case-insensitive: for "Shop" it accepts "Shop.jar", "shop-1.2.jar" and
        // "Shop_v2.jar", but not "ShopPlus.jar", "Shop-new.jar" or "Shop.jar.old". When several
        // match, only the first one returned is renamed.
        if (files != null && files.length > 0) {
            return files[0];
        }
        // Null when the folder does not exist (listFiles returns null) or nothing matches.
        return null;
    }
    
    /**
     * Smaž stará .old-verze
     */
    private static void deleteOldVersions() {
        File pluginsFolder = new File("plugins");
        // Picks up every ".jar.old" file regardless of which plugin produced it; a file that
        // cannot be deleted is skipped silently and is retried on a later run.
        File[] oldFiles = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar.old"));
        
        if (oldFiles != null) {
            for (File oldFile : oldFiles) {
                if (oldFile.delete()) {
                    MrLibConsoleSayer.MrSay_Info("Deleted old version: " + oldFile.getName());
                }
            }
        }
    }
}
