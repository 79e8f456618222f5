// Stand-in of Bukkit's HumanEntity: a name, an inventory and the inventory open on screen. Written for MrSellChests' host.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import standin.StandInInventory;
import standin.StandInPlayerInventory;

public class HumanEntity extends Entity implements InventoryHolder {
    private final String name;
    private final PlayerInventory inventory = new StandInPlayerInventory(this);
    private final InventoryView craftingView = new InventoryView(new StandInInventory(this, 5, "Crafting"), inventory, this);
    private InventoryView openView = craftingView;

    protected HumanEntity(String name, UUID uuid) {
        super(uuid);
        this.name = name;
    }

    public String getName() { return name; }

    @Override
    public PlayerInventory getInventory() { return inventory; }

    /**
     * No open or close event fires here, unlike Bukkit, where these calls fire inventory open and
     * close events.
     */
    public InventoryView openInventory(Inventory inventory) {
        openView = new InventoryView(inventory, this.inventory, this);
        return openView;
    }

    /** The view on screen; the player's own crafting view when nothing else is open. */
    public InventoryView getOpenInventory() { return openView; }

    public void closeInventory() { openView = craftingView; }
}
