// Stand-in of SuperiorSkyblock2's IslandDisbandEvent: an island is disbanded.
package com.bgsoftware.superiorskyblock.api.events;

import com.bgsoftware.superiorskyblock.api.island.Island;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class IslandDisbandEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Island island;

    public IslandDisbandEvent(Island island) {
        this.island = island;
    }

    public Island getIsland() { return island; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
