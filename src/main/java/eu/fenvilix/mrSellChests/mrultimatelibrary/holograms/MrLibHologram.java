/*
 * Binds one hologram name to a provider: each method forwards that name with its arguments to the
 * matching provider call, so this object holds no hologram state and exists() asks the provider.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.holograms;

import java.util.List;

import org.bukkit.Location;

public class MrLibHologram {
    private final String name;
    private final MrLibHologramProvider provider;

    public MrLibHologram(String name, MrLibHologramProvider provider) {
        this.name = name;
        this.provider = provider;
    }

    public void create(Location location, List<String> lines) {
        provider.createHologram(name, location, lines);
    }

    public void update(List<String> lines) {
        provider.updateHologram(name, lines);
    }

    public void delete() {
        provider.deleteHologram(name);
    }

    public boolean exists() {
        return provider.hologramExists(name);
    }

    public String getName() {
        return name;
    }
}
