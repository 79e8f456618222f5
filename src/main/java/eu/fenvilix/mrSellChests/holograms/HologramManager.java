package eu.fenvilix.mrSellChests.holograms;

import eu.fenvilix.mrSellChests.MrSellChests;
import eu.fenvilix.mrsellchests.mrultimatelibrary.holograms.MrLibHologramFacade;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Picks one hologram provider at startup and forwards all calls to it, but only while holograms
 * are switched on in the config.
 */
public class HologramManager {
    private final MrSellChests plugin;
    private final Map<String, HologramProvider> providers;
    private HologramProvider activeProvider;

    /**
     * Constructs a new HologramManager for managing holograms.
     *
     * @param plugin The main plugin instance
     */
    public HologramManager(MrSellChests plugin) {
        this.plugin = plugin;
        this.providers = new HashMap<>();
        setupProviders();
    }

    /**
     * Sets up available hologram providers and selects the active provider.
     */
    private void setupProviders() {
        providers.put("DecentHolograms", new DecentHologramProvider());
        providers.put("CMIHolograms", new CMIHologramProvider());
        providers.put("MrUltimateLibrary", MrLibHologramFacade.getInstance());

        // Valid values are the map keys "DecentHolograms", "CMIHolograms" and "MrUltimateLibrary".
        // An unknown name falls through to the search below.
        String providerName = plugin.getConfig().getString("MrSellChests.Holograms.Provider", "DecentHolograms");
        HologramProvider provider = providers.get(providerName);

        if (provider != null && provider.isEnabled()) {
            activeProvider = provider;
        } else {
            // Try to find any enabled provider
            for (HologramProvider p : providers.values()) {
                if (p.isEnabled()) {
                    activeProvider = p;
                    break;
                }
            }
        }
    }

    /**
     * Checks if holograms are enabled and a valid provider is available.
     *
     * @return true if holograms are enabled and a provider is available, false otherwise
     */
    public boolean isHologramsEnabled() {
        ConfigurationSection hologramSection = plugin.getConfig().getConfigurationSection("MrSellChests.Holograms");
        // All three must hold. The Holograms section must exist, Enabled defaults to true when
        // absent, and a provider must have been found.
        if (hologramSection != null && plugin.getConfig().getBoolean("MrSellChests.Holograms.Enabled", true) && activeProvider != null) {
            return true;
        }
        return false;
    }

    /**
     * Creates a new hologram at the specified location with the given lines if holograms are enabled.
     *
     * @param name     The name/ID of the hologram
     * @param location The location to create the hologram
     * @param lines    The lines of text to display
     */
    public void createHologram(String name, Location location, List<String> lines) {
        // The guard also keeps activeProvider from being used while it is null.
        if (!isHologramsEnabled()) return;
        activeProvider.createHologram(name, location, lines);
    }

    /**
     * Updates an existing hologram with new lines if holograms are enabled.
     *
     * @param name  The name/ID of the hologram to update
     * @param lines The new lines of text to display
     */
    public void updateHologram(String name, List<String> lines) {
        if (!isHologramsEnabled()) return;
        activeProvider.updateHologram(name, lines);
    }

    /**
     * Deletes a hologram with the specified name if holograms are enabled.
     *
     * @param name The name/ID of the hologram to delete
     */
    public void deleteHologram(String name) {
        if (!isHologramsEnabled()) return;
        activeProvider.deleteHologram(name);
    }

    /**
     * Checks if a hologram with the specified name exists, if holograms are enabled.
     *
     * @param name The name/ID of the hologram to check
     * @return true if the hologram exists and holograms are enabled, false otherwise
     */
    public boolean hologramExists(String name) {
        if (!isHologramsEnabled()) return false;
        return activeProvider.hologramExists(name);
    }
}
