// Stand-in of Bukkit's InventoryView: the top inventory on screen over the player's own. Written for MrSellChests' host.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import standin.StandInInventory;

public class InventoryView {
    private final Inventory top, bottom;
    private final HumanEntity player;

    public InventoryView(Inventory top, Inventory bottom, HumanEntity player) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
    }

    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return bottom; }
    public HumanEntity getPlayer() { return player; }

    public String getTitle() {
        // Other tops give an empty title here.
        return top instanceof StandInInventory s ? s.getTitle() : "";
    }
}
