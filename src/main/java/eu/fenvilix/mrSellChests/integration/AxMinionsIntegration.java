/*
 * Stops a minion from linking to a registered SellChest unless the minion's owner owns that chest
 * or is invited to it. The handler first finds the linked block and turns it into a world:x:y:z
 * key. It checks that key against the database, then finds the minion owner's UUID and asks
 * hasAccess. On denial it cancels the event if it can and messages the owner if they are online.
 * Any Throwable is passed to the library's error reporter.
 */
package eu.fenvilix.mrSellChests.integration;

import com.artillexstudios.axminions.api.events.MinionChestLinkEvent;
import com.artillexstudios.axminions.api.minions.Minion;

import eu.fenvilix.mrSellChests.MrSellChests;
import eu.fenvilix.mrsellchests.mrultimatelibrary.MrUltimateLibrary;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * AxMinions integration.
 * Prevents minions from linking to a SellChest if the owner doesn't have access.
 */
public class AxMinionsIntegration implements Listener {

    /**
     * Supplies the database manager, logger and message lookup used by the handler.
     */
    private final MrSellChests plugin;

    public AxMinionsIntegration(MrSellChests plugin) {
        this.plugin = plugin;
    }

    /**
     * Handle MinionChestLinkEvent from AxMinions.
     * @param event the minion chest link event
     */
    @EventHandler
    public void onMinionChestLink(MinionChestLinkEvent event) {
        try {
            // Stays null if both lookups below fail, which ends handling at the null check.
            Block block = null;
            try {
                block = event.getBlock();
            } catch (LinkageError | Exception ignored) {
                // If getBlock fails to link or throws, a method named getChest is looked up
                // reflectively on the event's runtime class.
                try {
                    Method getChestMethod = event.getClass().getMethod("getChest");
                    Object result = getChestMethod.invoke(event);
                    // A result that is not a Block is ignored, leaving block null.
                    if (result instanceof Block) {
                        block = (Block) result;
                    }
                } catch (Exception e) {
                    plugin.getLogger().warning("Failed to get linked block from MinionChestLinkEvent: " + e.getMessage());
                }
            }

            if (block == null) return;
            // For example, a block at 10, 64, -5 in "world" gives "world:10:64:-5", which must
            // match the keys stored in the database.
            String chestKey = block.getWorld().getName() + ":" + block.getX() + ":" + block.getY() + ":" + block.getZ();
            
            // Only care if it's a valid SellChest
            if (!plugin.getDatabaseManager().chestExists(chestKey)) return;

            Minion minion = event.getMinion();
            if (minion == null) return;
            UUID ownerUUID = null;
            try {
                Object ownerObj = minion.getOwner();
                // getOwner may yield either an OfflinePlayer or a UUID; any other type leaves
                // ownerUUID null.
                if (ownerObj instanceof OfflinePlayer) {
                    ownerUUID = ((OfflinePlayer) ownerObj).getUniqueId();
                } else if (ownerObj instanceof UUID) {
                    ownerUUID = (UUID) ownerObj;
                }
            } catch (LinkageError | Exception ignored) {
                try {
                    // The cast throws if the method returns something other than a UUID, and that
                    // is caught and logged below.
                    Method getOwnerUUIDMethod = minion.getClass().getMethod("getOwnerUUID");
                    ownerUUID = (UUID) getOwnerUUIDMethod.invoke(minion);
                } catch (Exception e) {
                    plugin.getLogger().warning("Failed to retrieve owner UUID from AxMinions Minion class: " + e.getMessage());
                }
            }

            if (ownerUUID == null) return;

            // The link is only acted on when the minion's owner is neither the chest owner nor
            // invited.
            if (!hasAccess(chestKey, ownerUUID)) {
                // Only Cancellable events can be blocked; otherwise just the message is sent.
                if (event instanceof Cancellable) {
                    ((Cancellable) event).setCancelled(true);
                }
                // getPlayer returns null for offline players, so only an online owner is told.
                Player ownerPlayer = Bukkit.getPlayer(ownerUUID);
                if (ownerPlayer != null) {
                    plugin.sendMessage(ownerPlayer,
                        plugin.getMessage("invite_no_chest_owner"));
                }
            }
        } catch (Throwable t) {
            // The reporter call is wrapped too, so a failure while reporting cannot escape the
            // event handler.
            try { MrUltimateLibrary.reportError("MrSellChests", t); } catch (Throwable ignored) {}
        }
    }

    /**
     * Check if player has access to the SellChest.
     * @param chestKey the chest key
     * @param playerUUID the player UUID
     * @return true if player is owner or invited
     */
    private boolean hasAccess(String chestKey, UUID playerUUID) {
        // A null UUID is denied.
        if (playerUUID == null) return false;

        // Check if owner
        String ownerUUID = plugin.getDatabaseManager().getChestPlayerUuid(chestKey);
        // The owner is stored as a string and compared to UUID.toString() with exact,
        // case-sensitive equality.
        if (ownerUUID != null && ownerUUID.equals(playerUUID.toString())) {
            return true;
        }

        // Check if invited
        Map<String, Double> invitedPlayers = plugin.getDatabaseManager().getChestInvitedPlayers(chestKey);
        // Only the invited map's keys are checked; its Double values play no part here.
        if (invitedPlayers != null && invitedPlayers.containsKey(playerUUID.toString())) {
            return true;
        }

        // Neither owner nor invited.
        return false;
    }
}
