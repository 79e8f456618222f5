// Stand-in of Bukkit's PersistentDataContainer: values by namespaced key, serialisable with an ItemStack. Written for MrSellChests' host.
package org.bukkit.persistence;

import java.io.Serializable;
import java.util.LinkedHashMap;
import org.bukkit.NamespacedKey;

public class PersistentDataContainer implements Serializable {
    private static final long serialVersionUID = 1L;
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        if (value == null) throw new IllegalArgumentException("value is null");
        values.put(key.toString(), value);
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        // This checks the stored Java class against the complex type. A value set as BOOLEAN
        // therefore fails has(key, BYTE) here, while Bukkit, which stores booleans as bytes,
        // accepts it.
        return type.getComplexType().isInstance(values.get(key.toString()));
    }

    public boolean has(NamespacedKey key) {
        return values.containsKey(key.toString());
    }

    /** The value, or null when the key is missing or holds another type. */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key.toString());
        if (v != null && !type.getComplexType().isInstance(v))
            throw new IllegalArgumentException("The found tag instance (" + v.getClass().getSimpleName() + ") cannot store " + type.getComplexType().getSimpleName());
        return type.getComplexType().cast(v);
    }

    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        return has(key, type) ? get(key, type) : defaultValue;
    }

    public void remove(NamespacedKey key) {
        values.remove(key.toString());
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** Stand-in only: a copy for ItemMeta.clone. */
    public PersistentDataContainer copy() {
        PersistentDataContainer c = new PersistentDataContainer();
        c.values.putAll(values);
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PersistentDataContainer c && c.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
