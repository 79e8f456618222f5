// Stand-in of Bukkit's InventoryHolder, written for MrSellChests' host.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
