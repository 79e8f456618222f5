// Stand-in of Bukkit's MetadataValue: a value a plug-in attached to something under a key.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();

    Plugin getOwningPlugin();
}
