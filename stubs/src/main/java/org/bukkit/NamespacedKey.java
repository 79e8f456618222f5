// Stand-in of Bukkit's NamespacedKey, written for MrSellChests' host.
package org.bukkit;

import java.util.Locale;
import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    /** The plug-in's name is lower-cased for the namespace; the key is taken as given. */
    public NamespacedKey(Plugin plugin, String key) {
        // Bukkit lower-cases the key too, so a key with capitals throws only here.
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    /** Both parts are checked as the server does: lower-case letters, digits and . _ - (and / in the key). */
    public NamespacedKey(String namespace, String key) {
        if (!namespace.matches("[a-z0-9._-]+")) throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
        if (!key.matches("[a-z0-9/._-]+")) throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
        this.namespace = namespace;
        this.key = key;
    }

    public String getKey() { return key; }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
