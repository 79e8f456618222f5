package eu.fenvilix.mrSellChests.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * Custom inventory holder for the invite inventory.
 */
public class InviteInventoryHolder implements InventoryHolder {

    /**
     * Gets the inventory.
     *
     * @return always null; the holder only marks the inventory type
     */
    @Override
    public @NotNull Inventory getInventory() {
        // Bukkit code that calls getInventory on this holder gets null despite the annotation;
        // callers only test the holder type.
        return null;
    }
}
