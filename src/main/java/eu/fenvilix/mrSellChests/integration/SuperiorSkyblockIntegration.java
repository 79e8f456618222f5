/*
 * Removes every registered SellChest inside a SuperiorSkyblock island when the island is disbanded
 * or its owner quits it. handleIslandRemoval scans all stored chest keys and keeps those whose
 * rebuilt Location the island contains. It records each matched chest's type and removes the chest
 * through SellChestManager. Sixty ticks later it returns each type to the owner as an item, or
 * records a claimable chest. Handler failures go to the library error reporter.
 */
package eu.fenvilix.mrSellChests.integration;

import com.bgsoftware.superiorskyblock.api.events.IslandDisbandEvent;
import com.bgsoftware.superiorskyblock.api.events.IslandQuitEvent;
import com.bgsoftware.superiorskyblock.api.island.Island;

import eu.fenvilix.mrSellChests.MrSellChests;
import eu.fenvilix.mrSellChests.SellChestManager;
import eu.fenvilix.mrsellchests.mrultimatelibrary.MrUltimateLibrary;
import eu.fenvilix.mrsellchests.mrultimatelibrary.scheduler.MrLibScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

public class SuperiorSkyblockIntegration implements Listener {
    private final MrSellChests plugin;

    public SuperiorSkyblockIntegration(MrSellChests plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onIslandDisband(IslandDisbandEvent event) {
        try {
            handleIslandRemoval(event.getIsland());
        } catch (Throwable t) {
            try { MrUltimateLibrary.reportError("MrSellChests", t); } catch (Throwable ignored) {}
        }
    }

    @EventHandler
    public void onIslandQuit(IslandQuitEvent event) {
        try {
            // Only the owner leaving triggers removal; other members quitting leave the chests in
            // place.
            if (event.getIsland().getOwner().getUniqueId().equals(event.getPlayer().getUniqueId())) {
                // The island owner is leaving, so treat the island as removed
                handleIslandRemoval(event.getIsland());
            }
        } catch (Throwable t) {
            try { MrUltimateLibrary.reportError("MrSellChests", t); } catch (Throwable ignored) {}
        }
    }

    private void handleIslandRemoval(Island island) {
        // A null island does nothing.
        if (island == null) return;

        // The owner UUID is taken now so the delayed task can find the player later.
        UUID ownerUUID = island.getOwner().getUniqueId();
        SellChestManager manager = plugin.getSellChestManager();
        
        // Find all chests inside this island's bounds
        // by checking every chest registered in the database
        List<String> chestsToRemove = new ArrayList<>();
        // Every chest in the database is checked, so the cost grows with the total chest count,
        // not the island size.
        for (String chestKey : plugin.getDatabaseManager().getAllChestKeys()) {
            String worldName = plugin.getDatabaseManager().getChestWorld(chestKey);
            int x = plugin.getDatabaseManager().getChestX(chestKey);
            int y = plugin.getDatabaseManager().getChestY(chestKey);
            int z = plugin.getDatabaseManager().getChestZ(chestKey);
            
            // Chests in unknown or unloaded worlds are skipped and never removed.
            if (worldName == null || Bukkit.getWorld(worldName) == null) continue;
            
            Location loc = new Location(Bukkit.getWorld(worldName), x, y, z);
            if (island.isInside(loc)) {
                chestsToRemove.add(chestKey);
            }
        }

        // No matching chests means nothing is removed or returned.
        if (chestsToRemove.isEmpty()) return;

        // One entry per chest, duplicates kept; three chests of one type give three entries and
        // three returns.
        List<String> typesToReturn = new ArrayList<>();
        
        
        for (String key : chestsToRemove) {
            // The type is read before removeChest is called, while the chest is still registered.
            String type = plugin.getDatabaseManager().getChestType(key);
            typesToReturn.add(type);
            manager.removeChest(key);
        }

        // Return logic
        MrLibScheduler.runTaskLater(plugin, () -> {
            // The player is looked up when the task runs, so an owner who logs off during the
            // delay gets claims instead.
            Player onlinePlayer = Bukkit.getPlayer(ownerUUID);
            for (String type : typesToReturn) {
                // Offline owners, owners without mrsellchests.return, full inventories and types
                // with no item get a claimable chest recorded instead of an item.
                if (onlinePlayer != null && onlinePlayer.isOnline() && onlinePlayer.hasPermission("mrsellchests.return")) {
                    ItemStack chestItem = plugin.getSellChestItem(type);
                    if (chestItem != null) {
                        // Check if inventory is full
                        if (onlinePlayer.getInventory().firstEmpty() != -1) {
                            onlinePlayer.getInventory().addItem(chestItem);
                        } else {
                            // Each claim records a count of 1 for that type.
                            plugin.getDatabaseManager().addClaimedChest(ownerUUID.toString(), type, 1);
                        }
                    } else {
                        plugin.getDatabaseManager().addClaimedChest(ownerUUID.toString(), type, 1);
                    }
                } else {
                    plugin.getDatabaseManager().addClaimedChest(ownerUUID.toString(), type, 1);
                }
            }
        }, 60L);
    }
}
