// Stand-in of Bukkit's Block: a position in a world with a material; a container material holds an inventory. Written for MrSellChests' host.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import standin.StandInInventory;

public class Block {
    private final World world;
    private final int x, y, z;
    private Material type = Material.AIR;
    private Inventory inventory;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Material getType() { return type; }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    /** A container material (chest, barrel, hopper...) gets an empty inventory; any other drops it. */
    public void setType(Material type) {
        int size = containerSize(type);
        if (size == 0) inventory = null;
        else if (this.type != type || inventory == null) inventory = new StandInInventory(null, size, type.name());
        this.type = type;
    }

    /** A Container holding the block's inventory when it is a container, else a plain BlockState. */
    public BlockState getState() {
        Inventory held = inventory;
        return held == null ? new BlockState() { } : (Container) () -> held;
    }

    /** Stand-in only: the container inventory of this block, or null when it is no container. */
    public Inventory getContainerInventory() {
        return inventory;
    }

    public static int containerSize(Material m) {
        return switch (m) {
            case CHEST, TRAPPED_CHEST, BARREL, SHULKER_BOX -> 27;
            case HOPPER -> 5;
            case DISPENSER, DROPPER -> 9;
            default -> 0;
        };
    }

    @Override
    public String toString() {
        return "Block{" + world.getName() + ":" + x + ":" + y + ":" + z + " " + type + "}";
    }
}
