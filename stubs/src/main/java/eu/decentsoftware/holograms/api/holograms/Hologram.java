// Stand-in of DecentHolograms' Hologram: a named hologram at a location with its lines. Written for MrSellChests' host.
package eu.decentsoftware.holograms.api.holograms;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

import standin.optional.DecentHologramsPlugin;

public class Hologram {
    private final String name;
    private final Location location;
    private List<String> lines;
    private boolean enabled;

    public Hologram(String name, Location location, List<String> lines) {
        this.name = name;
        this.location = location.clone();
        this.lines = new ArrayList<>(lines);
    }

    public String getName() { return name; }
    public Location getLocation() { return location.clone(); }
    public List<String> getLines() { return new ArrayList<>(lines); }
    public void setLines(List<String> lines) { this.lines = new ArrayList<>(lines); }

    /** Shown only while enabled. */
    public void enable() { enabled = true; }
    public boolean isEnabled() { return enabled; }

    /** Gone from DecentHolograms. */
    public void delete() {
        DecentHologramsPlugin.holograms().remove(name, this);
    }
}
