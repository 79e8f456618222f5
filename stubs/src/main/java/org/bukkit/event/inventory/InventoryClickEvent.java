// Stand-in of Bukkit's InventoryClickEvent (a click on a raw slot of the open view), written for MrSellChests' host.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final InventoryView view;
    private final int rawSlot;
    private final ClickType click;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public Inventory getInventory() { return view.getTopInventory(); }
    public ClickType getClick() { return click; }
    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isRightClick() { return click.isRightClick(); }
    public boolean isShiftClick() { return click.isShiftClick(); }
    public int getRawSlot() { return rawSlot; }

    /** The inventory under the raw slot: the top one, then the player's own; null outside both. */
    public Inventory getClickedInventory() {
        int top = view.getTopInventory().getSize();
        if (rawSlot < 0 || rawSlot >= top + 36) return null;
        return rawSlot < top ? view.getTopInventory() : view.getBottomInventory();
    }

    /** The slot within the clicked inventory: the player's storage rows (9-35) come before the hotbar (0-8). */
    public int getSlot() {
        int top = view.getTopInventory().getSize();
        if (rawSlot < top) return rawSlot;
        int own = rawSlot - top;
        return own < 27 ? own + 9 : own - 27;
    }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
