/*
 * Keeps a plugin's data-folder config files in step with a remote version list and records each
 * synced file in the manifest held in engine.yml. checkAndDownloadConfigs runs
 * checkAndDownloadConfigsSync on a Bukkit async task. That method reads engine.yml, gets the
 * remote list through getRemoteFiles, and for each remote file either tries to write a fresh copy,
 * merges missing keys into the existing file, or only records the file. Merging cuts the missing
 * keys' text blocks, with their comments, out of the remote template and splices them under the
 * matching parent in the local file. The manifest is saved only when an entry was added or
 * changed.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Synchronizes plugin configuration files with a remote version list.
 * Manifest entries in engine.yml use the form "filename;version[;language]".
 */
public class DevFenviLixConfigs {

    private static final String BASE_API_URL = "";
    private static final String MRSELLCHESTS_GITHUB_URL = "https://configs.example/plugin-configs/MrSellChests/";
    /**
     * Timeout in milliseconds, applied both to connecting and to reading the version list.
     */
    private static final int TIMEOUT = 10000;

    public static void checkAndDownloadConfigs(JavaPlugin plugin, String slug) {
        // Returns at once, so the HTTP request and file writes in the sync variant do not run on
        // the calling thread; the caller gets no result or completion signal.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> checkAndDownloadConfigsSync(plugin, slug));
    }

