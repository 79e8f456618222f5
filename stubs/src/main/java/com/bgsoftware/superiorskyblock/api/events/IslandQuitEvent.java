// Stand-in of SuperiorSkyblock2's IslandQuitEvent: a player leaves an island.
package com.bgsoftware.superiorskyblock.api.events;

import com.bgsoftware.superiorskyblock.api.island.Island;
import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class IslandQuitEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final SuperiorPlayer player;
    private final Island island;

    public IslandQuitEvent(SuperiorPlayer player, Island island) {
        this.player = player;
        this.island = island;
    }

    public SuperiorPlayer getPlayer() { return player; }
    public Island getIsland() { return island; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
