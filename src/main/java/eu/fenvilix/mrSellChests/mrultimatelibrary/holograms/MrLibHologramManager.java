/*
 * Thin pass-through to the hologram facade: each method fetches MrLibHologramFacade.getInstance()
 * at call time and returns its result unchanged, so this class holds no state of its own. Because
 * the lookup happens on every call, a call made after the facade's shutdown creates a new facade,
 * which runs provider selection again.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.holograms;

import java.util.List;

import org.bukkit.Location;

/**
 * Delegate that forwards calls to MrLibHologramFacade
 */
public class MrLibHologramManager {
    private static MrLibHologramManager instance;

    private MrLibHologramManager() {}

    public static MrLibHologramManager getInstance() {
        if (instance == null) {
            instance = new MrLibHologramManager();
        }
        return instance;
    }

    public void createHologram(String name, Location location, List<String> lines) {
        MrLibHologramFacade.getInstance().createHologram(name, location, lines);
    }

    public void updateHologram(String name, List<String> lines) {
        MrLibHologramFacade.getInstance().updateHologram(name, lines);
    }

    public void deleteHologram(String name) {
        MrLibHologramFacade.getInstance().deleteHologram(name);
    }

    public boolean hologramExists(String name) {
        return MrLibHologramFacade.getInstance().hologramExists(name);
    }

    public void cleanupAllHolograms() {
        MrLibHologramFacade.getInstance().cleanupAllHolograms();
    }

    public String getActiveProviderName() {
        return MrLibHologramFacade.getInstance().getActiveProviderName();
    }

    /**
     * Does nothing unless the facade's active provider is the Entity one.
     */
    public void forceUpdateAllEntityHolograms() {
        MrLibHologramFacade.getInstance().forceUpdateAllEntityHolograms();
    }

    public boolean isEnabled() {
        return MrLibHologramFacade.getInstance().isEnabled();
    }

    /**
     * Returns false, leaving the active provider as it was, when the name is not a registered,
     * enabled provider.
     */
    public boolean setProvider(String providerName) {
        return MrLibHologramFacade.getInstance().setProvider(providerName);
    }

    /**
     * Alias for hologramExists.
     */
    public boolean has(String name) {
        return MrLibHologramFacade.getInstance().has(name);
    }
}
