// Stand-in of CMI's hologram: a name, a location and lines, shown as set at the last update(). Written for MrSellChests' host.
package com.Zrips.CMI.Modules.Holograms;

import com.Zrips.CMI.CMI;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

public class CMIHologram {
    private final String name;
    private final Location location;
    private List<String> lines = new ArrayList<>();
    private List<String> shown = new ArrayList<>();

    public CMIHologram(String name, Location location) {
        this.name = name;
        this.location = location.clone();
    }

    public String getName() { return name; }
    public Location getLocation() { return location.clone(); }

    public void setLines(List<String> lines) {
        this.lines = new ArrayList<>(lines);
    }

    /** Shows the lines set so far. */
    public void update() {
        shown = new ArrayList<>(lines);
    }

    /** Stand-in only: the lines shown. */
    public List<String> getShownLines() {
        return new ArrayList<>(shown);
    }

    /** Gone from CMI's hologram manager. */
    public void remove() {
        CMI.getInstance().getHologramManager().holograms.remove(name, this);
    }
}
