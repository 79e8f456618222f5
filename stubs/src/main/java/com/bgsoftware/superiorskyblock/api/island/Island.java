// Stand-in of SuperiorSkyblock2's Island: an owner and x/z bounds (every height) in one world.
package com.bgsoftware.superiorskyblock.api.island;

import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;

import org.bukkit.Location;

public class Island {
    private final SuperiorPlayer owner;
    private final String world;
    private final int minX, minZ, maxX, maxZ;

    /** The bounds are the two corners, in either order, both inclusive. */
    public Island(SuperiorPlayer owner, String world, int x1, int z1, int x2, int z2) {
        this.owner = owner;
        this.world = world;
        this.minX = Math.min(x1, x2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxZ = Math.max(z1, z2);
    }

    public SuperiorPlayer getOwner() {
        return owner;
    }

    public boolean isInside(Location location) {
        return location.getWorld() != null && location.getWorld().getName().equals(world)
                && location.getBlockX() >= minX && location.getBlockX() <= maxX
                && location.getBlockZ() >= minZ && location.getBlockZ() <= maxZ;
    }
}
