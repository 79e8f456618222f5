// Stand-in of CMI's main class: the plug-in instance and its hologram manager. Written for MrSellChests' host.
package com.Zrips.CMI;

import com.Zrips.CMI.Modules.Holograms.HologramManager;

import org.bukkit.plugin.java.JavaPlugin;

public class CMI extends JavaPlugin {
    private static CMI instance;
    private final HologramManager hologramManager = new HologramManager();

    public CMI() {
        instance = this;
    }

    public static CMI getInstance() {
        return instance;
    }

    public HologramManager getHologramManager() {
        return hologramManager;
    }
}
