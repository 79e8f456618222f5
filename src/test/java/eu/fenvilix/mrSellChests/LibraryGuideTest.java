package eu.fenvilix.mrSellChests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.fenvilix.mrsellchests.mrultimatelibrary.gui.MrLibItemBuilder;
import eu.fenvilix.mrsellchests.mrultimatelibrary.guide.GuideCategory;
import eu.fenvilix.mrsellchests.mrultimatelibrary.guide.GuideItem;
import eu.fenvilix.mrsellchests.mrultimatelibrary.guide.MrLibGuideManager;

import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** The library's guide, with clicks routed by the GUI manager MrSellChests started (MrLibPagedGUI: LibraryTest). */
class LibraryGuideTest {

    @TempDir
    static Path dir;
    static StandInServer server;
    static Player steve;

    @BeforeAll
    static void start() {
        server = StandInServer.start(dir.toFile());
        steve = server.join("Steve", false);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /**
     * Joins the command's output lines so a contains check can span several lines.
     */
    static String run(String line) {
        return String.join("\n", server.run(line));
    }

    @Test
    void guideOpensItsCategoriesAndGivesItems() {
        GuideCategory chests = new GuideCategory("chests", "Sell Chests", new ItemStack(Material.CHEST));
        chests.addSubCategory(new GuideCategory("boosters", "Boosters", new ItemStack(Material.BLAZE_POWDER)));
        chests.addItem(new GuideItem(new MrLibItemBuilder(Material.HOPPER).setName("&eCollector").build()));
        MrLibGuideManager.getInstance().registerPluginCategory("MrSellChests", chests);

        MrLibGuideManager.getInstance().openGuide(steve);
        String root = run("show Steve");
        // Root layout: glass border from slot 0, info book with click hints at 4, first registered
        // category at 10.
        assertTrue(root.contains("MrUltimateLibrary - Guide (54 slots)\n  slot 0: GRAY_STAINED_GLASS_PANE x1 \" \"")
                && root.contains("slot 4: BOOK x1 \"Guide Info\" | Left-Click: Give 1 item | Right-Click: Give 64 items")
                && root.contains("slot 10: CHEST x1 \"Sell Chests\""), root);
        run("click Steve 10");
        String category = run("show Steve");
        // Sub-categories come before items, so Boosters takes slot 10 and Collector 11; Back sits
        // at 49 in the bottom row.
        assertTrue(category.contains("[inventory Steve] Sell Chests (54 slots)") && category.contains("slot 10: BLAZE_POWDER x1 \"Boosters\"")
                && category.contains("slot 11: HOPPER x1 \"Collector\"") && category.contains("slot 49: BARRIER x1 \"Back\""), category);

        run("click Steve 11");
        run("click Steve 11 RIGHT");
        // One hopper from the left click plus 64 from the right click make 65: slot 0 fills to 64
        // and the one left over goes to slot 1.
        assertTrue(run("show Steve").contains("[items Steve] (hand: slot 0)\n  slot 0: HOPPER x64 \"Collector\"\n  slot 1: HOPPER x1 \"Collector\""));
        run("click Steve 10");
        assertTrue(run("show Steve").contains("[inventory Steve] Boosters (54 slots)"));
        // Back climbs one level each time: Boosters to Sell Chests, then Sell Chests to the root
        // page.
        run("click Steve 49");
        assertTrue(run("show Steve").contains("[inventory Steve] Sell Chests (54 slots)"));
        run("click Steve 49");
        assertTrue(run("show Steve").contains("[inventory Steve] MrUltimateLibrary - Guide (54 slots)"));
    }
}
