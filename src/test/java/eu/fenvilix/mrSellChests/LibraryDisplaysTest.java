package eu.fenvilix.mrSellChests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.fenvilix.mrsellchests.mrultimatelibrary.MrUltimateLibrary;
import eu.fenvilix.mrsellchests.mrultimatelibrary.actionbar.MrLibActionBar;
import eu.fenvilix.mrsellchests.mrultimatelibrary.bossbar.MrLibBossBar;
import eu.fenvilix.mrsellchests.mrultimatelibrary.scheduler.MrLibScheduler;
import eu.fenvilix.mrsellchests.mrultimatelibrary.title.MrLibTitle;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** The library's titles, action bars, boss bars and scheduler, on the plug-in MrSellChests started it with. */
class LibraryDisplaysTest {

    @TempDir
    static Path dir;
    static StandInServer server;
    static JavaPlugin plugin;
    static Player steve;

    @BeforeAll
    static void start() {
        server = StandInServer.start(dir.toFile());
        plugin = MrUltimateLibrary.getInstance();
        steve = server.join("Steve", false);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /** What Steve is shown of a kind ("title", "actionbar", "bossbar") by the calls and the ticks after them. */
    static List<String> shown(String kind, Runnable calls, int ticks) {
        // Marks the current end of the shared output so lines from earlier tests or calls are
        // skipped.
        int from = server.output().size();
        calls.run();
        server.run("wait " + ticks);
        String prefix = "[" + kind + " Steve] ";
        // Lines for other kinds or other players are dropped, and the tag is cut so results
        // compare as plain shown text.
        return server.output().subList(from, server.output().size()).stream()
                .filter(l -> l.startsWith(prefix)).map(l -> l.substring(prefix.length())).toList();
    }

    @Test
    void titleAndCountdownAndActionBarReachThePlayer() {
        MrLibTitle titles = new MrLibTitle(plugin);
        // A clear comes first, then title and subtitle joined by " / ", with no colour codes in
        // the logged text.
        assertEquals(List.of("(cleared)", "Welcome / to the chests"),
                shown("title", () -> titles.show(steve, "&aWelcome", "&7to the chests", 10, 40, 10), 0));
        // Counting down from 3 over 100 ticks shows one title per number, with %time% replaced and
        // the subtitle fixed.
        assertEquals(List.of("(cleared)", "3 / Selling in", "2 / Selling in", "1 / Selling in"),
                shown("title", () -> titles.showCountdown(steve, "&c%time%", "Selling in", 3), 100));

        MrLibActionBar bars = new MrLibActionBar(plugin);
        // A one-element array lets the lambda bump a counter; #1 to #3 show the text function is
        // called afresh for each of three renders within 10 ticks.
        int[] calls = {0};
        assertEquals(List.of("Steve #1", "Steve #2", "Steve #3"),
                shown("actionbar", () -> bars.showDynamic(steve, p -> "&e" + p.getName() + " #" + ++calls[0], 3), 10));
        assertEquals(List.of("Sold!", "(cleared)"), shown("actionbar", () -> {
            bars.show(steve, "&aSold!");
            bars.clear(steve);
        }, 0));
    }

    @Test
    void bossBarShowsCountsDownAndGoes() {
        MrLibBossBar bars = new MrLibBossBar(plugin);
        // A permanent bar is logged once and neither changes nor goes during 100 ticks.
        assertEquals(List.of("Shop open"), shown("bossbar", () -> bars.showPermanent(steve, "&bShop open", BarColor.BLUE, BarStyle.SOLID), 100));
        assertEquals(List.of("(removed)"), shown("bossbar", () -> bars.remove(steve), 0));
        // The first display keeps %time% as written; later updates fill in the seconds left, and
        // after 40 ticks the bar is removed inside the 60-tick wait.
        assertEquals(List.of("Ends in %time%s", "Ends in 1s", "Ends in 0s", "(removed)"),
                shown("bossbar", () -> bars.showCountdown(steve, "&cEnds in %time%s", BarColor.RED, BarStyle.SOLID, 40), 60));
    }

    @Test
    void schedulerRunsLaterRepeatsAndStops() {
        // Synchronised because the asynchronous task adds from a thread other than the ticking
        // one.
        List<String> runs = Collections.synchronizedList(new ArrayList<>());
        MrLibScheduler.runTaskLater(plugin, () -> runs.add("later"), 5);
        MrLibScheduler.MrLibTask timer = MrLibScheduler.runTaskTimer(plugin, () -> runs.add("timer"), 0, 2);
        MrLibScheduler.runTaskAsynchronously(plugin, () -> runs.add(Thread.currentThread().getName()));
        server.run("wait 4");
        // Period 2 gives two timer runs in the 4-tick wait, the async run lands between them, and
        // the task delayed 5 ticks has not run yet.
        assertEquals(List.of("timer", "stand-in async task", "timer"), runs);
        timer.cancel();
        server.run("wait 10");
        // After cancel only the delayed task adds anything in the next 10 ticks.
        assertEquals(List.of("timer", "stand-in async task", "timer", "later"), runs);
        assertTrue(timer.isCancelled() && timer.getTaskId() > 0);
    }
}
