// Stand-in of Bukkit's World: blocks by position and the entities spawned in it, written for MrSellChests' host.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;

public class World {
    private final String name;
    private final UUID uid;
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) {
        // A position never set reads as AIR here, not as generated terrain.
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(this, x, y, z));
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /** Creates the entity, lets the function set it up, then adds it to this world. */
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        T entity;
        try {
            entity = clazz.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn entity of class " + clazz.getName(), e);
        }
        entity.teleport(new Location(this, location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch()));
        if (function != null) function.accept(entity);
        return entity;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        Class<? extends Entity> clazz = switch (type) {
            // Only these four types spawn here, while Bukkit spawns any spawnable type.
            case ARMOR_STAND -> ArmorStand.class;
            case TEXT_DISPLAY -> TextDisplay.class;
            case ITEM_DISPLAY -> ItemDisplay.class;
            case ITEM -> Item.class;
            default -> throw new IllegalArgumentException("Cannot spawn " + type);
        };
        return spawn(location, clazz, null);
    }

    /** A copy: removing entities while iterating it is safe. */
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) players.add(p);
        return players;
    }

    public List<Entity> getNearbyEntities(Location location, double dx, double dy, double dz) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            // Only each entity's position is tested here, while Bukkit tests its bounding box
            // against the box.
            if (Math.abs(l.getX() - location.getX()) <= dx && Math.abs(l.getY() - location.getY()) <= dy
                    && Math.abs(l.getZ() - location.getZ()) <= dz) found.add(e);
        }
        return found;
    }

    /** Stand-in only: entities join and leave through Entity.teleport and Entity.remove. */
    public void addEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    @Override
    public String toString() {
        return "World{name=" + name + "}";
    }
}
