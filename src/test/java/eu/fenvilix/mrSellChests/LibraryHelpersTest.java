package eu.fenvilix.mrSellChests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.fenvilix.mrsellchests.mrultimatelibrary.MrLibRegisterPlugin;
import eu.fenvilix.mrsellchests.mrultimatelibrary.MrLibVersionDetector;
import eu.fenvilix.mrsellchests.mrultimatelibrary.MrUltimateLibrary;
import eu.fenvilix.mrsellchests.mrultimatelibrary.economy.MrLibEconomy;
import eu.fenvilix.mrsellchests.mrultimatelibrary.economy.MrLibEconomy.EconomyType;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibConsoleSayer;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibHelper;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibHelper.CommandInfo;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** The library's helper, version detector, plug-in registry, console sayer and economy, as MrSellChests started it. */
class LibraryHelpersTest {

    @TempDir
    static Path dir;
    static StandInServer server;
    static Player steve;

    @BeforeAll
    static void start() {
        server = StandInServer.start(dir.toFile(), "Vault");
        steve = server.join("Steve", false);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /** The lines the call printed. */
    static String printed(Runnable call) {
        // Output size before the call, so only the lines it adds are returned.
        int from = server.output().size();
        call.run();
        return String.join("\n", server.output().subList(from, server.output().size()));
    }

    @Test
    void helpPagesListTheRegisteredCommandsFiveAPage() {
        List<CommandInfo> commands = new ArrayList<>();
        // Six commands at five a page give two pages: 1 to 5 on page 1 and 6 alone on page 2.
        for (int i = 1; i <= 6; i++) commands.add(new CommandInfo("/msc cmd" + i, "Does " + i, null));
        MrLibHelper.registerPluginCommands(MrUltimateLibrary.getInstance(), "MrSellChests", "/msc", commands);

        String first = printed(() -> MrLibHelper.showPluginHelp(steve, "MrSellChests", 1));
        assertTrue(first.startsWith("[to Steve]   MrSellChests - Commands (Page 1/2)\n[to Steve] \n[to Steve]   » /msc cmd1 | Does 1\n"), first);
        // Page 1 ends with a blank line and the navigation line, and holds no sixth command.
        assertTrue(first.contains("/msc cmd5 | Does 5\n[to Steve] \n[to Steve]   « Previous Page | Next Page »") && !first.contains("cmd6"), first);
        String second = printed(() -> MrLibHelper.showPluginHelp(steve, "MrSellChests", 2));
        assertTrue(second.contains("(Page 2/2)") && second.contains("» /msc cmd6 | Does 6") && !second.contains("cmd5"), second);
        // Page 3 is out of range, so a single error line names the valid range 1-2.
        assertEquals("[to Steve] Invalid page number! Available pages: 1-2", printed(() -> MrLibHelper.showPluginHelp(steve, "MrSellChests", 3)));
        assertEquals("[to Steve] Plugin Other is not registered!", printed(() -> MrLibHelper.showPluginHelp(steve, "Other", 1)));
        assertTrue(printed(() -> MrLibHelper.showRegisteredPlugins(steve)).contains("[to Steve]   • MrSellChests"));
    }

    @Test
    void itemSurvivesSerialisation() {
        ItemStack item = new ItemStack(Material.CHEST, 3);
        ItemMeta meta = item.getItemMeta();
        // Section-sign colour codes, the form Bukkit item names and lore carry.
        meta.setDisplayName("\u00a7aSell Chest");
        meta.setLore(List.of("\u00a77Type: example_time"));
        item.setItemMeta(meta);
        ItemStack back = MrLibHelper.deserializeItemStack(MrLibHelper.serializeItemStack(item));
        // The round trip keeps type, amount, name and lore, so the copy equals the original.
        assertEquals(item, back);
        assertEquals(List.of("\u00a77Type: example_time"), back.getItemMeta().getLore());
        // Text that does not turn back into an item gives null rather than an exception.
        assertNull(MrLibHelper.deserializeItemStack("bm90IGFuIGl0ZW0="));
    }

    @Test
    void versionDetectorReadsTheServersVersion() {
        assertEquals("1.21.4", MrLibVersionDetector.getVersion());
        assertEquals(21, MrLibVersionDetector.getMajorVersion());
        assertEquals(4, MrLibVersionDetector.getMinorVersion());
        assertTrue(MrLibVersionDetector.is1_21() && !MrLibVersionDetector.isNewVersionScheme() && MrLibVersionDetector.isSupported());
        // Compares major then minor: 20.9 and 21.4 are at most 21.4, while 21.5 is above it.
        assertTrue(MrLibVersionDetector.isAtLeast(20, 9) && MrLibVersionDetector.isAtLeast(21, 4) && !MrLibVersionDetector.isAtLeast(21, 5));
        // 1 * 1000000 + 21 * 1000 + 4 gives 1021004.
        assertEquals(1021004, MrLibVersionDetector.getVersionNumber());
    }

    @Test
    void registryKnowsThePlugInAndTheSayerTagsItsLines() {
        // Looked up by the lower-case slug, the entry the plug-in created at start reports its
        // version and instance.
        MrLibRegisterPlugin.RegisteredPlugin registered = MrLibRegisterPlugin.getPluginBySlug("mrsellchests");
        assertEquals("1.0.4", registered.getVersion());
        assertEquals(MrUltimateLibrary.getInstance(), registered.getPlugin());
        assertEquals("_ExampleDev_", MrLibRegisterPlugin.getSharedPluginsData().get("MrSellChests").get("author"));
        // The sayer prefixes the plug-in name and a bar and drops the colour code.
        assertEquals("[MrSellChests] | Watch out", printed(() -> MrLibConsoleSayer.MrSay_Warning("&eWatch out")));

        // Registering again with a slug updates the entry found by name.
        MrLibRegisterPlugin.register(MrUltimateLibrary.getInstance(), "msc-slug");
        assertEquals("msc-slug", MrLibRegisterPlugin.getPlugin("MrSellChests").getModrinthSlug());
        MrLibRegisterPlugin.unregister("MrSellChests");
        // Unregistering empties both the registry and the shared data map.
        assertTrue(MrLibRegisterPlugin.getAllPlugins().isEmpty() && MrLibRegisterPlugin.getSharedPluginsData().isEmpty());
    }

    @Test
    void economyPaysAndChargesThroughVault() {
        // Only Vault was started, so PlayerPoints reports not enabled.
        assertTrue(MrLibEconomy.isEnabled(EconomyType.VAULT));
        assertFalse(MrLibEconomy.isEnabled(EconomyType.PLAYER_POINTS));
        assertTrue(MrLibEconomy.deposit(steve, EconomyType.VAULT, null, 25));
        assertFalse(MrLibEconomy.withdraw(steve, EconomyType.VAULT, null, 30));
        // Deposit 25; withdrawing 30 fails for lack of funds; withdrawing 5 succeeds, 25 - 5 = 20;
        // the zero deposit after it is refused and changes nothing.
        assertTrue(MrLibEconomy.withdraw(steve, EconomyType.VAULT, null, 5));
        assertFalse(MrLibEconomy.deposit(steve, EconomyType.VAULT, null, 0));
        assertEquals(20.0, MrLibEconomy.getBalance(steve, EconomyType.VAULT, null));
        assertTrue(MrLibEconomy.has(steve, EconomyType.VAULT, null, 20) && !MrLibEconomy.has(steve, EconomyType.VAULT, null, 21));
        assertEquals(List.of("Steve: $20.00"), server.run("balance Steve"));
        assertEquals(List.of("default"), MrLibEconomy.getCurrencies(EconomyType.VAULT));

        // Alex never joined, yet an offline player can still be paid and read back.
        OfflinePlayer alex = Bukkit.getOfflinePlayer("Alex");
        assertTrue(MrLibEconomy.deposit(alex, EconomyType.VAULT, null, 7.5));
        assertEquals(7.5, MrLibEconomy.getBalance(alex, EconomyType.VAULT, null));
    }
}
