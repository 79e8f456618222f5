// Stand-in of AxMinions' Minion: a minion with its owner.
package com.artillexstudios.axminions.api.minions;

import org.bukkit.OfflinePlayer;

public class Minion {
    private final OfflinePlayer owner;

    public Minion(OfflinePlayer owner) {
        this.owner = owner;
    }

    public OfflinePlayer getOwner() {
        return owner;
    }
}
