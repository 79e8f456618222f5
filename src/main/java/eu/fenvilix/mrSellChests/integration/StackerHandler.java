/*
 * Reads and sets the stack count of a dropped item entity.
 */
package eu.fenvilix.mrSellChests.integration;

import org.bukkit.entity.Item;

public interface StackerHandler {
    int getItemStackSize(Item item);
    void setItemStackSize(Item item, int size);
}