    /**
     * Does nothing when engine.yml is absent or the remote list is empty. Any exception ends the
     * run silently, and manifest changes made so far in memory are then never saved.
     */
    public static void checkAndDownloadConfigsSync(JavaPlugin plugin, String slug) {
        try {
            File engineFile = new File(plugin.getDataFolder(), "engine.yml");
            if (!engineFile.exists()) return;

            YamlConfiguration engine = YamlConfiguration.loadConfiguration(engineFile);

            // Try to find the correct prefix for our plugin
            String mainKey = plugin.getName();
            // If no root is named after the plugin, the first top-level section is used instead;
            // with no section at all the plugin name stays and the lookups below fall back to the
            // unprefixed paths.
            if (!engine.contains(mainKey)) {
                // Try to find another root that looks like a section
                for (String key : engine.getKeys(false)) {
                    if (engine.isConfigurationSection(key)) {
                        mainKey = key;
                        break;
                    }
                }
            }

            // Auto-editing defaults to on, and the prefixed setting wins over the unprefixed one
            // when both exist.
            boolean allowAutoEdit = true;
            if (engine.contains(mainKey + ".Engine.ConfigManager.AllowAutoEditConfigs")) {
                allowAutoEdit = engine.getBoolean(mainKey + ".Engine.ConfigManager.AllowAutoEditConfigs");
            } else if (engine.contains("Engine.ConfigManager.AllowAutoEditConfigs")) {
                allowAutoEdit = engine.getBoolean("Engine.ConfigManager.AllowAutoEditConfigs");
            }

            // An empty prefixed list falls back to the unprefixed list.
            List<String> manifest = engine.getStringList(mainKey + ".Engine.ConfigManager.Files");
            if (manifest == null || manifest.isEmpty()) {
                manifest = engine.getStringList("Engine.ConfigManager.Files");
            }
            if (manifest == null) manifest = new ArrayList<>();

            boolean manifestChanged = false;
            List<RemoteConfigInfo> remoteFiles = getRemoteFiles(slug);

            if (remoteFiles.isEmpty()) {
                plugin.getLogger().warning("No remote configuration files found for '" + slug + "'.");
                return;
            }

            for (RemoteConfigInfo remote : remoteFiles) {
                String filename = remote.getFilename();
                String remoteVersion = remote.getVersion();
                String remoteLang = remote.getLanguage();

                // data.yml is never synced, whatever the remote list says.
                if (filename.equals("data.yml")) continue;
                // boosters.yml is whitelisted only for MrUltimateFishing and MrSellChests
                if (filename.equals("boosters.yml") && !slug.equalsIgnoreCase("MrUltimateFishing") &&
                    !slug.equalsIgnoreCase("MrSellChests")) continue;

                String manifestEntry = null;
                int manifestIndex = -1;
                // Matching on the prefix "filename;" means only the first entry for a file counts;
                // "config.yml;1.2.0;global" matches config.yml, but "config.yml.bak;1.0" does not.
                for (int i = 0; i < manifest.size(); i++) {
                    String entry = manifest.get(i);
                    if (entry.startsWith(filename + ";")) {
                        manifestEntry = entry;
                        manifestIndex = i;
                        break;
                    }
                }

                File localFile = new File(plugin.getDataFolder(), filename);
                if (manifestEntry != null) {
                    // Entry already exists. Check update/download.
                    String[] parts = manifestEntry.split(";");
                    // The prefix match guarantees a ';', but an entry like "config.yml;" splits to
                    // a single element because trailing empty strings are dropped, so this index
                    // throws and the outer catch ends the whole run.
                    String localVer = parts[1];
                    // Entries with only two fields are treated as language "global".
                    String lang = parts.length > 2 ? parts[2] : "global";

                    // A "onetime" entry is never downloaded or updated again once listed, even if
                    // the local file has been deleted.
                    if (lang.equalsIgnoreCase("onetime")) {
                        continue;
                    }

                    // Listed but missing on disk: the file is fetched again and the entry takes
                    // the remote version while keeping its stored language.
                    if (!localFile.exists()) {
                        if (allowAutoEdit) {
                            plugin.getLogger().info("Downloading missing remote asset: " + filename);
                            if (downloadDirect(plugin, slug, filename)) {
                                manifest.set(manifestIndex, filename + ";" + remoteVersion + ";" + lang);
                                manifestChanged = true;
                            }
                        }
                    } else {
                        // Updates only on a strictly higher remote version; remote 1.3 against
                        // local 1.2.9 compares 1 with 1, then 3 with 2, and returns true.
                        if (allowAutoEdit && isNewerVersion(remoteVersion, localVer)) {
                            Bukkit.getLogger().info("[" + plugin.getName() + "] Updating remote asset: " + filename + " (" + localVer + " -> " + remoteVersion + ")");
                            if (downloadAndMerge(plugin, slug, filename)) {
                                manifest.set(manifestIndex, filename + ";" + remoteVersion + ";" + lang);
                                manifestChanged = true;
                            }
                        }
                    }
                } else {
                    // Entry is missing from manifest. Check if file exists locally.
                    if (!allowAutoEdit) continue;

                    // An unlisted file that already exists is adopted into the manifest with the
                    // remote version and language, and its content is left untouched.
                    if (localFile.exists()) {
                        manifest.add(filename + ";" + remoteVersion + ";" + remoteLang);
                        manifestChanged = true;
                    } else {
                        plugin.getLogger().info("Downloading missing remote asset: " + filename);
                        if (downloadDirect(plugin, slug, filename)) {
                            manifest.add(filename + ";" + remoteVersion + ";" + remoteLang);
                            manifestChanged = true;
                        }
                    }
                }
            }

            if (manifestChanged) {
                // Writes back under the prefixed path only if that path already exists; otherwise
                // the list goes to the unprefixed path.
                if (engine.contains(mainKey + ".Engine.ConfigManager.Files")) {
                    engine.set(mainKey + ".Engine.ConfigManager.Files", manifest);
                } else {
                    engine.set("Engine.ConfigManager.Files", manifest);
                }
                engine.save(engineFile);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the slug mrsellchests, in any letter case, has a source; every other slug yields an
     * empty list, so the sync stops with a warning.
     */
    public static List<RemoteConfigInfo> getRemoteFiles(String slug) {
        List<RemoteConfigInfo> list = new ArrayList<>();
        if (slug.equalsIgnoreCase("mrsellchests")) {
            return getMrSellChestsGitHubFiles();
        }
        return list;
    }

    /**
     * Accepts two shapes of versions.json: a flat map of filename to version, or the same map
     * under "configs", where each value is a string or an object with a "version" field. For
     * example, {"configs":{"shop.yml":{"version":"1.4"}}} yields shop.yml at 1.4. A non-200
     * response yields an empty list. An exception, such as an object value without "version", is
     * logged and returns whatever entries were added before it.
     */
    private static List<RemoteConfigInfo> getMrSellChestsGitHubFiles() {
        List<RemoteConfigInfo> list = new ArrayList<>();
        try {
            URL url = new URL(MRSELLCHESTS_GITHUB_URL + "versions.json");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);

            if (con.getResponseCode() == 200) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))) {
                    JsonObject versions = JsonParser.parseReader(in).getAsJsonObject();
                    if (versions.has("configs") && versions.get("configs").isJsonObject()) {
                        versions = versions.getAsJsonObject("configs");
                    }
                    for (String filename : versions.keySet()) {
                        JsonElement version = versions.get(filename);
                        if (version.isJsonObject() && version.getAsJsonObject().has("version")) {
                            version = version.getAsJsonObject().get("version");
                        }
                        // The language is always "global" here, so unlisted files are recorded
                        // with that language.
                        list.add(new RemoteConfigInfo(filename, version.getAsString(), "global"));
                    }
                }
            }
        } catch (Exception e) {
            Bukkit.getLogger().warning("[MrSellChests] Failed to read GitHub versions.json: " + e.getMessage());
        }
        return list;
    }


    /**
     * Returns "0.0.0" when the file is missing or no version is found. The parsed YAML is tried
     * first, then the first ten raw lines. In the raw scan, the text after the first colon is
     * taken with quotes removed, so MrUltimateLibrary-Configs-Version: "2.1" gives 2.1.
     */
    public static String getLocalConfigVersion(File file) {
        if (!file.exists()) return "0.0.0";
        try {
            FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
            if (cfg.contains("MrUltimateLibrary-Configs-Version")) {
                return cfg.getString("MrUltimateLibrary-Configs-Version", "0.0.0");
            }
        } catch (Exception ignored) {
        }
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            int lineCount = 0;
            // lineCount is checked after each read, so exactly the first ten lines are examined.
            while ((line = br.readLine()) != null && lineCount < 10) {
                lineCount++;
                if (line.contains("MrUltimateLibrary-Configs-Version:")) {
                    int idx = line.indexOf(":");
                    String val = line.substring(idx + 1).replace("\"", "").replace("'", "").trim();
                    if (!val.isEmpty()) return val;
                }
            }
        } catch (Exception ignored) {
        }
        return "0.0.0";
    }

    /**
     * Compares dot-separated numeric parts from left to right, padding the shorter version with
     * zeros, so 1.2 equals 1.2.0 and is not newer. A non-numeric part such as "2-beta", or a null
     * argument, throws inside the try and yields false, so such versions never trigger an update.
     */
    private static boolean isNewerVersion(String remote, String local) {
        try {
            String[] remoteParts = remote.split("\\.");
            String[] localParts = local.split("\\.");
            int length = Math.max(remoteParts.length, localParts.length);
            for (int i = 0; i < length; i++) {
                int r = i < remoteParts.length ? Integer.parseInt(remoteParts[i]) : 0;
                int l = i < localParts.length ? Integer.parseInt(localParts[i]) : 0;
                if (r > l) return true;
                if (r < l) return false;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Overwrites the local file with the fetched text and creates parent folders for nested names
     * such as lang/en.yml. A null or blank fetch returns false before the disk is touched. I/O
     * errors are logged and also return false, so the caller leaves the manifest entry as it was.
     */
    private static boolean downloadDirect(JavaPlugin plugin, String slug, String filename) {
        try {
            String content = fetchTemplate(slug, filename);
            if (content == null || content.trim().isEmpty()) return false;
            File localFile = new File(plugin.getDataFolder(), filename);
            if (localFile.getParentFile() != null) localFile.getParentFile().mkdirs();
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(localFile), StandardCharsets.UTF_8))) {
                writer.write(content);
            }
            return true;
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to download remote asset '" + filename + "': " + e.getMessage());
            return false;
        }
    }


    /**
     * Adds keys that exist in the remote template but not locally, copying their raw text so that
     * remote comments and layout carry over; existing local values are never overwritten. Every
     * insertion rewrites the file on disk. Any exception, including a remote YAML parse error,
     * returns false, possibly after some blocks have already been written.
     */
    private static boolean downloadAndMerge(JavaPlugin plugin, String slug, String filename) {
        try {
            String remoteContent = fetchTemplate(slug, filename);
            if (remoteContent == null || remoteContent.trim().isEmpty()) return false;

            File localFile = new File(plugin.getDataFolder(), filename);
            YamlConfiguration localConfig = YamlConfiguration.loadConfiguration(localFile);
            YamlConfiguration remoteConfig = new YamlConfiguration();
            remoteConfig.loadFromString(remoteContent);

            List<String> missingKeys = new ArrayList<>();
            for (String key : remoteConfig.getKeys(true)) {
                // Only the topmost missing key of a branch is taken, section or leaf, so a new
                // section is copied whole with its parent line; its children are not listed again.
                int dot = key.lastIndexOf('.');
                // For example, if the local file lacks "gui" entirely, "gui" is taken because it
                // has no dot, while "gui.title" and "gui.items" are skipped because their parent
                // is also missing locally.
                if (!localConfig.contains(key) && (dot == -1 || localConfig.contains(key.substring(0, dot)))) {
                    missingKeys.add(key);
                }
            }

            // With nothing to insert, the version key is raised only if the remote value is
            // strictly higher, legacy keys are still removed, and true lets the caller advance the
            // manifest version.
            if (missingKeys.isEmpty()) {
                // Update version key if needed
                if (remoteConfig.contains("MrUltimateLibrary-Configs-Version")) {
                    String localVer = getLocalConfigVersion(localFile);
                    String remoteVer = remoteConfig.getString("MrUltimateLibrary-Configs-Version");
                    if (isNewerVersion(remoteVer, localVer)) {
                        MrLibYamlUpdater.setKeyValue(localFile, "MrUltimateLibrary-Configs-Version", remoteVer);
                    }
                }
                removeLegacyKeys(localFile, filename);
                return true;
            }

            // Splitting on an optional \r handles both CRLF and LF templates.
            List<String> remoteLines = Arrays.asList(remoteContent.split("\\r?\\n"));

            for (String key : missingKeys) {
                int keyLineIdx = -1;
                // Locate the line of the missing key by its leaf name, then verify the full path
                String[] parts = key.split("\\.");
                String leafKey = parts[parts.length - 1];

                // Takes the first line starting with the leaf name, plain or quoted, whose rebuilt
                // path equals the full key. A key whose line is never found is skipped without
                // notice.
                for (int i = 0; i < remoteLines.size(); i++) {
                    String line = remoteLines.get(i);
                    String trimmed = line.trim();
                    // Match by leaf key name and ensure the path matches by checking structure
                    if (trimmed.startsWith(leafKey + ":") || trimmed.startsWith("\"" + leafKey + "\":") || trimmed.startsWith("'" + leafKey + "':")) {
                        // Path check to ensure it's the right nesting level
                        if (matchPath(remoteLines, i, key)) {
                            keyLineIdx = i;
                            break;
                        }
                    }
                }

                if (keyLineIdx != -1) {
                    List<String> block = new ArrayList<>();
                    int startIdx = keyLineIdx;

                    // Look upwards for preceding comments and blank lines
                    for (int i = keyLineIdx - 1; i >= 0; i--) {
                        String line = remoteLines.get(i);
                        String trimmed = line.trim();
                        if (trimmed.startsWith("#") || trimmed.isEmpty()) {
                            startIdx = i;
                        } else {
                            break;
                        }
                    }

                    // The block spans every following line indented deeper than the key, plus
                    // blank and comment lines in between, so a section carries all its children.
                    // Comment lines never stop the scan, so comments placed just above the next
                    // sibling are included too.
                    int endIdx = keyLineIdx;
                    int keyIndent = getIndent(remoteLines.get(keyLineIdx));
                    for (int i = keyLineIdx + 1; i < remoteLines.size(); i++) {
                        String line = remoteLines.get(i);
                        String trimmed = line.trim();
                        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                            endIdx = i;
                            continue;
                        }
                        int indent = getIndent(line);
                        if (indent > keyIndent) {
                            endIdx = i;
                        } else {
                            break;
                        }
                    }
                    for (int i = startIdx; i <= endIdx; i++) {
                        block.add(remoteLines.get(i));
                    }
                    insertBlock(localFile, key, block, plugin.getName());
                }
            }

            // After insertions the version is set to the remote value without comparison, unlike
            // the no-insert branch above.
            if (remoteConfig.contains("MrUltimateLibrary-Configs-Version")) {
                String remoteVer = remoteConfig.getString("MrUltimateLibrary-Configs-Version");
                MrLibYamlUpdater.setKeyValue(localFile, "MrUltimateLibrary-Configs-Version", remoteVer);
            }

            // Clean up legacy version keys
            removeLegacyKeys(localFile, filename);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Rebuilds a line's dotted path by walking upwards and taking each earlier non-comment line
     * with strictly smaller indentation as the next parent. For "    title:" under "  gui:" under
     * "menus:" (indents 4, 2 and 0), the path is menus.gui.title.
     */
    private static boolean matchPath(List<String> lines, int lineIdx, String targetPath) {
        // This is a helper to verify that the line at lineIdx corresponds to targetPath
        // by checking its indentation and parent keys.
        List<String> pathParts = new ArrayList<>();
        int currentIndent = getIndent(lines.get(lineIdx));
        pathParts.add(getKeyName(lines.get(lineIdx)));

        for (int i = lineIdx - 1; i >= 0; i--) {
            String line = lines.get(i);
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) continue;
            int indent = getIndent(line);
            if (indent < currentIndent) {
                pathParts.add(0, getKeyName(line));
                currentIndent = indent;
            }
        }
        String path = String.join(".", pathParts);
        return path.equals(targetPath);
    }

    /**
     * Counts leading spaces only; a tab ends the count.
     */
    private static int getIndent(String line) {
        int count = 0;
        while (count < line.length() && line.charAt(count) == ' ') count++;
        return count;
    }

    /**
     * Takes the text before the first colon and strips one pair of matching outer quotes; a line
     * with no colon is returned whole after trimming.
     */
    private static String getKeyName(String line) {
        String trimmed = line.trim();
        int colon = trimmed.indexOf(':');
        if (colon == -1) return trimmed;
        String key = trimmed.substring(0, colon).trim();
        if ((key.startsWith("\"") && key.endsWith("\"")) || (key.startsWith("'") && key.endsWith("'"))) {
            key = key.substring(1, key.length() - 1);
        }
        return key;
    }

    /**
     * Top-level keys, and keys whose parent line is not found, are appended at the end of the file
     * after a blank separator line. Otherwise the block goes right after the last line indented
     * deeper than the parent. The block keeps the remote file's indentation, so it only lines up
     * when the local parent sits at the same indentation as in the remote file.
     */
    private static void insertBlock(File file, String key, List<String> block, String pluginName) throws IOException {
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        List<String> newLines = new ArrayList<>();
        int lastDot = key.lastIndexOf('.');

        if (lastDot == -1) {
            newLines.addAll(lines);
            if (!newLines.isEmpty() && !newLines.get(newLines.size() - 1).trim().isEmpty()) newLines.add("");
            newLines.addAll(block);
        } else {
            String parentPath = key.substring(0, lastDot);
            int parentLineIdx = -1;

            // Re-scan to find parent
            List<PathSegment> pathStack = new ArrayList<>();
            // Keeps the current key path as a stack: each key line removes segments at the same or
            // deeper indentation, then pushes itself. Lines that KEY_PATTERN rejects, such as list
            // items, leave the stack unchanged. If several lines match, the last one becomes the
            // parent.
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) continue;

                Matcher matcher = KEY_PATTERN.matcher(line);
                if (matcher.find()) {
                    int indent = matcher.group(1).length();
                    String keyName = matcher.group(3);
                    pathStack.removeIf(segment -> segment.indent >= indent);
                    pathStack.add(new PathSegment(keyName, indent));
                    String currentPath = getFullPath(pathStack);
                    if (currentPath.equals(parentPath)) parentLineIdx = i;
                }
            }

            if (parentLineIdx != -1) {
                int parentIndent = getIndent(lines.get(parentLineIdx));
                int insertIdx = parentLineIdx + 1;
                // Blank and comment lines are skipped without moving insertIdx, so trailing
                // comments after the parent's last child stay below the inserted block.
                for (int i = parentLineIdx + 1; i < lines.size(); i++) {
                    String line = lines.get(i);
                    String trimmed = line.trim();
                    if (trimmed.isEmpty() || trimmed.startsWith("#")) continue;
                    int indent = getIndent(line);
                    if (indent > parentIndent) insertIdx = i + 1;
                    else break;
                }
                // The block is emitted just before the line at insertIdx. When insertIdx equals
                // the line count the loop never reaches it, so the check after the loop appends
                // the block at the end.
                for (int i = 0; i < lines.size(); i++) {
                    if (i == insertIdx) newLines.addAll(block);
                    newLines.add(lines.get(i));
                }
                if (insertIdx == lines.size()) newLines.addAll(block);
            } else {
                newLines.addAll(lines);
                if (!newLines.isEmpty() && !newLines.get(newLines.size() - 1).trim().isEmpty()) newLines.add("");
                newLines.addAll(block);
            }
        }
        Files.write(file.toPath(), newLines, StandardCharsets.UTF_8);
    }

    /**
     * One key on the current path, together with the column where it starts.
     */
    private static class PathSegment {
        String key;
        int indent;

        PathSegment(String k, int i) {
            key = k;
            indent = i;
        }
    }

    /**
     * Joins the stacked keys with dots; a key that itself contains a dot is indistinguishable from
     * two nested keys.
     */
    private static String getFullPath(List<PathSegment> pathStack) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pathStack.size(); i++) {
            sb.append(pathStack.get(i).key);
            if (i < pathStack.size() - 1) sb.append(".");
        }
        return sb.toString();
    }

    /**
     * Deletes every line, at any nesting level, that starts with config-version:, verze: or a key
     * derived from the filename; lang/en.yml gives lang_en-version:. Only the key line itself is
     * removed, and errors are ignored.
     */
    private static void removeLegacyKeys(File file, String filename) {
        try {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            List<String> newLines = new ArrayList<>();
            boolean changed = false;
            String oldKey = filename.replace(".yml", "").replace("/", "_").replace("\\", "_") + "-version";
            for (String line : lines) {
                String trimmed = line.trim();
                if (trimmed.startsWith("config-version:") || trimmed.startsWith("verze:") || trimmed.startsWith(oldKey + ":")) {
                    changed = true;
                } else {
                    newLines.add(line);
                }
            }
            if (changed) Files.write(file.toPath(), newLines, StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
    }

    private static String fetchTemplate(String slug, String filename) {
        if (!slug.equalsIgnoreCase("mrsellchests")) {
            return null;
        }
        return null;
    }

    /**
     * Filename, version and language for one remote entry, fixed at construction.
     */
    public static class RemoteConfigInfo {
        private final String filename;
        private final String version;
        private final String language;

        public RemoteConfigInfo(String filename, String version, String language) {
            this.filename = filename;
            this.version = version;
            this.language = language;
        }

        public String getFilename() {
            return filename;
        }

        public String getVersion() {
            return version;
        }

        public String getLanguage() {
            return language;
        }
    }
    /**
     * Group 1 is the leading whitespace, group 2 is an optional quote that the back-reference
     * requires to close the same way, and group 3 is the key name. Keys containing spaces or other
     * characters do not match and are ignored when paths are built.
     */
    private static final Pattern KEY_PATTERN = Pattern.compile(
        "^(\\s*)([\"']?)([a-zA-Z0-9_.-]+)\\2\\s*:(.*)$"
    );
}
