/*
 * Contract for a hologram backend: holograms are addressed by name, and isEnabled tells the facade
 * whether this backend may be selected.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.holograms;

import java.util.List;

import org.bukkit.Location;

public interface MrLibHologramProvider {
    void createHologram(String name, Location location, List<String> lines);

    void updateHologram(String name, List<String> lines);

    void deleteHologram(String name);

    boolean isEnabled();

    boolean hologramExists(String name);

    String getProviderName();
}
