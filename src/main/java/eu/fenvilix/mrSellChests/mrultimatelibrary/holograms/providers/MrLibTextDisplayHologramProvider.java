/*
 * Exposes the TextDisplay hologram manager through the MrLibHologramProvider interface, passing
 * each create, update, delete and lookup by hologram name to the singleton obtained in the
 * constructor. Availability is decided at runtime by whether the server's Bukkit API has the
 * TextDisplay class, independent of whether a manager was obtained. Each call that touches the
 * manager first tests the field for null, so a missing manager turns operations into no-ops and
 * queries into false or a fixed message.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.holograms.providers;

import eu.fenvilix.mrsellchests.mrultimatelibrary.holograms.MrLibHologramProvider;
import eu.fenvilix.mrsellchests.mrultimatelibrary.holograms.displays.MrLibTextDisplayHologramManager;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public class MrLibTextDisplayHologramProvider implements MrLibHologramProvider {

    private final MrLibTextDisplayHologramManager manager;
    private final Plugin plugin;

    public MrLibTextDisplayHologramProvider(Plugin plugin) {
        this.plugin = plugin;
        this.manager = MrLibTextDisplayHologramManager.getInstance(plugin);
    }

    @Override
    public void createHologram(String name, Location location, List<String> lines) {
        if (manager != null) {
            manager.createHologram(name, location, lines);
        }
    }

    @Override
    public void updateHologram(String name, List<String> lines) {
        if (manager != null) {
            manager.updateHologram(name, lines);
        }
    }

    @Override
    public void deleteHologram(String name) {
        if (manager != null) {
            manager.removeHologram(name);
        }
    }

    @Override
    public boolean isEnabled() {
        // Check if TextDisplay class exists
        try {
            // Class.forName throws ClassNotFoundException when the type is absent; catching
            // Throwable also counts linkage errors as unsupported, and either way the method falls
            // through to false.
            Class.forName("org.bukkit.entity.TextDisplay");
            return true;
        } catch (Throwable ignored) {
            // TextDisplay not supported in this version
        }
        return false;
    }

    @Override
    public boolean hologramExists(String name) {
        return manager != null && manager.hologramExists(name);
    }

    @Override
    public String getProviderName() {
        return "MrUltimateLibrary-TextDisplay";
    }
    
    public String getPerformanceStats() {
        // A fixed text replaces the stats when the field is null, so callers never receive null
        // here.
        return manager != null ? manager.getPerformanceStats() : "Manager not initialized";
    }
    
    public void cleanupAllHolograms() {
        if (manager != null) {
            manager.removeAllHolograms();
        }
    }
    
    public void forceUpdateAll() {
        if (manager != null) {
            manager.forceUpdateAll();
        }
    }
    
    public void shutdown() {
        if (manager != null) {
            manager.shutdown();
        }
    }
}
