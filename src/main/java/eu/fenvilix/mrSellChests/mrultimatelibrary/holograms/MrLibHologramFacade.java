/*
 * Chooses one hologram backend and passes hologram calls to it, adding line filtering and optional
 * debug logging. setupProviders rebuilds the map with the two built-in providers and picks the
 * active one: the preferred name if it is enabled, else the TextDisplay provider, else the Entity
 * provider, else none. With none, isEnabled is false, create, update and delete do nothing, and
 * exists checks return false. Create, update and delete each check isEnabled, read the
 * debug-holograms config flag and then forward to the active provider. shutdown cleans up, shuts
 * the provider down and drops the singleton, so the next getInstance builds a fresh facade with no
 * preferred name.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.holograms;

import eu.fenvilix.mrSellChests.holograms.HologramProvider;
import eu.fenvilix.mrsellchests.mrultimatelibrary.MrUltimateLibrary;
import eu.fenvilix.mrsellchests.mrultimatelibrary.holograms.providers.MrLibEntityHologramProvider;
import eu.fenvilix.mrsellchests.mrultimatelibrary.holograms.providers.MrLibTextDisplayHologramProvider;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibConsoleSayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

/**
 * Facade for hologram operations with automatic provider detection and fallback
 */
public class MrLibHologramFacade implements HologramProvider {
    private static MrLibHologramFacade instance;
    /**
     * Filled only by setupProviders, under the names that setPreferredProvider and setProvider
     * look up.
     */
    private final Map<String, MrLibHologramProvider> providers = new HashMap<>();
    /**
     * Null when no registered provider reports isEnabled.
     */
    private MrLibHologramProvider activeProvider;
    private String preferredProvider = null;

    private MrLibHologramFacade() {
        setupProviders();
    }

    /**
     * Built lazily; the constructor runs provider selection at once and logs the outcome.
     */
    public static MrLibHologramFacade getInstance() {
        if (instance == null) {
            instance = new MrLibHologramFacade();
        }
        return instance;
    }

    /**
     * Set preferred hologram provider by name and re-run provider selection.
     */
    public void setPreferredProvider(String providerName) {
        // The name is kept, and setupProviders replaces the map with new provider objects before
        // selecting; an unknown or disabled name logs a warning and selection falls through to
        // auto-detection.
        this.preferredProvider = providerName;
        // Re-setup providers so we prioritize preferred provider in selection
        setupProviders();
    }

    private void setupProviders() {
        Plugin MrUltimateLibraryPlugin = MrUltimateLibrary.getInstance();

        // Always register built-in native providers
        providers.clear();
        // The map was cleared just above, so each run starts from only these two providers, and
        // their keys are the names the preferred and setProvider lookups must match.
        providers.put("MrUltimateLibrary-Entity", new MrLibEntityHologramProvider(MrUltimateLibraryPlugin));
        providers.put("MrUltimateLibrary-TextDisplay", new MrLibTextDisplayHologramProvider(MrUltimateLibraryPlugin));

        // If a preferred provider is specified, try it first
        if (preferredProvider != null && !preferredProvider.isEmpty()) {
            MrLibHologramProvider preferred = providers.get(preferredProvider);
            if (preferred != null && preferred.isEnabled()) {
                activeProvider = preferred;
                MrLibConsoleSayer.MrSay_Success("Hologram support enabled: " + preferredProvider);
                return;
            } else {
                MrLibConsoleSayer.MrSay_Warning("Preferred hologram provider '" + preferredProvider + "' not available, trying alternatives...");
            }
        }

        // Prefer TextDisplay-based provider when auto-detecting
        MrLibHologramProvider textDisplayProvider = providers.get("MrUltimateLibrary-TextDisplay");
        if (textDisplayProvider != null && textDisplayProvider.isEnabled()) {
            activeProvider = textDisplayProvider;
            MrLibConsoleSayer.MrSay_Success("Hologram support enabled: MrUltimateLibrary-TextDisplay (auto-detected)");
            return;
        }

        // Fallback to Entity-based provider
        MrLibHologramProvider entityProvider = providers.get("MrUltimateLibrary-Entity");
        if (entityProvider != null && entityProvider.isEnabled()) {
            activeProvider = entityProvider;
            MrLibConsoleSayer.MrSay_Success("Hologram support enabled: MrUltimateLibrary-Entity (fallback)");
            return;
        }

        // No working hologram provider found
        activeProvider = null;
        MrLibConsoleSayer.MrSay_Warning("Hologram support disabled: No providers available");
    }

