// Stand-in of CMI's hologram manager: the registered holograms by name. Written for MrSellChests' host.
package com.Zrips.CMI.Modules.Holograms;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HologramManager {
    final Map<String, CMIHologram> holograms = new LinkedHashMap<>();

    public void addHologram(CMIHologram hologram) {
        holograms.put(hologram.getName(), hologram);
    }

    public CMIHologram getByName(String name) {
        return holograms.get(name);
    }

    /** Stand-in only: every registered hologram. */
    public List<CMIHologram> getHolograms() {
        return new ArrayList<>(holograms.values());
    }
}
