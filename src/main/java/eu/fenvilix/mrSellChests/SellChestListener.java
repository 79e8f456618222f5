package eu.fenvilix.mrSellChests;

import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibColors;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Placing and breaking sell chests, the task that keeps their holograms up to date, and the chat
 * prompt for a chest type's currency.
 */
public class SellChestListener implements Listener {
    private final MrSellChests plugin;
    /** What each player's next chat input is for, and the chest type it edits. */
    private final Map<UUID, SellChestEditStep> editSteps = new HashMap<>();
    private final Map<UUID, String> editKeys = new HashMap<>();
    private BukkitTask hologramTask;

    public SellChestListener(MrSellChests plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        // Items without meta or without the type tag give null and are placed normally.
        String type = event.getItemInHand().hasItemMeta() ? event.getItemInHand().getItemMeta()
                .getPersistentDataContainer().get(new NamespacedKey(plugin, MrSellChests.SELL_CHEST_TYPE_KEY), PersistentDataType.STRING) : null;
        if (type == null) return;
        Player player = event.getPlayer();
        // The same world:x:y:z form that DatabaseManager parses back.
        String key = key(event.getBlock());
        plugin.getDatabaseManager().addChest(key, type, player.getName(), player.getUniqueId().toString());
        plugin.sendMessage(player, plugin.getMessage("chest_created"));
        // Shown right away rather than on the next run of the one-second task.
        plugin.getSellChestManager().showHologram(key);
    }

    /** The owner breaks the chest and gets it back; anyone else is refused. */
    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        String key = key(event.getBlock());
        // Blocks that are not sell chests break as usual.
        if (!plugin.getDatabaseManager().chestExists(key)) return;
        Player player = event.getPlayer();
        // The check compares UUID strings, so a renamed owner can still break the chest. A record
        // without a UUID matches nobody.
        if (!player.getUniqueId().toString().equals(plugin.getDatabaseManager().getChestPlayerUuid(key))) {
            event.setCancelled(true);
            plugin.sendMessage(player, plugin.getMessage("no_chest_destroy"));
            return;
        }
        // The type is read before removeChest, which deletes the record.
        String type = plugin.getDatabaseManager().getChestType(key);
        plugin.getSellChestManager().removeChest(key);
        ItemStack item = plugin.getSellChestItem(type);
        // A chest whose type was deleted drops as a plain block.
        if (item == null) return;
        // The sell chest item replaces the plain block's drop.
        event.setDropItems(false);
        player.getInventory().addItem(item);
        plugin.sendMessage(player, plugin.getMessage("chest_destroyed"));
    }

    /** (Re)starts the task that refreshes every placed chest's hologram each second. */
    public void restartHologramUpdateTask() {
        // The old task is cancelled so that restarts do not stack refresh tasks.
        if (hologramTask != null) hologramTask.cancel();
        // Starts at once and repeats every 20 ticks, which is one second.
        hologramTask = Bukkit.getScheduler().runTaskTimer(plugin,
                () -> plugin.getSellChestManager().updateHolograms(), 0L, 20L);
    }

    /** Asks the player in chat for the currency of the chest type; "cancel" leaves it as it was. */
    public void startCurrencyEdit(Player player, String key) {
        editSteps.put(player.getUniqueId(), SellChestEditStep.WAITING_FOR_CURRENCY);
        editKeys.put(player.getUniqueId(), key);
        player.sendMessage(MrLibColors.colorize("&eType the currency for &f" + key + "&e in chat, or &ccancel&e."));
    }

    /** Chat input of a player with an edit step; anyone else's chat is left alone. */
    public void processChatInput(Player player, String input, Runnable cancelEvent) {
        // Removing the step ends it whatever the input is, so a new prompt needs startCurrencyEdit
        // again.
        if (editSteps.remove(player.getUniqueId()) != SellChestEditStep.WAITING_FOR_CURRENCY) return;
        String key = editKeys.remove(player.getUniqueId());
        // Cancels the chat event, so the answer is not broadcast as a chat message.
        cancelEvent.run();
        if (input.equalsIgnoreCase("cancel")) {
            player.sendMessage(MrLibColors.colorize("&cCurrency edit cancelled."));
            return;
        }
        // The config is changed and saved on the main thread, since chat input can arrive off it.
        Bukkit.getScheduler().runTask(plugin, () -> {
            plugin.getFreeConfigAdapter().getChestConfig(key).set("EconomyCurrency", input.trim());
            plugin.getFreeConfigAdapter().saveChest(key);
            player.sendMessage(MrLibColors.colorize("&aCurrency of &f" + key + "&a set to &f" + input.trim() + "&a."));
        });
    }

    private String key(Block block) {
        return block.getWorld().getName() + ":" + block.getX() + ":" + block.getY() + ":" + block.getZ();
    }
}