    /**
     * Set the active hologram provider by name
     */
    public boolean setProvider(String providerName) {
        // Switches only among registered, enabled providers; the name is not stored as preferred,
        // so a later setPreferredProvider selection can replace this choice.
        MrLibHologramProvider provider = providers.get(providerName);
        if (provider != null && provider.isEnabled()) {
            this.activeProvider = provider;
            MrLibConsoleSayer.MrSay_Success("Hologram provider set to: " + providerName);
            return true;
        }
        MrLibConsoleSayer.MrSay_Warning("Failed to set hologram provider: " + providerName + " (not available)");
        return false;
    }

    public boolean isEnabled() {
        return activeProvider != null;
    }

    public void createHologram(String name, Location location, List<String> lines) {
        // With no active provider the call returns silently.
        if (!isEnabled()) return;

        // Apply global placeholder filter to all lines
        List<String> filteredLines = filterHologramLines(lines);
        // Debug: log facade-level create (before provider handles it)
        try {
            // The debug log sits in a catch of Throwable, so a failure reading the config or
            // building the message never stops the create; coordinates 10.5, 64, -3.25 print as
            // (10.50, 64.00, -3.25).
            Plugin p = MrUltimateLibrary.getInstance();
            boolean debug = p != null && p.getConfig().getBoolean("debug-holograms", false);
            if (debug) {
                String prov = activeProvider != null ? activeProvider.getProviderName() : "null";
                String world = location != null && location.getWorld() != null ? location.getWorld().getName() : "null";
                eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibConsoleSayer.MrSay_Info("[Holograms-Facade] create name='" + name + "' provider=" + prov + " world=" + world + " loc=" + (location != null ? String.format("(%.2f, %.2f, %.2f)", location.getX(), location.getY(), location.getZ()) : "null") + " lines=" + (filteredLines != null ? filteredLines.size() : 0));
            }
        } catch (Throwable ignored) {
        }
        // The provider receives the filtered copy, never the caller's list.
        activeProvider.createHologram(name, location, filteredLines);
    }

    public void updateHologram(String name, List<String> lines) {
        if (!isEnabled()) return;

        // Apply global placeholder filter to all lines
        List<String> filteredLines = filterHologramLines(lines);
        try {
            Plugin p = MrUltimateLibrary.getInstance();
            boolean debug = p != null && p.getConfig().getBoolean("debug-holograms", false);
            if (debug) {
                String prov = activeProvider != null ? activeProvider.getProviderName() : "null";
                eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibConsoleSayer.MrSay_Info("[Holograms-Facade] update name='" + name + "' provider=" + prov + " lines=" + (filteredLines != null ? filteredLines.size() : 0));
            }
        } catch (Throwable ignored) {
        }
        // As with create, a null list reaches the provider as an empty one.
        activeProvider.updateHologram(name, filteredLines);
    }

    public void deleteHologram(String name) {
        if (!isEnabled()) return;
        // Debug: log facade-level delete
        try {
            Plugin p = MrUltimateLibrary.getInstance();
            boolean debug = p != null && p.getConfig().getBoolean("debug-holograms", false);
            if (debug) {
                String prov = activeProvider != null ? activeProvider.getProviderName() : "null";
                eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibConsoleSayer.MrSay_Info("[Holograms-Facade] delete name='" + name + "' provider=" + prov);
            }
        } catch (Throwable ignored) {
        }
        activeProvider.deleteHologram(name);
    }

