// Stand-in of Bukkit's Inventory, written for MrSellChests' host (standin.StandInInventory implements it).
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /** Fills similar stacks, then empty slots; returns what did not fit by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** Takes the amounts of similar items away; returns what could not be removed by argument index. */
    HashMap<Integer, ItemStack> removeItem(ItemStack... items);

    ItemStack[] getContents();

    void setContents(ItemStack[] items);

    int firstEmpty();

    boolean isEmpty();

    void clear(int index);

    void clear();

    InventoryHolder getHolder();
}
