package eu.fenvilix.mrsellchests.mrultimatelibrary.gui;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Routes clicks in an open MrLibGUI to the handlers of its slots.
 */
public class MrLibGUIManager implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Only inventories made by MrLibGUI have it as holder; clicks in any other inventory pass
        // untouched.
        if (event.getInventory().getHolder() instanceof MrLibGUI gui) {
            gui.handleClick(event);
        }
    }
}
