/*
 * Exercises the island and minion integrations on one server shared by the class, driving it with
 * console lines such as island-disband, island-quit and minion-link. placeChests gives and places
 * sell chests, and claimed reads from data.yml how many were kept for a player under Claimed
 * instead of being handed back. The tests check the database, the inventory printed by show and
 * those counts, after waiting for the return delay.
 */
package eu.fenvilix.mrSellChests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;
import standin.WorldActions;

/** SuperiorSkyblock2 and AxMinions on one stand-in server, driven through its console. */
class IntegrationsTest {

    @TempDir
    static Path dir;
    static StandInServer server;
    static MrSellChests plugin;

    @BeforeAll
    static void start() {
        server = StandInServer.start(dir.toFile(), "SuperiorSkyblock2", "AxMinions");
        plugin = (MrSellChests) Bukkit.getPluginManager().getPlugin("MrSellChests");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    static String run(String line) {
        return String.join("\n", server.run(line));
    }

    /** The player joins and places one sell chest at each x (y 64, z = x). */
    static void placeChests(String player, int... xs) {
        // The player is given as many chests as there are x values, then places one at each x, 64,
        // x.
        run("join " + player);
        run("msc give " + player + " example_time " + xs.length);
        for (int x : xs) run("place " + player + " world " + x + " 64 " + x);
    }

    static int claimed(String player) {
        // Claimed counts are stored per owner UUID and chest type; a missing entry reads as 0.
        return YamlConfiguration.loadConfiguration(new File(dir.toFile(), "plugins/MrSellChests/data.yml"))
                .getInt("Claimed." + Bukkit.getOfflinePlayer(player).getUniqueId() + ".example_time");
    }

    @Test
    void disbandedIslandGivesTheChestsInsideBackAfterTheDelay() {
        placeChests("Sam", 10, 40, 200);
        // The area runs from 0,0 to 100,100, so the chests at x 10 and 40 are removed at once and
        // the one at 200 stays.
        run("island-disband Sam world 0 0 100 100");
        assertFalse(plugin.getDatabaseManager().chestExists("world:10:64:10"));
        assertFalse(plugin.getDatabaseManager().chestExists("world:40:64:40"));
        assertTrue(plugin.getDatabaseManager().chestExists("world:200:64:200"));
        // Nothing is returned after 59 ticks; one tick more hands both chests back as one stack of
        // two.
        run("wait 59");
        assertFalse(run("show Sam").contains("CHEST"));
        run("wait 1");
        assertTrue(run("show Sam").contains("slot 0: CHEST x2 \"Time Sell Chest\""));
        // The owner was online with room, so nothing was claimed.
        assertEquals(0, claimed("Sam"));
    }

    @Test
    void onlyTheOwnerLeavingRemovesTheChests() {
        placeChests("Kim", 1000);
        // A quit by someone other than the chest's owner leaves it in place; the owner's own quit
        // below removes it and returns it.
        run("island-quit Kim Lou world 990 990 1010 1010");
        run("wait 60");
        assertTrue(plugin.getDatabaseManager().chestExists("world:1000:64:1000"));
        run("island-quit Kim Kim world 990 990 1010 1010");
        run("wait 60");
        assertFalse(plugin.getDatabaseManager().chestExists("world:1000:64:1000"));
        assertTrue(run("show Kim").contains("slot 0: CHEST x1"));
    }

    @Test
    void chestsAreClaimedForAnOfflineOwnerOneWithoutTheRightOrAFullInventory() {
        // Placed by a member: they go to the island's owner, who is offline.
        placeChests("Max", 2000);
        run("island-disband Olly world 1990 1990 2010 2010");
        // An admin has taken mrsellchests.return from everyone by default.
        Map<String, Object> right = plugin.getDescription().getPermissions().get("mrsellchests.return");
        right.put("default", false);
        placeChests("Nia", 3000);
        right.put("default", true);
        run("island-disband Nia world 2990 2990 3010 3010");
        placeChests("Fay", 4000);
        // Fills the inventory so the returned chest finds no room.
        run("msc give Fay example_time 2304");
        run("island-disband Fay world 3990 3990 4010 4010");
        run("wait 60");
        assertEquals(1, claimed("Olly"));
        assertEquals(1, claimed("Nia"));
        // The player without the return right gets no item; the chest is claimed instead.
        assertFalse(run("show Nia").contains("CHEST"));
        assertEquals(1, claimed("Fay"));
    }

    @Test
    void strangersMinionCannotLinkToASellChestTheOwnersCan() {
        placeChests("Eve", 5000);
        run("join Ann");
        // The refusal sent to the online stranger is the prefix and the invite_no_chest_owner
        // message, with colour codes stripped.
        String told = "[to Ann] " + WorldActions.plain(plugin.getMessage("prefix") + " " + plugin.getMessage("invite_no_chest_owner"));
        assertEquals(told + "\nminion of Ann not linked to world:5000:64:5000", run("minion-link Ann world 5000 64 5000"));
        // An offline stranger is refused without a message.
        assertEquals("minion of Bob not linked to world:5000:64:5000", run("minion-link Bob world 5000 64 5000"));
        // The chest's owner may link.
        assertEquals("minion of Eve linked to world:5000:64:5000", run("minion-link Eve world 5000 64 5000"));
        // At a spot with no sell chest the stranger links, so only sell chests are checked.
        assertEquals("minion of Ann linked to world:5010:64:5010", run("minion-link Ann world 5010 64 5010"));
    }
}
