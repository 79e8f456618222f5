package eu.fenvilix.mrSellChests;

import eu.fenvilix.mrSellChests.api.PriceProvider;
import eu.fenvilix.mrSellChests.api.events.SellChestSellEvent;
import eu.fenvilix.mrSellChests.holograms.HologramManager;
import eu.fenvilix.mrSellChests.util.ColorSystem;
import eu.fenvilix.mrsellchests.mrultimatelibrary.economy.MrLibEconomy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Sells what placed TIME chests hold every Chest.Interval seconds and keeps their holograms.
 */
public class SellChestManager {
    private final MrSellChests plugin;
    private final HologramManager hologramManager;
    private final PriceProvider priceProvider;
    /** Seconds each placed chest has waited since its last sale. */
    private final Map<String, Integer> waited = new HashMap<>();
    /** Chests whose hologram was made, so that one whose record went is taken down too. */
    private final Set<String> shown = new HashSet<>();

    public SellChestManager(MrSellChests plugin) {
        this.plugin = plugin;
        this.hologramManager = new HologramManager(plugin);
        this.priceProvider = new SellPricesProvider(plugin);
    }

    /** Counts a second for every placed TIME chest and sells those whose interval has passed. */
    public void start() {
        // The first run is after 20 ticks and the task then repeats every 20, so each count is one
        // second.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (String key : plugin.getDatabaseManager().getAllChestKeys()) {
                ConfigurationSection type = getType(key);
                // CHARGING chests are not sold: nothing in the code charges them.
                if (type == null || !"TIME".equals(type.getString("Chest.Type", "TIME"))) continue;
                // A new key starts at 1. For example, with Chest.Interval 10 the chest sells on
                // its tenth second and counts again from 0. An interval of 1 or less sells every
                // second.
                if (waited.merge(key, 1, Integer::sum) >= type.getInt("Chest.Interval", 10)) {
                    waited.put(key, 0);
                    sell(key, type);
                }
            }
        }, 20L, 20L);
    }

    /**
     * Sells every priced item in the chest's container for its owner: price times Chest.Booster,
     * paid through the type's EconomyProvider (DEFAULT is Vault). Unpriced items stay; nothing is
     * taken when the payment fails.
     */
    private void sell(String key, ConfigurationSection type) {
        DatabaseManager db = plugin.getDatabaseManager();
        World world = Bukkit.getWorld(db.getChestWorld(key));
        // A chest in an unloaded or missing world is skipped. Its counter was already reset, so it
        // waits a full interval again.
        if (world == null) return;
        BlockState state = world.getBlockAt(db.getChestX(key), db.getChestY(key), db.getChestZ(key)).getState();
        // When the block is no longer a container, nothing is sold and the record stays.
        if (!(state instanceof Container)) return;
        Inventory inventory = ((Container) state).getInventory();
        OfflinePlayer owner = Bukkit.getOfflinePlayer(UUID.fromString(db.getChestPlayerUuid(key)));
        double booster = type.getDouble("Chest.Booster", 1.0);

        double money = 0;
        int items = 0;
        List<Integer> soldSlots = new ArrayList<>();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            // The price already covers the whole stack. For example, 64 WHEAT at 0.5 with Booster
            // 2 adds 64.0.
            double price = priceProvider.getSellPrice(item, owner);
            if (price <= 0) continue;
            money += price * booster;
            items += item.getAmount();
            soldSlots.add(slot);
        }
        // When nothing is priced, there is no payment, no totals change and no event is fired.
        if (soldSlots.isEmpty()) return;

        String provider = type.getString("EconomyProvider", "DEFAULT");
        String currency = type.getString("EconomyCurrency", "DEFAULT");
        MrLibEconomy.EconomyType economy = provider.equalsIgnoreCase("DEFAULT")
                ? MrLibEconomy.EconomyType.VAULT : MrLibEconomy.EconomyType.valueOf(provider.toUpperCase());
        // A currency of DEFAULT is passed as null. When the deposit fails, the items and totals
        // stay as they are.
        if (!MrLibEconomy.deposit(owner, economy, currency.equalsIgnoreCase("DEFAULT") ? null : currency, money)) return;

        for (int slot : soldSlots) inventory.setItem(slot, null);
        db.addSale(key, items, money);
        // getPlayer gives null while the owner is offline, so the event then carries no player.
        Bukkit.getPluginManager().callEvent(new SellChestSellEvent(owner.getPlayer(), money, db.getChestType(key)));
    }

    /** The chest's record and hologram go. */
    public void removeChest(String key) {
        plugin.getDatabaseManager().deleteChest(key);
        // Dropping the counter and the shown flag lets a new chest at the same spot start fresh.
        waited.remove(key);
        shown.remove(key);
        // The library makes a hologram a tick after it is asked to, so the deletion comes a tick
        // later too: it then also takes one asked for just now.
        String name = hologramName(key);
        Bukkit.getScheduler().runTask(plugin, () -> hologramManager.deleteHologram(name));
    }

    /**
     * Shows or refreshes every placed chest's hologram and takes down those of chests whose record
     * went (the editor deletes records only).
     */
    public void updateHolograms() {
        List<String> keys = plugin.getDatabaseManager().getAllChestKeys();
        // The loop iterates over a copy, because shown is changed inside it.
        for (String key : new ArrayList<>(shown)) {
            if (keys.contains(key)) continue;
            hologramManager.deleteHologram(hologramName(key));
            shown.remove(key);
        }
        for (String key : keys) showHologram(key);
    }

    /** Creates the chest's hologram once (the library makes it a tick later), then updates it. */
    public void showHologram(String key) {
        DatabaseManager db = plugin.getDatabaseManager();
        if (shown.contains(key)) {
            hologramManager.updateHologram(hologramName(key), hologramLines(key));
            return;
        }
        World world = Bukkit.getWorld(db.getChestWorld(key));
        // Without a world the chest is not marked as shown, so the next second tries again.
        if (world == null) return;
        hologramManager.createHologram(hologramName(key),
                new Location(world, db.getChestX(key) + 0.5, db.getChestY(key) + 1, db.getChestZ(key) + 0.5), hologramLines(key));
        shown.add(key);
    }

    private String hologramName(String key) {
        // For example, "world:10:64:-5" becomes "MrSellChests_world_10_64_-5".
        return "MrSellChests_" + key.replace(":", "_");
    }

    /**
     * The type's Hologram.Lines (with its Hologram.Type and Hologram.YLevel as the library's
     * settings line) or else its plain Hologram list, placeholders filled and coloured.
     */
    private List<String> hologramLines(String key) {
        DatabaseManager db = plugin.getDatabaseManager();
        ConfigurationSection type = getType(key);
        List<String> lines = new ArrayList<>();
        if (type == null) return lines;
        if (type.contains("Hologram.Lines")) {
            // For example, "#Settings:Type:Classic YLevel:0.0" comes before the lines.
            lines.add("#Settings:Type:" + type.getString("Hologram.Type", "Classic")
                    + " YLevel:" + type.getDouble("Hologram.YLevel", 0.0));
            lines.addAll(type.getStringList("Hologram.Lines"));
        } else {
            lines.addAll(type.getStringList("Hologram"));
        }
        int interval = type.getInt("Chest.Interval", 10);
        // Seconds to the next sale; a chest that is not sold shows its interval.
        int next = "TIME".equals(type.getString("Chest.Type", "TIME")) ? interval - waited.getOrDefault(key, 0) : interval;
        List<String> filled = new ArrayList<>();
        for (String line : lines) {
            filled.add(ColorSystem.colorize(line
                    .replace("[PlayerName]", String.valueOf(db.getChestOwner(key)))
                    .replace("[Booster]", String.valueOf(type.getDouble("Chest.Booster", 1.0)))
                    .replace("[ItemsSold]", String.valueOf(db.getItemsSold(key)))
                    .replace("[MoneyEarned]", String.format(Locale.US, "%.2f", db.getMoneyEarned(key)))
                    .replace("[Interval]", String.valueOf(next))
                    // Nothing in the code deletes items or charges chests.
                    .replace("[DeletedItems]", "0")
                    .replace("[ChargedFor]", "0")));
        }
        return filled;
    }

    private ConfigurationSection getType(String key) {
        String type = plugin.getDatabaseManager().getChestType(key);
        // An unknown type gives null. Such a chest is not sold and gets no hologram lines.
        return type == null ? null : plugin.getFreeConfigAdapter().getChestSection(type);
    }
}
