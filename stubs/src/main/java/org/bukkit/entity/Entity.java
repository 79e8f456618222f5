// Stand-in of Bukkit's Entity: kept in its world with location, name, persistent data and metadata. Written for MrSellChests' host.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;

public class Entity implements Metadatable {
    private UUID uuid = UUID.randomUUID();
    private Location location;
    private boolean dead;
    private String customName;
    private boolean customNameVisible, persistent, invisible, gravity = true;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();

    public Entity() {
    }

    protected Entity(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUniqueId() { return uuid; }
    /**
     * Unlike Bukkit, where an entity always has a world and location, both are null here until the
     * first teleport.
     */
    public World getWorld() { return location == null ? null : location.getWorld(); }

    public Location getLocation() {
        return location == null ? null : location.clone();
    }

    /** Moves the entity, from one world's entity list to the other's when the world changes. */
    public boolean teleport(Location to) {
        if (to == null || to.getWorld() == null) return false;
        if (getWorld() != to.getWorld()) {
            if (getWorld() != null) getWorld().removeEntity(this);
            if (!dead) to.getWorld().addEntity(this);
        }
        // Unlike Bukkit, which returns false for a removed entity, a dead one here is still moved
        // and true is returned.
        location = to.clone();
        return true;
    }

    public void remove() {
        dead = true;
        if (getWorld() != null) getWorld().removeEntity(this);
    }

    public boolean isDead() { return dead; }
    public boolean isValid() { return !dead; }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    public void setPersistent(boolean persistent) { this.persistent = persistent; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public void setGravity(boolean gravity) { this.gravity = gravity; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /** Replaces the value the same plug-in set under this key. */
    @Override
    public void setMetadata(String key, MetadataValue value) {
        removeMetadata(key, value.getOwningPlugin());
        metadata.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    @Override
    public List<MetadataValue> getMetadata(String key) {
        return new ArrayList<>(metadata.getOrDefault(key, List.of()));
    }

    @Override
    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    @Override
    public void removeMetadata(String key, Plugin owningPlugin) {
        List<MetadataValue> values = metadata.get(key);
        if (values != null && values.removeIf(v -> v.getOwningPlugin() == owningPlugin) && values.isEmpty()) metadata.remove(key);
    }

    /** Paper's per-entity scheduler: the task runs through the region scheduler while the entity lives, else retired runs. */
    public EntityScheduler getScheduler() {
        return (plugin, task, retired) -> {
            if (isValid()) return Bukkit.getRegionScheduler().run(plugin, getLocation(), task);
            if (retired != null) retired.run();
            return null;
        };
    }
}
