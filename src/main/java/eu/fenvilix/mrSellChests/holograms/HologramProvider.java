/*
 * Contract each hologram backend implements, addressing holograms by name, with isEnabled
 * reporting whether that backend can be used.
 */
package eu.fenvilix.mrSellChests.holograms;

import java.util.List;

import org.bukkit.Location;

public interface HologramProvider {
    void createHologram(String name, Location location, List<String> lines);
    void updateHologram(String name, List<String> lines);
    void deleteHologram(String name);
    boolean isEnabled();
    boolean hologramExists(String name);
}
