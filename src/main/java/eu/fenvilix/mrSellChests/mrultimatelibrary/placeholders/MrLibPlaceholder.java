/*
 * Callback that returns a placeholder's text for a player and the parameters after its name.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.placeholders;

import org.bukkit.entity.Player;

@FunctionalInterface
public interface MrLibPlaceholder {
    String onRequest(Player player, String params);
}
