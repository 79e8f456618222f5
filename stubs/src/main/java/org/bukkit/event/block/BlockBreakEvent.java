// Stand-in of Bukkit's BlockBreakEvent, written for MrSellChests' host.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class BlockBreakEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Block block;
    private final Player player;
    private boolean dropItems = true;
    private boolean cancelled;

    public BlockBreakEvent(Block block, Player player) {
        this.block = block;
        this.player = player;
    }

    public Player getPlayer() { return player; }
    public Block getBlock() { return block; }
    /**
     * Only stored: unlike Bukkit, there is no isDropItems, and no experience to drop.
     */
    public void setDropItems(boolean dropItems) { this.dropItems = dropItems; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
