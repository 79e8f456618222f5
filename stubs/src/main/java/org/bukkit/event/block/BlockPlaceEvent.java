// Stand-in of Bukkit's BlockPlaceEvent (fired with the block already set; cancelling puts the old one back), written for MrSellChests' host.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Block block;
    private final ItemStack itemInHand;
    private final Player player;
    private boolean cancelled;

    /**
     * Unlike Bukkit's, this event carries no block placed against, replaced state, hand or build
     * flag.
     */
    public BlockPlaceEvent(Block placed, ItemStack itemInHand, Player player) {
        this.block = placed;
        this.itemInHand = itemInHand;
        this.player = player;
    }

    public Player getPlayer() { return player; }
    public Block getBlock() { return block; }
    public ItemStack getItemInHand() { return itemInHand; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
