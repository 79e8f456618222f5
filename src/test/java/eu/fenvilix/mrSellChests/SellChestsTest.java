/*
 * Tests the plugin's main features on one StandInServer, started once for the class with Vault and
 * driven through console lines for players, blocks, chat and time. start() joins Alex without op,
 * so the permission and ownership refusals can use him. Each other test joins its own player and
 * uses its own column, where x equals z (10, 20, 30, 40), so tests that share the server and data
 * folder don't touch each other's chests. Helpers join console output into one string, resolve
 * files in the plugin's data folder and read a chest's inventory at height 64.
 */
package eu.fenvilix.mrSellChests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.fenvilix.mrSellChests.api.events.SellChestSellEvent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Container;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Sell chests on one stand-in server with Vault, driven through its console (the bundled library
 * keeps its hologram and economy singletons for the JVM, so the server starts once a class).
 */
class SellChestsTest {

    @TempDir
    static Path dir;
    static StandInServer server;
    static MrSellChests plugin;

    @BeforeAll
    static void start() {
        server = StandInServer.start(dir.toFile(), "Vault");
        // The plugin is fetched through the plugin manager so tests can call reloadConfiguration,
        // saveSellPrices and the listener directly, without going through commands.
        plugin = (MrSellChests) Bukkit.getPluginManager().getPlugin("MrSellChests");
        run("join Alex");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /**
     * Joins the console's reply lines with newlines, so a one-line reply can be compared with
     * assertEquals and a longer listing searched with contains.
     */
    static String run(String line) {
        return String.join("\n", server.run(line));
    }

    static File data(String name) {
        return new File(dir.toFile(), "plugins/MrSellChests/" + name);
    }

    /**
     * Reads the container at (x, 64, x), matching how tests place chests with equal x and z. The
     * cast throws ClassCastException if the block there is not a container.
     */
    static Inventory chest(int x) {
        return ((Container) Bukkit.getWorld("world").getBlockAt(x, 64, x).getState()).getInventory();
    }

    @Test
    void giveAndEachErrorText() {
        // Steve is opped and can pass the permission check, while Alex is refused.
        run("join Steve op");
        assertEquals("[to Alex] [MrSellChests] You do not have permission to do this!", run("as Alex msc give Alex example_time 1"));
        assertEquals("[to Steve] [MrSellChests] Usage: /msc give <player> <chest> <amount>", run("as Steve msc give Steve example_time"));
        // Replies to the console have no "[to name]" prefix, unlike messages sent to a player.
        assertEquals("[MrSellChests] Player not found!", run("msc give Nobody example_time 1"));
        assertEquals("[MrSellChests] Chest type not found!", run("msc give Steve nope 1"));
        assertEquals("[MrSellChests] Invalid amount!", run("msc give Steve example_time x"));
        // Zero is refused the same way as text that isn't a number.
        assertEquals("[MrSellChests] Invalid amount!", run("msc give Steve example_time 0"));
        // "msc reload" is answered as an unknown subcommand, so the tests reload by calling
        // reloadConfiguration() directly.
        assertEquals("[MrSellChests] Unknown subcommand!", run("msc reload"));
        assertEquals("[MrSellChests] Given 2x example_time sell chest to Steve!", run("msc give Steve example_time 2"));
        // The two chests stack in slot 0 and carry the type's display name and lore.
        assertTrue(run("show Steve").contains("slot 0: CHEST x2 \"Time Sell Chest\" | Sells what it holds every 10s."));
    }

    @Test
    void timeChestSellsPricedItemsTimesBoosterAndShowsItInItsHologram() throws Exception {
        // The reload maps the changed file's MrSellChests.example_time into the chest types.
        Path type = data("sellchests/example_time.yml").toPath();
        // Raises the booster from 1.0 to 2.0 in the type's own file. The reload must copy it into
        // the main config under SellChests.example_time.
        Files.writeString(type, Files.readString(type).replace("Booster: 1.0", "Booster: 2.0"));
        plugin.reloadConfiguration();
        assertEquals(2.0, plugin.getConfig().getDouble("MrSellChests.SellChests.example_time.Chest.Booster"));
        List<Double> sales = new ArrayList<>();
        // Records the money of each sell event, so the test can check that exactly one sale
        // happened and for how much.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onSell(SellChestSellEvent event) {
                sales.add(event.getMoney());
            }
        }, plugin);

        run("join Sam");
        run("msc give Sam example_time 1");
        assertEquals("[to Sam] [MrSellChests] Sell chest has been successfully created!", run("place Sam world 10 64 10"));
        run("msc give Sam example_charging 1");
        run("place Sam world 20 64 20");
        // Chest 10 gets 3 diamonds and 5 dirt. Chest 20 is a charging chest that gets 2 diamonds.
        run("store world 10 64 10 DIAMOND 3");
        run("store world 10 64 10 DIRT 5");
        run("store world 20 64 20 DIAMOND 2");
        // One wait that covers the time chest's 10-second sell cycle.
        run("wait 210");

        // 600 is what the 3 diamonds earn with the booster at 2.0, that is 300 before doubling.
        // The single 600.0 in the event list shows the sale fired once.
        assertEquals("Sam: $600.00", run("balance Sam"));
        assertEquals(List.of(600.0), sales);
        // The sold diamonds leave slot 0 empty, and the dirt has no price, so it stays in slot 1.
        assertNull(chest(10).getItem(0));
        assertEquals(Material.DIRT, chest(10).getItem(1).getType());
        // CHARGING chests are not sold.
        assertEquals(2, chest(20).getItem(0).getAmount());
        // Holograms are listed by position above the block's centre (x + 0.5). The time chest's
        // lines start 2 blocks up and step down by 0.25. The charging chest shows a CHEST item
        // display 2.65 blocks up.
        String holograms = run("holograms");
        assertTrue(holograms.contains("(10.50, 66.00, 10.50): Items sold: 3"), holograms);
        assertTrue(holograms.contains("(10.50, 65.75, 10.50): Money earned: 600.00"), holograms);
        assertTrue(holograms.contains("ItemDisplay world (20.50, 66.65, 20.50): CHEST x1"), holograms);
        // data.yml keys each chest by world:x:y:z and stores its type and the running count of
        // items sold.
        YamlConfiguration chests = YamlConfiguration.loadConfiguration(data("data.yml"));
        assertEquals("example_time", chests.getString("Chests.world:10:64:10.Type"));
        assertEquals(3, chests.getInt("Chests.world:10:64:10.ItemsSold"));
    }

    @Test
    void ownerBreaksAndGetsItBackOthersAreRefused() {
        run("join Bob");
        run("msc give Bob example_time 1");
        run("place Bob world 30 64 30");
        run("wait 2");
        // Alex is not the owner, so his break is refused and the stored chest must remain.
        assertEquals("[to Alex] [MrSellChests] This is not your chest!", run("break Alex world 30 64 30"));
        assertTrue(plugin.getDatabaseManager().chestExists("world:30:64:30"));
        assertEquals("[to Bob] [MrSellChests] You have successfully broken and received your sell chest!",
                run("break Bob world 30 64 30"));
        run("wait 2");
        // The record and the hologram at x 30.50 are checked only after a wait that follows the
        // break.
        assertFalse(plugin.getDatabaseManager().chestExists("world:30:64:30"));
        assertFalse(run("holograms").contains("(30.50,"));
        // Bob's only chest was placed, so slot 0 was empty and the broken chest returns there as
        // one item.
        assertTrue(run("show Bob").contains("slot 0: CHEST x1 \"Time Sell Chest\""));
    }

    @Test
    void chestsInOneColumnKeepTheirOwnHolograms() {
        run("join Kim");
        run("msc give Kim example_time 2");
        // Two chests in the same column, 3 blocks apart. Each hologram sits 2.5 above its block:
        // 66.5 for y 64 and 69.5 for y 67.
        run("place Kim world 40 64 40");
        run("wait 25");
        run("place Kim world 40 67 40");
        run("wait 40");
        String holograms = run("holograms");
        assertTrue(holograms.contains("(40.50, 66.50, 40.50): Time Sell Chest"), holograms);
        assertTrue(holograms.contains("(40.50, 69.50, 40.50): Time Sell Chest"), holograms);
        // Breaking the upper chest must remove only its own hologram, and the lower one keeps its
        // text.
        run("break Kim world 40 67 40");
        run("wait 40");
        holograms = run("holograms");
        assertTrue(holograms.contains("(40.50, 66.50, 40.50): Time Sell Chest"), holograms);
        assertFalse(holograms.contains("(40.50, 69.50, 40.50)"), holograms);
    }

    @Test
    void removedPriceIsGoneFromTheFile() {
        // Setting null deletes the key. saveSellPrices must write that deletion into
        // sell-prices.yml, and after the reload the missing price reads as getDouble's default of
        // 0.0 while IRON_INGOT keeps 10.0.
        plugin.getConfig().set("MrSellChests.Sell-Prices.GOLD_INGOT", null);
        plugin.saveSellPrices();
        plugin.reloadConfiguration();
        assertFalse(YamlConfiguration.loadConfiguration(data("sell-prices.yml")).contains("MrSellChests.Sell-Prices.GOLD_INGOT"));
        assertEquals(0.0, plugin.getConfig().getDouble("MrSellChests.Sell-Prices.GOLD_INGOT"));
        assertEquals(10.0, plugin.getConfig().getDouble("MrSellChests.Sell-Prices.IRON_INGOT"));
    }

    @Test
    void currencyPromptStoresTheCurrencyAndCancelLeavesIt() {
        run("join Cat");
        // Opens the chat prompt for example_charging. "cancel" ends it, so the next line "gems" is
        // plain chat and the file keeps DEFAULT.
        plugin.getSellChestListener().startCurrencyEdit(Bukkit.getPlayerExact("Cat"), "example_charging");
        run("chat Cat cancel");
        run("chat Cat gems");
        run("wait 3");
        assertEquals("DEFAULT", YamlConfiguration.loadConfiguration(data("sellchests/example_charging.yml"))
                .getString("MrSellChests.example_charging.EconomyCurrency"));
        // A new prompt takes "coins" as its answer, and after the wait the value shows in the live
        // config.
        plugin.getSellChestListener().startCurrencyEdit(Bukkit.getPlayerExact("Cat"), "example_charging");
        run("chat Cat coins");
        run("wait 3");
        assertEquals("coins", plugin.getConfig().getString("MrSellChests.SellChests.example_charging.EconomyCurrency"));
    }
}
