// Stand-in of Bukkit's BukkitObjectInputStream (plain Java serialisation), written for MrSellChests' host.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class BukkitObjectInputStream extends ObjectInputStream {
    /**
     * Resolves no ConfigurationSerializable wrappers, unlike Bukkit's.
     */
    public BukkitObjectInputStream(InputStream in) throws IOException {
        super(in);
    }
}
