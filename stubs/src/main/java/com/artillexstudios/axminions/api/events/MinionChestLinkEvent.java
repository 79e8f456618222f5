// Stand-in of AxMinions' MinionChestLinkEvent: a minion is about to link to a container block; cancelling stops it.
package com.artillexstudios.axminions.api.events;

import com.artillexstudios.axminions.api.minions.Minion;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class MinionChestLinkEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Minion minion;
    private final Block block;
    private boolean cancelled;

    public MinionChestLinkEvent(Minion minion, Block block) {
        this.minion = minion;
        this.block = block;
    }

    public Minion getMinion() { return minion; }
    public Block getBlock() { return block; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
