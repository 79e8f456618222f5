// Stand-in of Bukkit's BukkitObjectOutputStream (plain Java serialisation), written for MrSellChests' host.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class BukkitObjectOutputStream extends ObjectOutputStream {
    /**
     * Wraps no ConfigurationSerializable objects, unlike Bukkit's.
     */
    public BukkitObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }
}
