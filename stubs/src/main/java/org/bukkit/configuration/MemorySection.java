// Stand-in of the Bukkit configuration API (org.bukkit.configuration.MemorySection).
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section kept in memory, its keys in the order they were set. */
public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection parent;
    private final String path;

    /** The root section (a configuration). */
    protected MemorySection() {
        this.parent = null;
        this.path = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        this.parent = parent;
        this.path = parent.path.isEmpty() ? name : parent.path + "." + name;
    }

    /** The defaults of the root configuration, or null; the root overrides this. */
    protected ConfigurationSection rootDefaults() {
        return parent == null ? null : parent.rootDefaults();
    }

    /** Whether the root configuration's defaults count as its own keys; the root overrides this. */
    protected boolean rootCopyDefaults() {
        return parent != null && parent.rootCopyDefaults();
    }

    private Object getDefault(String path) {
        ConfigurationSection defaults = rootDefaults();
        return defaults == null ? null : defaults.get(this.path.isEmpty() ? path : this.path + "." + path);
    }

    /** The value stored here at the path (defaults not looked at), or null. */
    private Object find(String path) {
        if (path.isEmpty()) {
            return this;
        }
        // Here and in put the parts split on a fixed '.', while Bukkit takes the separator from
        // the root's options.
        String[] keys = path.split("\\.", -1);
        MemorySection section = this;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = section.map.get(keys[i]);
            if (!(next instanceof MemorySection)) {
                return null;
            }
            section = (MemorySection) next;
        }
        return section.map.get(keys[keys.length - 1]);
    }

    /**
     * Stores the value at the path, creating sections on the way; null removes it, a Map or a
     * section becomes a new section holding a copy of its entries. Returns what was stored.
     */
    protected Object put(String path, Object value) {
        String[] keys = path.split("\\.", -1);
        MemorySection section = this;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = section.map.get(keys[i]);
            if (!(next instanceof MemorySection)) {
                if (value == null) {
                    return null;
                }
                next = new MemorySection(section, keys[i]);
                section.map.put(keys[i], next);
            }
            section = (MemorySection) next;
        }
        String key = keys[keys.length - 1];
        if (value == null) {
            section.map.remove(key);
            return null;
        }
        if (value instanceof Map || value instanceof ConfigurationSection) {
            MemorySection child = new MemorySection(section, key);
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    child.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            } else {
                ConfigurationSection source = (ConfigurationSection) value;
                for (String sourceKey : source.getKeys(false)) {
                    child.put(sourceKey, source.get(sourceKey));
                }
            }
            value = child;
        }
        section.map.put(key, value);
        return value;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        ConfigurationSection defaults = rootDefaults();
        if (defaults != null && rootCopyDefaults()) {
            ConfigurationSection section = path.isEmpty() ? defaults : defaults.getConfigurationSection(path);
            if (section != null) {
                keys.addAll(section.getKeys(deep));
            }
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof MemorySection) {
                for (String sub : ((MemorySection) entry.getValue()).getKeys(true)) {
                    keys.add(entry.getKey() + "." + sub);
                }
            }
        }
        return keys;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        Object value = find(path);
        return value != null ? value : def;
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value != null ? value.toString() : def;
    }

    @Override
    public int getInt(String path) {
        Object def = getDefault(path);
        return getInt(path, def instanceof Number ? ((Number) def).intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    @Override
    public double getDouble(String path) {
        Object def = getDefault(path);
        return getDouble(path, def instanceof Number ? ((Number) def).doubleValue() : 0);
    }

    @Override
    public double getDouble(String path, double def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        Object def = getDefault(path);
        return getBoolean(path, def instanceof Boolean ? (Boolean) def : false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object value = get(path, def);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    @Override
    public List<String> getStringList(String path) {
        Object value = get(path, null);
        if (!(value instanceof List)) {
            value = getDefault(path);
        }
        List<String> result = new ArrayList<>();
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean || item instanceof Character) {
                    result.add(String.valueOf(item));
                }
            }
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value != null) {
            return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
        }
        // A section only the defaults have is created here, as Bukkit does.
        return getDefault(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override
    public ConfigurationSection createSection(String path) {
        return (ConfigurationSection) put(path, new LinkedHashMap<>());
    }

    @Override
    public void set(String path, Object value) {
        put(path, value);
    }

    @Override
    public void setComments(String path, List<String> comments) {
    }
}
