/*
 * Starts the StandInServer twice on one temporary folder to check a first start and a restart. The
 * first start must log the load message, create config.yml and fill messages.yml with built-in
 * texts. While the server is stopped, the test changes one message and deletes another. The second
 * start must keep the change and restore the deleted text. The test then shuts the server down
 * with the console "stop" line instead of stop().
 */
package eu.fenvilix.mrSellChests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class PluginStartTest {

    @TempDir
    Path dir;

    @Test
    void enablesWithItsFilesAndFillsMissingMessages() throws Exception {
        StandInServer server = StandInServer.start(dir.toFile());
        File data = new File(dir.toFile(), "plugins/MrSellChests");
        assertTrue(String.join("\n", server.output()).contains("Plugin has ben succesfully loaded!"));
        assertTrue(new File(data, "config.yml").isFile());
        YamlConfiguration messages = YamlConfiguration.loadConfiguration(new File(data, "messages.yml"));
        // Not in the bundled messages.yml: written back from the built-in defaults.
        assertEquals("&cUnknown subcommand!", messages.getString("MrSellChests.unknown_subcommand"));
        // The server is stopped before the file is edited, so the next start reads the edited
        // messages.yml.
        server.stop();

        // An admin's edit is kept over a restart, and a removed text comes back.
        messages.set("MrSellChests.chest_created", "&aBuilt!");
        // In Bukkit's YAML API, setting null removes the key, so the saved file no longer has this
        // text.
        messages.set("MrSellChests.no_permission", null);
        messages.save(new File(data, "messages.yml"));
        server = StandInServer.start(dir.toFile());
        messages = YamlConfiguration.loadConfiguration(new File(data, "messages.yml"));
        assertEquals("&aBuilt!", messages.getString("MrSellChests.chest_created"));
        assertEquals("&cYou do not have permission to do this!", messages.getString("MrSellChests.no_permission"));
        // This is the second start, so there is no stop() call here: the console command must
        // print something and leave the server stopped.
        List<String> stop = server.run("stop");
        assertFalse(stop.isEmpty());
        assertTrue(server.isStopped());
    }
}
