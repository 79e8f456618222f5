package eu.fenvilix.mrSellChests.api;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;

/**
 * PriceProvider is an API interface for price integrations used by MrSellChests.
 */
public interface PriceProvider {
    /** Returns the name of this provider. */
    String getName();

    /** Returns the sell price for the given item stack and target player. */
    double getSellPrice(ItemStack item, OfflinePlayer target);

    /** Returns whether this price provider is currently available (hooked correctly). */
    boolean isAvailable();
}
