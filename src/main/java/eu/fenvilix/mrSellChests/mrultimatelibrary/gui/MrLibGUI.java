package eu.fenvilix.mrsellchests.mrultimatelibrary.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * A chest inventory whose slots may carry click handlers. MrLibGUIManager routes the clicks made in
 * it; they are cancelled unless setCancelClick(false) was called.
 */
public class MrLibGUI implements InventoryHolder {

    private final Inventory inventory;
    /**
     * Keyed by slot number of this inventory, which is also the raw slot of a click in it.
     */
    private final Map<Integer, Consumer<InventoryClickEvent>> handlers = new HashMap<>();
    private boolean cancelClick = true;

    public MrLibGUI(String title, int rows) {
        // Chest inventories come in rows of 9, e.g. 3 rows give 27 slots. This GUI is the holder,
        // so MrLibGUIManager can recognise its inventory.
        this.inventory = Bukkit.createInventory(this, rows * 9, title);
    }

    public void setCancelClick(boolean cancelClick) {
        this.cancelClick = cancelClick;
    }

    public int getSize() {
        return inventory.getSize();
    }

    public void setItem(int slot, ItemStack item) {
        setItem(slot, item, null);
    }

    /**
     * Without a handler the slot keeps the one it had, unless the slot is emptied; so MrLibPagedGUI's
     * page buttons still work after their icons are redrawn.
     */
    public void setItem(int slot, ItemStack item, Consumer<InventoryClickEvent> handler) {
        inventory.setItem(slot, item);
        if (handler != null) {
            handlers.put(slot, handler);
        } else if (item == null) {
            handlers.remove(slot);
        }
    }

    /**
     * Puts the item in every slot of the outer ring: the top and bottom rows and both side columns.
     */
    public void fillBorder(ItemStack item) {
        int size = getSize();
        for (int slot = 0; slot < size; slot++) {
            // With 27 slots this is 0-8, 18-26, 9 and 17; every other slot keeps what it had.
            if (slot < 9 || slot >= size - 9 || slot % 9 == 0 || slot % 9 == 8) {
                setItem(slot, item);
            }
        }
    }

    public void open(Player player) {
        player.openInventory(inventory);
    }

    /**
     * Clicks in the player's own inventory below are cancelled too; their raw slots lie past this
     * inventory's, where no handler is kept.
     */
    void handleClick(InventoryClickEvent event) {
        if (cancelClick) {
            event.setCancelled(true);
        }
        // Slots without a handler are only cancelled, or left alone when cancelClick is false.
        Consumer<InventoryClickEvent> handler = handlers.get(event.getRawSlot());
        if (handler != null) {
            handler.accept(event);
        }
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
