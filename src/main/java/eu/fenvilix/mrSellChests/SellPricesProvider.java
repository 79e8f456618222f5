package eu.fenvilix.mrSellChests;

import eu.fenvilix.mrSellChests.api.PriceProvider;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;

/**
 * Prices from MrSellChests.Sell-Prices (loaded from sell-prices.yml): the material's price times
 * the stack's amount, 0 for a material without a price.
 */
public class SellPricesProvider implements PriceProvider {
    private final MrSellChests plugin;

    public SellPricesProvider(MrSellChests plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "Sell-Prices";
    }

    @Override
    public double getSellPrice(ItemStack item, OfflinePlayer target) {
        // The key is the material's enum name, for example WHEAT. A price of 0.5 on 64 items gives
        // 32.0, and a material with no price gives 0, which sell skips.
        return plugin.getConfig().getDouble("MrSellChests.Sell-Prices." + item.getType().name(), 0.0) * item.getAmount();
    }

    @Override
    public boolean isAvailable() {
        // Always true, since the prices come only from the config.
        return true;
    }
}
