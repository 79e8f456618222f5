// Stand-in of DecentHolograms' DHAPI: holograms by name, kept by the DecentHolograms stand-in plug-in. Written for MrSellChests' host.
package eu.decentsoftware.holograms.api;

import eu.decentsoftware.holograms.api.holograms.Hologram;

import java.util.List;

import org.bukkit.Location;

import standin.optional.DecentHologramsPlugin;

public final class DHAPI {
    private DHAPI() {
    }

    public static Hologram getHologram(String name) {
        return DecentHologramsPlugin.holograms().get(name);
    }

    /** A new hologram under that name; refused (IllegalArgumentException) while one exists. */
    public static Hologram createHologram(String name, Location location, List<String> lines) {
        if (getHologram(name) != null) throw new IllegalArgumentException("Hologram " + name + " already exists");
        Hologram hologram = new Hologram(name, location, lines);
        DecentHologramsPlugin.holograms().put(name, hologram);
        return hologram;
    }

    public static void setHologramLines(Hologram hologram, List<String> lines) {
        hologram.setLines(lines);
    }
}
