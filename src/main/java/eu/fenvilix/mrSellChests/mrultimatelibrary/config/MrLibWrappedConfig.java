/*
 * Presents a wrapped FileConfiguration through the YamlConfiguration API, so plugin code can read
 * keys with or without a plugin-name prefix. Each getter and set call first passes its path
 * through resolvePath. That method tries fixed renames for one plugin, then the exact path, then
 * the path with a known prefix stripped, then with each prefix added. contains runs its own prefix
 * check instead, and getKeys returns the wrapped keys untranslated. With no wrapped config, the
 * getters return fixed defaults, while set and save fall back to the inherited YAML storage.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

@SuppressWarnings("all")
public class MrLibWrappedConfig extends YamlConfiguration {
    private final String pluginName;
    private final FileConfiguration original;
    
    /**
     * Copies the wrapped config's defaults and its copyDefaults option, so that inherited
     * behaviour uses the same defaults as the wrapped data.
     */
    public MrLibWrappedConfig(String pluginName, FileConfiguration original) {
        this.pluginName = pluginName;
        this.original = original;
        
        if (original != null) {
            if (original.getDefaults() != null) {
                setDefaults(original.getDefaults());
            }
            options().copyDefaults(original.options().copyDefaults());
        }
    }
    
    /**
     * Returns the first match: fixed rename, exact path, prefix stripped, prefix added, or else
     * the input unchanged. For example, with plugin "Shop", "Shop.Config.Price" that is not stored
     * first tries "Config.Price", because "Shop." matches too. It then tries "Price" through the
     * "Shop.Config." prefix, since startsWith is case-sensitive and "Shop.config." does not match.
     */
    private String resolvePath(String path) {
        if (original == null || path == null) return path;
        
        // The plugin name and the path are both compared ignoring case, and these renames are
        // returned without checking that the target exists in the wrapped config.
        if ("MrUltimateJobs".equalsIgnoreCase(pluginName)) {
            if (path.equalsIgnoreCase("MrUltimateJobs.Settings.Disabled-Worlds")) {
                return "MrUltimateJobs.Config.DisabledWorlds.Worlds";
            }
            if (path.equalsIgnoreCase("MrUltimateJobs.Jobs-System.Max-Jobs-Per-Player")) {
                return "MrUltimateJobs.Config.Limits.MaxJobs";
            }
            if (path.equalsIgnoreCase("MrUltimateJobs.Economy.Current-Economy")) {
                return "MrUltimateJobs.Config.Economy.CurrentProvider";
            }
            if (path.equalsIgnoreCase("MrUltimateJobs.Auto-Join.Enabled")) {
                return "MrUltimateJobs.Config.AutoJobJoin.Enabled";
            }
            if (path.equalsIgnoreCase("MrUltimateJobs.Auto-Join.Jobs")) {
                return "MrUltimateJobs.Config.AutoJobJoin.Jobs";
            }
            if (path.equalsIgnoreCase("MrUltimateJobs.Tournaments.Enabled")) {
                return "MrUltimateJobs.Config.Tournaments.Enabled";
            }
            if (path.equalsIgnoreCase("MrUltimateJobs.Tournaments.Min-Players")) {
                return "MrUltimateJobs.Config.Tournaments.Min-Players";
            }
            if (path.equalsIgnoreCase("MrUltimateJobs.Tournaments.Max-Players")) {
                return "MrUltimateJobs.Config.Tournaments.Max-Players";
            }
            // Both the prefixed key and the bare "Events.Enabled" map to the same target.
            if (path.equalsIgnoreCase("MrUltimateJobs.Events.Enabled") ||
                path.equalsIgnoreCase("Events.Enabled")) {
                return "MrUltimateJobs.Config.Events.Enabled";
            }
        }
        
        if (original.contains(path)) return path;
        
        String[] prefixes = {pluginName + ".", pluginName + ".config.", pluginName + ".Config."};
        for (String prefix : prefixes) {
            if (path.startsWith(prefix)) {
                String flatPath = path.substring(prefix.length());
                if (original.contains(flatPath)) return flatPath;
            }
        }
        
        // A bare path such as "Price" becomes "Shop.Price", then "Shop.config.Price", then
        // "Shop.Config.Price", and the first one stored wins.
        for (String prefix : prefixes) {
            String nestedPath = prefix + path;
            if (original.contains(nestedPath)) return nestedPath;
        }
        
        // An unresolved path is passed on unchanged, so the wrapped config answers it with its own
        // default or missing value.
        return path;
    }
    
    @Override
    public Object get(String path) {
        // Every getter has this shape: resolve the path, then ask the wrapped config. With no
        // wrapped config it returns the given default, or null, 0, false or an empty list.
        return original != null ? original.get(resolvePath(path)) : null;
    }
    
    @Override
    public Object get(String path, Object def) {
        return original != null ? original.get(resolvePath(path), def) : def;
    }
    
    @Override
    public String getString(String path) {
        return original != null ? original.getString(resolvePath(path)) : null;
    }
    
    @Override
    public String getString(String path, String def) {
        return original != null ? original.getString(resolvePath(path), def) : def;
    }
    
    @Override
    public int getInt(String path) {
        return original != null ? original.getInt(resolvePath(path)) : 0;
    }
    
    @Override
    public int getInt(String path, int def) {
        return original != null ? original.getInt(resolvePath(path), def) : def;
    }
    
    @Override
    public double getDouble(String path) {
        return original != null ? original.getDouble(resolvePath(path)) : 0;
    }
    
    @Override
    public double getDouble(String path, double def) {
        return original != null ? original.getDouble(resolvePath(path), def) : def;
    }
    
    @Override
    public boolean getBoolean(String path) {
        return original != null ? original.getBoolean(resolvePath(path)) : false;
    }
    
    @Override
    public boolean getBoolean(String path, boolean def) {
        return original != null ? original.getBoolean(resolvePath(path), def) : def;
    }
    
    @Override
    public List<String> getStringList(String path) {
        // With no wrapped config, each call returns a new empty list.
        return original != null ? original.getStringList(resolvePath(path)) : new ArrayList<>();
    }
    
    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        if (original == null) return null;
        String resolved = resolvePath(path);
        return original.getConfigurationSection(resolved);
    }
    
    /**
     * This check skips resolvePath, so the fixed renames do not apply here. For each prefix it
     * strips the prefix when the path starts with it, and otherwise adds it. For "Shop.Price" it
     * checks "Price", "Shop.config.Shop.Price" and "Shop.Config.Shop.Price".
     */
    @Override
    public boolean contains(String path) {
        if (original == null) return false;
        if (original.contains(path)) return true;
        
        String[] prefixes = {pluginName + ".", pluginName + ".config.", pluginName + ".Config."};
        for (String prefix : prefixes) {
            if (path.startsWith(prefix)) {
                if (original.contains(path.substring(prefix.length()))) return true;
            } else {
                if (original.contains(prefix + path)) return true;
            }
        }
        return false;
    }
    
    /**
     * The keys come back as the wrapped config stores them, without any prefix added or removed.
     */
    @Override
    public Set<String> getKeys(boolean deep) {
        return original != null ? original.getKeys(deep) : new HashSet<>();
    }
    
    @Override
    public void set(String path, Object val) {
        // Writes to the original at the resolved path. The inherited set walks sections through
        // the lookups above, which would also write the original at the unresolved path, so it
        // only runs when there is no original.
        if (original != null) {
            original.set(resolvePath(path), val);
        } else {
            super.set(path, val);
        }
    }
    
    /**
     * Writes the wrapped config's content, not this object's inherited storage. Both save
     * overloads and saveToString follow this rule.
     */
    @Override
    public void save(File file) throws IOException {
        if (original != null) {
            original.save(file);
        } else {
            super.save(file);
        }
    }
    
    @Override
    public void save(String file) throws IOException {
        if (original != null) {
            original.save(file);
        } else {
            super.save(file);
        }
    }
    
    @Override
    public String saveToString() {
        if (original != null) {
            return original.saveToString();
        }
        return super.saveToString();
    }
    
}
