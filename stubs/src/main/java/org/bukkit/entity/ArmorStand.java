// Stand-in of Bukkit's ArmorStand, written for MrSellChests' host.
package org.bukkit.entity;

public class ArmorStand extends Entity {
    private boolean marker, small;

    public boolean isMarker() { return marker; }
    public void setMarker(boolean marker) { this.marker = marker; }
    public boolean isSmall() { return small; }
    public void setSmall(boolean small) { this.small = small; }
}
