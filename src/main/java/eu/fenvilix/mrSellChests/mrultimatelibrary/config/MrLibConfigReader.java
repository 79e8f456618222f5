package eu.fenvilix.mrsellchests.mrultimatelibrary.config;

import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Universal config reader that supports both prefixed and non-prefixed keys
 * This allows configs to have plugin prefixes for main file use, but read from library when prefix is removed
 */
public class MrLibConfigReader {
    
    /**
     * The plugin name is used as the root of the prefixed lookups.
     */
    private final String pluginName;
    private final FileConfiguration config;
    
    public MrLibConfigReader(String pluginName, FileConfiguration config) {
        this.pluginName = pluginName;
        this.config = config;
    }
    
    /**
     * Get string value, trying both prefixed and non-prefixed paths
     */
    public String getString(String path) {
        return getString(path, null);
    }
    
    public String getString(String path, String def) {
        // Try non-prefixed first (library default)
        if (config.contains(path) && !config.isConfigurationSection(path)) {
            return config.getString(path, def);
        }
        
        // Try with plugin prefix
        String prefixes[] = {
            pluginName + ".",
            pluginName + ".config.",
            pluginName + ".Config."
        };
        
        for (String prefix : prefixes) {
            String prefixedPath = prefix + path;
            // Unlike the unprefixed check, this does not skip sections, so a section at a prefixed
            // path is read through getString.
            if (config.contains(prefixedPath)) {
                return config.getString(prefixedPath, def);
            }
        }
        
        return def;
    }
    
    /**
     * Get int value, trying both prefixed and non-prefixed paths
     */
    public int getInt(String path, int def) {
        // Try non-prefixed first
        if (config.contains(path) && !config.isConfigurationSection(path)) {
            return config.getInt(path, def);
        }
        
        // Try with plugin prefix
        String prefixes[] = {
            pluginName + ".",
            pluginName + ".config.",
            pluginName + ".Config."
        };
        
        for (String prefix : prefixes) {
            String prefixedPath = prefix + path;
            if (config.contains(prefixedPath)) {
                return config.getInt(prefixedPath, def);
            }
        }
        
        return def;
    }
    
    /**
     * Get boolean value, trying both prefixed and non-prefixed paths
     */
    public boolean getBoolean(String path, boolean def) {
        // Try non-prefixed first
        if (config.contains(path) && !config.isConfigurationSection(path)) {
            return config.getBoolean(path, def);
        }
        
        // Try with plugin prefix
        String prefixes[] = {
            pluginName + ".",
            pluginName + ".config.",
            pluginName + ".Config."
        };
        
        for (String prefix : prefixes) {
            String prefixedPath = prefix + path;
            if (config.contains(prefixedPath)) {
                return config.getBoolean(prefixedPath, def);
            }
        }
        
        return def;
    }
    
    /**
     * Get double value, trying both prefixed and non-prefixed paths
     */
    public double getDouble(String path, double def) {
        // Try non-prefixed first
        if (config.contains(path) && !config.isConfigurationSection(path)) {
            return config.getDouble(path, def);
        }
        
        // Try with plugin prefix
        String prefixes[] = {
            pluginName + ".",
            pluginName + ".config.",
            pluginName + ".Config."
        };
        
        for (String prefix : prefixes) {
            String prefixedPath = prefix + path;
            if (config.contains(prefixedPath)) {
                return config.getDouble(prefixedPath, def);
            }
        }
        
        return def;
    }
    
    /**
     * Get string list, trying both prefixed and non-prefixed paths
     */
    public List<String> getStringList(String path) {
        // Try non-prefixed first
        if (config.contains(path) && !config.isConfigurationSection(path)) {
            return config.getStringList(path);
        }
        
        // Try with plugin prefix
        String prefixes[] = {
            pluginName + ".",
            pluginName + ".config.",
            pluginName + ".Config."
        };
        
        for (String prefix : prefixes) {
            String prefixedPath = prefix + path;
            if (config.contains(prefixedPath)) {
                return config.getStringList(prefixedPath);
            }
        }
        
        // When nothing matches, the unprefixed path is read again; Bukkit returns an empty list
        // for a missing path, not null.
        return config.getStringList(path);
    }
    
    /**
     * Get configuration section, trying both prefixed and non-prefixed paths
     */
    public ConfigurationSection getConfigurationSection(String path) {
        // If path is null or empty, try plugin prefix
        if (path == null || path.isEmpty()) {
            if (config.isConfigurationSection(pluginName)) {
                return config.getConfigurationSection(pluginName);
            }
            String prefixes[] = {
                pluginName + ".config",
                pluginName + ".Config"
            };
            for (String prefix : prefixes) {
                if (config.isConfigurationSection(prefix)) {
                    return config.getConfigurationSection(prefix);
                }
            }
            // Fallback to root
            return config;
        }
        
        // Try non-prefixed first
        if (config.isConfigurationSection(path)) {
            return config.getConfigurationSection(path);
        }
        
        // Try with plugin prefix
        String prefixes[] = {
            pluginName + ".",
            pluginName + ".config.",
            pluginName + ".Config."
        };
        
        for (String prefix : prefixes) {
            String prefixedPath = prefix + path;
            if (config.isConfigurationSection(prefixedPath)) {
                return config.getConfigurationSection(prefixedPath);
            }
        }
        
        // Returns null when no section is found at any prefix, unlike the empty-path case.
        return null;
    }
    
    /**
     * Get ConfigurationSection (alias for getConfigurationSection)
     */
    public ConfigurationSection getSection(String path) {
        return getConfigurationSection(path);
    }
    
    /**
     * Check if path exists (tries both prefixed and non-prefixed)
     */
    public boolean contains(String path) {
        // Unlike the getters, a section at the path also counts as present here.
        if (config.contains(path)) {
            return true;
        }
        
        String prefixes[] = {
            pluginName + ".",
            pluginName + ".config.",
            pluginName + ".Config."
        };
        
        for (String prefix : prefixes) {
            if (config.contains(prefix + path)) {
                return true;
            }
        }
        
        return false;
    }
}
