/*
 * Keeps one lazily created manager in a static field and hands it out through two getInstance
 * methods. Its hologram operations accept their arguments without acting on them, and its queries
 * answer false or an empty string.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.holograms.entities;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

/**
 * No-op hologram manager.
 */
public class MrLibEntityHologramManager {

    private static MrLibEntityHologramManager instance;

    public MrLibEntityHologramManager(Plugin plugin) {
    }

    public static MrLibEntityHologramManager getInstance(Plugin plugin) {
        // Only the first caller's plugin reaches the constructor; later calls return the existing
        // instance whatever plugin they pass.
        if (instance == null) {
            instance = new MrLibEntityHologramManager(plugin);
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Plugin) has run once.
     */
    public static MrLibEntityHologramManager getInstance() {
        return instance;
    }

    public void createHologram(String name, Location location, List<String> lines) {
    }

    public void removeHologram(String name) {
    }

    public void updateHologram(String name, List<String> lines) {
    }

    public boolean hologramExists(String name) {
        return false;
    }

    public String getPerformanceStats() {
        return "";
    }

    public void forceUpdateAll() {
    }

    public void removeAllHolograms() {
    }

    public void shutdown() {
    }
}
