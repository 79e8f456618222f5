/*
 * Hologram backend that drives the CMI plugin's hologram manager, applying ColorSystem to every
 * line before handing the lines over. Each operation first checks isEnabled, which only tests
 * whether a plugin named CMI is loaded, and returns quietly when it is not, so no CMI call is made
 * in that case. Update, delete and existence checks all look holograms up by name.
 */
package eu.fenvilix.mrSellChests.holograms;

import com.Zrips.CMI.CMI;
import com.Zrips.CMI.Modules.Holograms.CMIHologram;

import eu.fenvilix.mrSellChests.util.ColorSystem;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class CMIHologramProvider implements HologramProvider {
    @Override
    public void createHologram(String name, Location location, List<String> lines) {
        if (!isEnabled()) return;

        List<String> colorizedLines = lines.stream()
                .map(ColorSystem::colorize)
                .collect(Collectors.toList());
        // Move hologram down slightly
        Location adjustedLocation = location.clone().subtract(0, 0.5, 0);
        // The location was cloned before being lowered by 0.5 blocks, so the caller's Location
        // object stays unchanged.
        CMIHologram hologram = new CMIHologram(name, adjustedLocation);
        hologram.setLines(colorizedLines);
        // The hologram is registered with the manager first, and update is then called to display
        // the lines just set.
        CMI.getInstance().getHologramManager().addHologram(hologram);
        hologram.update();
    }

    @Override
    public void updateHologram(String name, List<String> lines) {
        if (!isEnabled()) return;

        CMIHologram hologram = CMI.getInstance().getHologramManager().getByName(name);
        // A name the manager does not know is ignored rather than created.
        if (hologram == null) return;

        List<String> colorizedLines = lines.stream()
                .map(ColorSystem::colorize)
                .collect(Collectors.toList());
        hologram.setLines(colorizedLines);
        hologram.update();
    }

    @Override
    public void deleteHologram(String name) {
        if (!isEnabled()) return;

        CMIHologram hologram = CMI.getInstance().getHologramManager().getByName(name);
        if (hologram != null) {
            hologram.remove();
        }
    }

    @Override
    public boolean isEnabled() {
        return Bukkit.getPluginManager().getPlugin("CMI") != null;
    }

    @Override
    public boolean hologramExists(String name) {
        if (!isEnabled()) return false;

        return CMI.getInstance().getHologramManager().getByName(name) != null;
    }
}
