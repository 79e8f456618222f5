/*
 * Adapts the shared entity hologram manager to the MrLibHologramProvider interface, forwarding
 * create, update, delete and existence calls by hologram name. The manager is fetched once in the
 * constructor through getInstance(plugin), so the instance is shared with every other holder of
 * that singleton. Each forwarding method tests the field for null first, turning calls into no-ops
 * and queries into false or a fixed message.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.holograms.providers;

import eu.fenvilix.mrsellchests.mrultimatelibrary.holograms.MrLibHologramProvider;
import eu.fenvilix.mrsellchests.mrultimatelibrary.holograms.entities.MrLibEntityHologramManager;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public class MrLibEntityHologramProvider implements MrLibHologramProvider {

    private final MrLibEntityHologramManager manager;
    private final Plugin plugin;

    public MrLibEntityHologramProvider(Plugin plugin) {
        this.plugin = plugin;
        this.manager = MrLibEntityHologramManager.getInstance(plugin);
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
        return true; // Always enabled
    }

    @Override
    public boolean hologramExists(String name) {
        // Short-circuits to false when no manager is held, so hologramExists is never invoked on a
        // null reference.
        return manager != null && manager.hologramExists(name);
    }

    @Override
    public String getProviderName() {
        return "MrUltimateLibrary-Entity";
    }
    
    public String getPerformanceStats() {
        // A fixed text replaces the stats when the field is null, so callers never receive null
        // here.
        return manager != null ? manager.getPerformanceStats() : "Manager not initialized";
    }
    
    public void forceUpdateAll() {
        if (manager != null) {
            manager.forceUpdateAll();
        }
    }
    
    /**
     * Vyčistí všechny hologramy
     */
    public void cleanup() {
        // Removal of all holograms goes through the manager, and cleanupAllHolograms reaches it
        // only by way of this method.
        if (manager != null) {
            manager.removeAllHolograms();
        }
    }
    
    /**
     * Vyčistí všechny hologramy (alias pro cleanup)
     */
    public void cleanupAllHolograms() {
        cleanup();
    }
    
    public void shutdown() {
        if (manager != null) {
            manager.shutdown();
        }
    }
}
