package eu.fenvilix.mrSellChests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.fenvilix.mrsellchests.mrultimatelibrary.MrLibRegisterPlugin;
import eu.fenvilix.mrsellchests.mrultimatelibrary.MrUltimateLibrary;
import eu.fenvilix.mrsellchests.mrultimatelibrary.economy.MrLibVaultManager;
import eu.fenvilix.mrsellchests.mrultimatelibrary.gui.MrLibForm;
import eu.fenvilix.mrsellchests.mrultimatelibrary.gui.MrLibGUI;
import eu.fenvilix.mrsellchests.mrultimatelibrary.gui.MrLibItemBuilder;
import eu.fenvilix.mrsellchests.mrultimatelibrary.gui.MrLibPagedGUI;
import eu.fenvilix.mrsellchests.mrultimatelibrary.holograms.MrLibHologramFacade;
import eu.fenvilix.mrsellchests.mrultimatelibrary.placeholders.MrLibRegisterPlaceholders;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;
import standin.optional.PlaceholderAPIPlugin;

/** The bundled library as MrSellChests starts it, on one stand-in server with Vault and PlaceholderAPI. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LibraryTest {

    /**
     * Static, so the whole class shares one folder and one server.
     */
    @TempDir
    static Path dir;
    static StandInServer server;
    static Player steve;

    @BeforeAll
    static void start() {
        server = StandInServer.start(dir.toFile(), "Vault", "PlaceholderAPI");
        server.run("join Alex");
        // Alex joins plainly through the command; Steve joins with the flag set and, unlike Alex,
        // gets past the admin-only checks below.
        steve = server.join("Steve", true);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    static String run(String line) {
        return String.join("\n", server.run(line));
    }

    @Test
    void commandAnswersAdminsOnlyAndReloadsItsSettings() throws Exception {
        // Denied to Alex; the bare command from the console prints the usage list.
        assertTrue(run("as Alex mrlib status").contains("You do not have permission"));
        assertTrue(run("mrlib").contains("/mrlib generatereport <slug> - Send report"));
        // mrlib, mrlibrary, mrlibcore and mrultimatelibrary all reach the same command.
        assertTrue(run("as Steve mrlibrary status").contains("[to Steve]   • MrSellChests\n[to Steve]     - Version: 1.0.4"));
        assertTrue(run("mrlibcore privacy").contains("Error Reporting: DISABLED"));
        // Without "as" a line runs from the console, which this subcommand refuses.
        assertTrue(run("mrultimatelibrary testplaceholders").contains("Only players can use this command."));
        assertTrue(run("mrlib generatereport").contains("Usage: /mrlib generatereport <PluginSlug> [TicketID]"));
        assertTrue(run("as Steve mrlib generatereport MrSellChests 7").contains("[to Steve] • Ticket ID: 7"));
        // The report flow starts and can be cancelled, but confirming is refused while remote
        // reports are off.
        assertTrue(run("as Steve mrlib confirmreport MrSellChests 7").contains("Remote startup reports are disabled."));
        assertTrue(run("as Steve mrlib cancelreport").contains("Report generation cancelled."));

        Path settings = dir.resolve("plugins/MrUltimateLibrary/config.yml");
        String defaults = Files.readString(settings);
        // Turns the report command off in the library's own settings file; reload must pick it up
        // without a restart.
        Files.writeString(settings, defaults.replace("enable-generatrereport-command: true", "enable-generatrereport-command: false"));
        assertTrue(run("mrlib reload").contains("Reload complete!"));
        assertTrue(run("mrlib generatereport MrSellChests").contains("This command is disabled"));
        // Restores the defaults and reloads so later tests on the shared server find the command
        // enabled.
        Files.writeString(settings, defaults);
        run("mrlib reload");
    }

    @Test
    void startupPrintoutListsThePluginOnceAndJoinNoticeOnlyOnNewerVersion() {
        // Advances 60 ticks before reading the whole output, so printouts scheduled in the first
        // ticks are included.
        run("wait 60");
        String all = String.join("\n", server.output());
        assertTrue(all.contains("Registred Plugins:\n  • MrSellChests\n    - Version: 1.0.4"));
        // Equal first and last index: the plug-in's banner line is not printed twice.
        assertEquals(all.indexOf("MrSellChests v1.0.4 (Lib v1.0.0)"), all.lastIndexOf("MrSellChests v1.0.4 (Lib v1.0.0)"));
        assertTrue(Files.isRegularFile(dir.resolve("plugins/MrUltimateLibrary/server-id.txt")));

        // The Modrinth lookup failed quietly, so no latest version is known and an op sees nothing.
        assertFalse(run("join Op1 op").contains("update"));
        // 1.0.10 is newer than 1.0.4 when parts are compared as numbers, though it sorts before it
        // as a string.
        MrLibRegisterPlugin.getSharedPluginsData().get("MrSellChests").put("latestStableVersion", "1.0.10");
        assertTrue(run("join Op2 op").contains("[to Op2]   • MrSellChests v1.0.4 » v1.0.10 [CLICK]"));
        MrLibRegisterPlugin.getSharedPluginsData().get("MrSellChests").put("latestStableVersion", "1.0.3");
        // A latest version older than the installed one marks the installed one as unreleased.
        assertTrue(run("join Op3 op").contains("MrSellChests v1.0.4 » UNRELEASED"));
        // Bob joins without op, so no notice is sent.
        assertFalse(run("join Bob").contains("MrSellChests v1.0.4"));
        // Removes the value so the shared data is as it was for later tests.
        MrLibRegisterPlugin.getSharedPluginsData().get("MrSellChests").remove("latestStableVersion");
    }

    @Test
    void clicksReachTheSlotHandlerAndAreCancelledUnlessAllowed() {
        List<String> seen = new ArrayList<>();
        Listener monitor = new Listener() {
            // MONITOR runs after the library's listener, so it records the final cancelled state
            // of each click.
            @EventHandler(priority = EventPriority.MONITOR)
            public void onClick(InventoryClickEvent event) {
                seen.add(event.getRawSlot() + (event.isCancelled() ? " cancelled" : " allowed"));
            }
        };
        Bukkit.getPluginManager().registerEvents(monitor, Bukkit.getPluginManager().getPlugin("MrSellChests"));
        // Three rows, 27 slots; the border fill covers slot 0.
        MrLibGUI gui = new MrLibGUI("Test", 3);
        gui.fillBorder(new MrLibItemBuilder(Material.GLASS_PANE).setName(" ").build());
        gui.setItem(13, new MrLibItemBuilder(Material.DIAMOND).setName("&bGem").setLore("&7Click").build(),
                e -> seen.add("handler " + e.getClick()));
        gui.open(steve);
        assertTrue(run("show Steve").contains("slot 13: DIAMOND x1 \"Gem\" | Click"));
        run("click Steve 13 RIGHT");
        run("click Steve 0");
        gui.setCancelClick(false);
        run("click Steve 13");
        // The handler runs before the monitor; the border slot has no handler but is still
        // cancelled; after setCancelClick(false) the handler still runs on the default left click
        // while the click stays allowed.
        assertEquals(List.of("handler RIGHT", "13 cancelled", "0 cancelled", "handler LEFT", "13 allowed"), seen);

        // Paging: 50 items over 45 a page; an emptied slot on the last page keeps no earlier handler.
        MrLibPagedGUI paged = new MrLibPagedGUI("Paged", 6);
        for (int i = 0; i < 50; i++) {
            // Copied so each handler captures its own index.
            int n = i;
            paged.addPageItem(new MrLibItemBuilder(Material.PAPER).setName("Item " + i).build(), p -> p.sendMessage("picked " + n));
        }
        paged.open(steve);
        // Slot 50 turns to page 2, where items 45 to 49 fill slots 0 to 4.
        run("click Steve 50");
        assertTrue(run("show Steve").contains("slot 0: PAPER x1 \"Item 45\""));
        assertTrue(run("click Steve 4").contains("picked 49"));
        // Slot 10 is empty on page 2 and must not fire Item 10's handler from page 1.
        assertFalse(run("click Steve 10").contains("picked"));
        // Slot 48 goes back to page 1, where slot 10 holds Item 10 again.
        run("click Steve 48");
        assertTrue(run("click Steve 10").contains("picked 10"));
    }

    @Test
    void formsFallBackToChestFormAndChatPrompt() {
        List<Object> answers = new ArrayList<>();
        // No native form support here, so confirmation falls back to a 9-slot chest and input to a
        // chat prompt.
        assertFalse(MrLibForm.isNativeSupported());
        MrLibForm.showConfirmation(steve, "Sure?", "Delete it", answers::add);
        assertTrue(run("show Steve").contains("Sure? (9 slots)\n  slot 0: PAPER x1 \"Delete it\"\n  slot 8: EMERALD_BLOCK x1 \"SUBMIT\""));
        // Clicking SUBMIT answers true.
        run("click Steve 8");
        assertEquals(List.of(true), answers);

        MrLibForm.showInput(steve, "Name", "Pick a name", "x", answers::add);
        run("chat Steve Hello there");
        // The answer arrives a tick after the chat line, so the wait comes before the next prompt
        // opens.
        run("wait 1");
        MrLibForm.showInput(steve, "Name", "Pick a name", "x", answers::add);
        // The prompt consumes the chat line, so nothing is broadcast; the cancel notice and null
        // answer follow a tick later.
        assertTrue(run("chat Steve cancel").isEmpty());
        assertTrue(run("wait 1").contains("Input cancelled."));
        // Arrays.asList because List.of rejects null elements.
        assertEquals(Arrays.asList(true, "Hello there", null), answers);
        // With no prompt open, chat is broadcast again.
        assertTrue(run("chat Steve hi").contains("<Steve> hi"));
    }

    @Test
    void hologramsShowUpdateAndGo() {
        MrLibHologramFacade holograms = MrLibHologramFacade.getInstance();
        // Two lines: the first at 70.25, 0.25 above the second, which sits at the base height 70;
        // "(!fill)" does not appear in the shown text.
        holograms.createHologram("test", new Location(Bukkit.getWorld("world"), 5.5, 70, 5.5), List.of("&aHello", "World (!fill)"));
        // Displays are spawned a tick after creation.
        run("wait 1");
        assertTrue(run("holograms").contains("TextDisplay world (5.50, 70.25, 5.50): Hello\nTextDisplay world (5.50, 70.00, 5.50): World"));
        // Fewer lines: the hologram is made again, a tick after the update runs.
        holograms.updateHologram("test", List.of("&cBye"));
        run("wait 2");
        String shown = run("holograms");
        assertTrue(shown.contains(": Bye") && !shown.contains("Hello"), shown);
        holograms.deleteHologram("test");
        // Deleting also takes effect a tick later and leaves no TextDisplay.
        run("wait 1");
        assertFalse(run("holograms").contains("TextDisplay"));
    }

    @Test
    void hologramDisplaysAreMarkedAndLeftoversOfAnEarlierRunAreSwept() {
        World world = Bukkit.getWorld("world");
        Location base = new Location(world, 20.5, 70, 20.5);
        // A display left by an earlier run keeps only its persistent marker.
        NamespacedKey marker = new NamespacedKey(MrUltimateLibrary.getInstance(), "mrultimatelibrary-hologram");
        Consumer<TextDisplay> leftover = d -> {
            d.setText("Old");
            d.getPersistentDataContainer().set(marker, PersistentDataType.BYTE, (byte) 1);
        };
        // Offset 0.3 and 0.5 from the base, near enough to be swept when the hologram is created.
        world.spawn(base.clone().add(0.3, 0.5, 0), TextDisplay.class, leftover);
        MrLibHologramFacade.getInstance().createHologram("swept", base, List.of("New"));
        run("wait 1");
        // The leftover is gone and only the new line remains, at the base.
        assertEquals("TextDisplay world (20.50, 70.00, 20.50): New", run("holograms"));
        // Every remaining TextDisplay, the new one included, carries the marker.
        assertTrue(world.getEntities().stream().filter(e -> e instanceof TextDisplay).allMatch(e -> e.getPersistentDataContainer().has(marker, PersistentDataType.BYTE)));
        // A second leftover spawned after creation; deleting the hologram sweeps it as well.
        world.spawn(base.clone().add(0, 1, 0.3), TextDisplay.class, leftover);
        MrLibHologramFacade.getInstance().deleteHologram("swept");
        run("wait 1");
        assertEquals("", run("holograms"));
    }

    /**
     * Runs last because stopping ends the shared server the other tests need.
     */
    @Test
    @Order(Integer.MAX_VALUE)
    void stopRemovesTheHolograms() {
        MrLibHologramFacade.getInstance().createHologram("left", new Location(Bukkit.getWorld("world"), 1, 70, 1), List.of("Left"));
        run("wait 1");
        World world = Bukkit.getWorld("world");
        assertTrue(run("holograms").contains(": Left"));
        assertTrue(run("stop").contains("[MrSellChests] | MrUltimateLibrary disabled!"));
        // The library's disable removes the hologram's displays from the world.
        assertTrue(world.getEntities().stream().noneMatch(e -> e instanceof TextDisplay));
    }

    @Test
    void vaultManagerPaysAndReadsBalances() {
        MrLibVaultManager vault = MrLibVaultManager.getInstance();
        // Paid through the offline player; the balance command then shows 12.50 for Steve.
        assertTrue(vault.deposit(Bukkit.getOfflinePlayer("Steve"), 12.5));
        assertTrue(run("balance Steve").contains("Steve: $12.50"));
        assertFalse(vault.withdraw(steve, 20));
        assertTrue(vault.withdraw(steve, 2.5));
        // The 20 withdrawal fails against 12.5; 2.5 succeeds, leaving 10.0.
        assertEquals(10.0, vault.getBalance(steve));
        assertEquals("$", vault.getCurrencySymbol());
    }

    @Test
    void placeholdersAnswerThroughTheCommandAndPlaceholderApi() {
        // The handler appends its raw params to the greeting; "x" is the example param the test
        // command shows.
        MrLibRegisterPlaceholders.register("MrSellChests", "greet", "Greets", List.of("x"), (p, params) -> "hi " + p.getName() + params);
        assertTrue(run("as Steve mrlib testplaceholders").contains("%mrsellchests_greet_x% -> hi Stevex"));
        // %mrsellchests_greet% passes empty params; under the mrlib expansion, mrsellchests_greet_
        // is followed by the params _y; the unknown %mrlib_none% stays as written.
        assertEquals("hi Steve! hi Steve_y %mrlib_none%",
                PlaceholderAPIPlugin.setPlaceholders(steve, "%mrsellchests_greet%! %mrlib_mrsellchests_greet__y% %mrlib_none%"));
        // An identifier that was never registered gives null.
        assertNull(MrLibRegisterPlaceholders.getPlaceholder("MrSellChests", "nothing", steve, ""));
    }
}
