package eu.fenvilix.mrsellchests.mrultimatelibrary.placeholders;

import eu.fenvilix.mrsellchests.mrultimatelibrary.MrUltimateLibrary;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * The library's PlaceholderAPI expansion: %mrlib_<plugin>_<placeholder>[_<params>]% is answered by
 * the placeholder registered under that plugin through MrLibRegisterPlaceholders.
 */
public class MrLibPlaceholderExpansion extends PlaceholderExpansion {

    @Override
    public @NotNull String getIdentifier() {
        return "mrlib";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleDev";
    }

    @Override
    public @NotNull String getVersion() {
        return MrUltimateLibrary.VERSION;
    }

    @Override
    public boolean persist() {
        // True keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    /**
     * The plugin name ends at the first underscore; the rest is read as DynamicPlaceholderExpansion
     * reads it, so placeholder names containing underscores still resolve.
     */
    @Override
    public String onPlaceholderRequest(Player player, @NotNull String params) {
        // "shop_top_balance" gives plugin "shop" and the rest "top_balance".
        String[] parts = params.split("_", 2);
        // Without an underscore there is no placeholder name; null tells PlaceholderAPI the
        // placeholder is unknown.
        if (parts.length < 2) return null;
        return new MrLibRegisterPlaceholders.DynamicPlaceholderExpansion(parts[0]).onPlaceholderRequest(player, parts[1]);
    }
}
