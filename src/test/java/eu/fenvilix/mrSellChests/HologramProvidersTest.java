/*
 * Checks that holograms go through the provider the config names. For each of two providers, a
 * fresh server with that plugin is started and a chest is placed; the hologram has to appear under
 * that provider and go when the chest is broken. The second test calls the built-in armor-stand
 * provider directly. It checks that a blank last line adds no stand and that updating with the
 * same lines leaves the listing as it was.
 */
package eu.fenvilix.mrSellChests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.fenvilix.mrsellchests.mrultimatelibrary.holograms.providers.MrLibNativeHologramProvider;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class HologramProvidersTest {

    @TempDir
    Path dir;

    @Test
    void hologramsGoThroughTheConfiguredProvider() throws Exception {
        // Each pair holds the provider value written to the config and the name of the plugin and
        // folder used for that run.
        for (String[] provider : new String[][] {{"DecentHolograms", "DecentHolograms"}, {"CMIHolograms", "CMI"}}) {
            File data = dir.resolve(provider[1] + "/plugins/MrSellChests").toFile();
            data.mkdirs();
            // Written before the server starts, so the plugin reads the provider when it enables.
            Files.writeString(new File(data, "config.yml").toPath(), "MrSellChests:\n  Holograms:\n    Provider: " + provider[0] + "\n");
            // The server root is two levels above the data folder, a folder of its own for each
            // provider.
            StandInServer server = StandInServer.start(data.getParentFile().getParentFile(), provider[1]);
            server.run("join Steve");
            server.run("msc give Steve example_time 1");
            server.run("place Steve world 10 64 10");
            server.run("wait 2");
            // The hologram's id is built from the plugin name, the world and the block
            // coordinates.
            assertTrue(String.join("\n", server.run("holograms")).startsWith(provider[1] + " MrSellChests_world_10_64_10 world"));
            server.run("break Steve world 10 64 10");
            server.run("wait 2");
            // Breaking the chest leaves no hologram listed.
            assertEquals(0, server.run("holograms").size());
            server.stop();
        }
    }

    @Test
    void armorStandHologramWithABlankLastLineStaysPutOnUpdate() {
        StandInServer server = StandInServer.start(dir.resolve("native").toFile());
        MrLibNativeHologramProvider provider = new MrLibNativeHologramProvider();
        provider.createHologram("stands", new Location(Bukkit.getWorld("world"), 3.5, 70, 3.5), List.of("Top", ""));
        List<String> created = server.run("holograms");
        provider.updateHologram("stands", List.of("Top", ""));
        List<String> updated = server.run("holograms");
        server.stop();
        // Only the Top line gets a stand; the blank last line adds none.
        assertEquals(List.of("ArmorStand world (3.50, 70.30, 3.50): Top"), created);
        // Updating with the same lines neither moves the stand nor adds one.
        assertEquals(created, updated);
    }
}
