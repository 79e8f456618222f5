// Stand-in of Bukkit's Container: the state of a block that holds an inventory. Written for MrSellChests' host.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public interface Container extends BlockState {
    /** The block's own inventory: changes to it change the block. */
    Inventory getInventory();
}
