// Stand-in of the DecentHolograms plug-in: keeps the holograms made through DHAPI and lists the enabled ones on the console's "holograms".
package standin.optional;

import eu.decentsoftware.holograms.api.holograms.Hologram;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import standin.WorldActions;

public class DecentHologramsPlugin extends JavaPlugin {
    private final Map<String, Hologram> holograms = new LinkedHashMap<>();
    private final Supplier<List<String>> listing = () -> {
        List<String> lines = new ArrayList<>();
        for (Hologram h : holograms.values()) {
            if (!h.isEnabled()) continue;
            lines.add("DecentHolograms " + h.getName() + " " + WorldActions.at(h.getLocation()) + ": "
                    + String.join(" / ", h.getLines().stream().map(WorldActions::plain).toList()));
        }
        return lines;
    };

    /** The holograms of the loaded DecentHolograms stand-in, by name. */
    public static Map<String, Hologram> holograms() {
        return ((DecentHologramsPlugin) Bukkit.getPluginManager().getPlugin("DecentHolograms")).holograms;
    }

    @Override
    public void onEnable() {
        WorldActions.EXTRA_HOLOGRAMS.add(listing);
    }

    @Override
    public void onDisable() {
        WorldActions.EXTRA_HOLOGRAMS.remove(listing);
        holograms.clear();
    }
}