    /**
     * Clean up all holograms
     */
    public void cleanupAllHolograms() {
        try {
            Plugin p = MrUltimateLibrary.getInstance();
            boolean debug = p != null && p.getConfig().getBoolean("debug-holograms", false);
            if (debug) {
                MrLibConsoleSayer.MrSay_Info("[Holograms-Facade] cleanupAllHolograms invoked");
            }
        } catch (Throwable ignored) {
        }
        // Only the two built-in types are handled, and they are the only ones setupProviders
        // registers; with no active provider neither test matches and nothing happens.
        if (activeProvider instanceof MrLibEntityHologramProvider) {
            ((MrLibEntityHologramProvider) activeProvider).cleanupAllHolograms();
        } else if (activeProvider instanceof MrLibTextDisplayHologramProvider) {
            ((MrLibTextDisplayHologramProvider) activeProvider).cleanupAllHolograms();
        }
    }

    /**
     * Returns false rather than forwarding when no provider is active.
     */
    public boolean hologramExists(String name) {
        if (!isEnabled()) return false;
        return activeProvider.hologramExists(name);
    }

    /**
     * Alias for hologramExists.
     */
    public boolean has(String name) {
        if (!isEnabled()) return false;
        return activeProvider.hologramExists(name);
    }

    /**
     * Get the name of the currently active hologram provider
     *
     * @return Provider name or null if none active
     */
    public String getActiveProviderName() {
        // Null when selection found no enabled provider.
        if (activeProvider == null) return null;
        return activeProvider.getProviderName();
    }

    /**
     * Get the active hologram provider instance
     *
     * @return Active provider or null
     */
    public MrLibHologramProvider getActiveProvider() {
        return activeProvider;
    }

    /**
     * Get performance statistics for entity hologram provider
     *
     * @return Performance stats string or null if not using entity provider
     */
    public String getEntityHologramPerformanceStats() {
        // Null whenever the active provider is not the Entity one, including when none is active.
        if (activeProvider instanceof MrLibEntityHologramProvider) {
            return ((MrLibEntityHologramProvider) activeProvider).getPerformanceStats();
        }
        return null;
    }

    /**
     * Force update all entity holograms
     */
    public void forceUpdateAllEntityHolograms() {
        // Does nothing unless the Entity provider is active.
        if (activeProvider instanceof MrLibEntityHologramProvider) {
            ((MrLibEntityHologramProvider) activeProvider).forceUpdateAll();
        }
    }

    /**
     * Check if using entity hologram provider
     *
     * @return True if using internal entity holograms
     */
    public boolean isUsingEntityProvider() {
        return activeProvider instanceof MrLibEntityHologramProvider;
    }

    /**
     * Shutdown and cleanup
     */
    public void shutdown() {
        cleanupAllHolograms();
        // Holograms are cleaned up before the provider's own shutdown runs.
        if (activeProvider instanceof MrLibEntityHologramProvider) {
            ((MrLibEntityHologramProvider) activeProvider).shutdown();
        } else if (activeProvider instanceof MrLibTextDisplayHologramProvider) {
            ((MrLibTextDisplayHologramProvider) activeProvider).shutdown();
        }
        providers.clear();
        activeProvider = null;
        // Dropping the singleton makes the next getInstance construct a new facade, which re-runs
        // setupProviders without the preferred name.
        instance = null;
    }

    /**
     * Filter hologram lines to remove invalid placeholders like (!holographic-fill)
     *
     * @param lines Original lines
     * @return Filtered lines
     */
    private List<String> filterHologramLines(List<String> lines) {
        // A null list yields an empty list, and null lines are dropped, so the result can be
        // shorter than the input.
        if (lines == null) return new ArrayList<>();

        List<String> filteredLines = new ArrayList<>();
        for (String line : lines) {
            if (line == null) continue;
            // Remove all (! patterns for invalid placeholders
            String filteredLine = line.replaceAll("\\(!.*?\\)", "");
            filteredLines.add(filteredLine);
        }
        return filteredLines;
    }
}
