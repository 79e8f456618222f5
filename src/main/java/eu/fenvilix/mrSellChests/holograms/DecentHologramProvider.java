/*
 * Hologram backend built on the DecentHolograms API, colorizing every line with ColorSystem before
 * passing it on. Every method returns early, or returns false, unless a plugin named
 * DecentHolograms is loaded. Creation replaces any hologram already registered under the same
 * name, so calling it twice for one name leaves a single hologram. Update only changes the lines
 * of a hologram that already exists.
 */
package eu.fenvilix.mrSellChests.holograms;

import eu.decentsoftware.holograms.api.DHAPI;
import eu.decentsoftware.holograms.api.holograms.Hologram;
import eu.fenvilix.mrSellChests.util.ColorSystem;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class DecentHologramProvider implements HologramProvider {
    @Override
    public void createHologram(String name, Location location, List<String> lines) {
        if (!isEnabled()) return;
        // Remove existing hologram with this name
        Hologram existingHolo = DHAPI.getHologram(name);
        if (existingHolo != null) {
            existingHolo.delete();
        }
        // Create the hologram
        List<String> colorizedLines = lines.stream().map(ColorSystem::colorize).collect(Collectors.toList());
        Hologram hologram = DHAPI.createHologram(name, location, colorizedLines);
        // A null result leaves nothing to enable. Otherwise enable is called, and it is called
        // once more if the hologram still reports disabled.
        if (hologram != null) {
            hologram.enable();
            if (!hologram.isEnabled()) {
                hologram.enable();
            }
        }
    }

    @Override
    public void updateHologram(String name, List<String> lines) {
        if (!isEnabled()) return;

        Hologram hologram = DHAPI.getHologram(name);
        // Unknown names are ignored. The hologram's location stays as it was and only its lines
        // are replaced.
        if (hologram == null) return;

        List<String> colorizedLines = lines.stream().map(ColorSystem::colorize).collect(Collectors.toList());
        DHAPI.setHologramLines(hologram, colorizedLines);
    }

    @Override
    public void deleteHologram(String name) {
        if (!isEnabled()) return;

        Hologram hologram = DHAPI.getHologram(name);
        if (hologram != null) {
            hologram.delete();
        }
    }

    @Override
    public boolean isEnabled() {
        return Bukkit.getPluginManager().getPlugin("DecentHolograms") != null;
    }

    @Override
    public boolean hologramExists(String name) {
        if (!isEnabled()) return false;

        return DHAPI.getHologram(name) != null;
    }
}
