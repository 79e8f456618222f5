// Stand-in of Bukkit's ArmorStand, written for MrSellChests' host.
package org.bukkit.entity;

public class ArmorStand extends Entity {
    private boolean marker, small;

    public void setMarker(boolean marker) { this.marker = marker; }
    public void setSmall(boolean small) { this.small = small; }
}
