package eu.fenvilix.mrSellChests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.fenvilix.mrsellchests.mrultimatelibrary.MrUltimateLibrary;
import eu.fenvilix.mrsellchests.mrultimatelibrary.config.MrLibConfigConverter;
import eu.fenvilix.mrsellchests.mrultimatelibrary.config.MrLibConfigMerger;
import eu.fenvilix.mrsellchests.mrultimatelibrary.config.MrLibConfigMigrator;
import eu.fenvilix.mrsellchests.mrultimatelibrary.config.MrLibConfigReader;
import eu.fenvilix.mrsellchests.mrultimatelibrary.config.MrLibWrappedConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** The library's config tools on the files of the MrSellChests it was started by. */
class LibraryConfigToolsTest {

    /**
     * An instance field, so JUnit gives every test a new folder; the server is started on it and
     * the plug-in's data folder is used from there.
     */
    @TempDir
    Path dir;
    StandInServer server;
    JavaPlugin plugin;
    File data;

    @BeforeEach
    void start() {
        server = StandInServer.start(dir.toFile());
        // The library instance; its data folder is where the tools look for config.yml and where
        // backupFiles is created.
        plugin = MrUltimateLibrary.getInstance();
        data = plugin.getDataFolder();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void readerAndWrappedConfigFindPrefixedKeys() {
        FileConfiguration config = plugin.getConfig();
        // The value sits one level deeper, under MrSellChests.config, yet the reader is expected
        // to return it for the bare key Limit.
        config.set("MrSellChests.config.Limit", 7);
        MrLibConfigReader reader = new MrLibConfigReader("MrSellChests", config);
        // Nothing here sets Holograms.Provider, so the value comes from the config the plug-in
        // already holds, read through the prefix.
        assertEquals("MrUltimateLibrary", reader.getString("Holograms.Provider"));
        assertTrue(reader.getBoolean("Holograms.Enabled", false));
        assertEquals(7, reader.getInt("Limit", 0));
        // An empty key resolves to the MrSellChests section itself.
        assertEquals(config.getConfigurationSection("MrSellChests"), reader.getConfigurationSection(""));
        assertFalse(reader.contains("Nothing"));
        // With a root-level Limit present the reader returns 3, so the root value takes precedence
        // over the prefixed 7.
        config.set("Limit", 3);
        assertEquals(3, reader.getInt("Limit", 0));

        MrLibWrappedConfig wrapped = new MrLibWrappedConfig("MrSellChests", config);
        assertEquals("MrUltimateLibrary", wrapped.getString("Holograms.Provider"));
        // A write through the wrapper lands under the prefix in the same FileConfiguration object,
        // which the next line reads directly.
        wrapped.set("Holograms.Enabled", false);
        assertFalse(config.getBoolean("MrSellChests.Holograms.Enabled"));
    }

    @Test
    void mergeKeepsLocalValuesAndAddsRemoteOnes() throws Exception {
        File local = new File(data, "config.yml");
        File remote = new File(dir.toFile(), "remote.yml");
        // Local holds an older version and a user value; remote adds YLevel and carries version 3.
        Files.writeString(local.toPath(), "config-version: 1\nMrSellChests:\n  Holograms:\n    Provider: CMI\n");
        Files.writeString(remote.toPath(), "config-version: 3\nMrSellChests:\n  Holograms:\n    Provider: MrUltimateLibrary\n    YLevel: 1.5\n");
        // Merges into the local file, which is then reloaded from disk for the checks.
        new MrLibConfigMerger(plugin).mergeConfigs(local, remote, "config.yml");
        YamlConfiguration merged = YamlConfiguration.loadConfiguration(local);
        // The user's value beats the remote one, the missing key is added from remote, and
        // config-version is the one value taken from remote.
        assertEquals("CMI", merged.getString("MrSellChests.Holograms.Provider"));
        assertEquals(1.5, merged.getDouble("MrSellChests.Holograms.YLevel"));
        assertEquals(3, merged.getInt("config-version"));
        // Exactly one backup is expected, holding the text from before the merge, so the CMI value
        // is still recoverable.
        File[] backups = new File(data, "backupFiles").listFiles((d, n) -> n.startsWith("config.yml.pre-merge-backup."));
        assertEquals(1, backups.length);
        assertTrue(Files.readString(backups[0].toPath()).contains("Provider: CMI"));
    }

    @Test
    void smartMergeKeepsUnlistedUserSections() throws Exception {
        File local = new File(data, "config.yml");
        File remote = new File(dir.toFile(), "remote.yml");
        // Local has sections the remote lacks, SellChests and Custom, and no config-version at
        // all.
        Files.writeString(local.toPath(), "MrSellChests:\n  SellChests:\n    basic:\n      Interval: 5\n"
                + "  Holograms:\n    Provider: CMI\n  Custom:\n    Key: 1\n");
        Files.writeString(remote.toPath(), "config-version: 3\nMrSellChests:\n  Holograms:\n    Provider: MrUltimateLibrary\n    YLevel: 1.5\n");
        new MrLibConfigMerger(plugin).smartMerge(local, remote, "config.yml");
        YamlConfiguration merged = YamlConfiguration.loadConfiguration(local);
        // Unlisted sections survive the smart merge, and the version is added from remote even
        // though local had none.
        assertEquals(5, merged.getInt("MrSellChests.SellChests.basic.Interval"));
        assertEquals("CMI", merged.getString("MrSellChests.Holograms.Provider"));
        assertEquals(1.5, merged.getDouble("MrSellChests.Holograms.YLevel"));
        assertEquals(1, merged.getInt("MrSellChests.Custom.Key"));
        assertEquals(3, merged.getInt("config-version"));
    }

    @Test
    void migrationAddsItsKeysOnce() throws Exception {
        // No file is written first, so migration works on whatever the data folder holds at start.
        new MrLibConfigMigrator(plugin).checkAndMigrate();
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(data, "config.yml"));
        // Both files end at version 2 with the database keys and the new message filled in.
        assertEquals(2, config.getInt("config-version"));
        assertEquals("yml", config.getString("MrSellChests.Database.Type"));
        assertEquals(3306, config.getInt("MrSellChests.Database.Port"));
        assertEquals("MrUltimateLibrary", config.getString("MrSellChests.Holograms.Provider"));
        YamlConfiguration messages = YamlConfiguration.loadConfiguration(new File(data, "messages.yml"));
        assertEquals(2, messages.getInt("messages-version"));
        assertEquals("&aConnected to database successfully!", messages.getString("database_connected"));

        // A user edit made after the first migration; the second run must not overwrite it with
        // the default yml.
        config.set("MrSellChests.Database.Type", "sqlite");
        config.save(new File(data, "config.yml"));
        new MrLibConfigMigrator(plugin).checkAndMigrate();
        assertEquals("sqlite", YamlConfiguration.loadConfiguration(new File(data, "config.yml")).getString("MrSellChests.Database.Type"));
    }

    @Test
    void migrationAndConversionLeaveAnUnreadableFileAlone() throws Exception {
        File file = new File(data, "config.yml");
        // The flow list [1, 2 is never closed, so the YAML cannot be parsed.
        String broken = "MrSellChests:\n  Holograms:\n    Provider: CMI\n  Limit: [1, 2\n";
        Files.writeString(file.toPath(), broken);
        new MrLibConfigMigrator(plugin).checkAndMigrate();
        // The file must come back byte for byte as written.
        assertEquals(broken, Files.readString(file.toPath()));
        // Conversion reports failure with false and also leaves the text untouched.
        assertFalse(new MrLibConfigConverter(plugin).convertConfig("config.yml"));
        assertEquals(broken, Files.readString(file.toPath()));
    }

    @Test
    void converterRewritesAnOldSellChestsConfig() throws Exception {
        File file = new File(data, "config.yml");
        // Old flat layout: SellChests, Holograms and OfflineSell at the top level and no
        // MrSellChests section.
        Files.writeString(file.toPath(), "SellChests:\n  basic:\n    Interval: 5\n"
                + "Holograms:\n  Enabled: false\nOfflineSell: true\nLanguage: en\n");
        MrLibConfigConverter converter = new MrLibConfigConverter(plugin);
        assertTrue(converter.needsConversion("config.yml"));
        // needsConversion spots the flat layout, and convertConfig returns true once it has
        // rewritten the file.
        assertTrue(converter.convertConfig("config.yml"));

        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        assertEquals(5, config.getInt("MrSellChests.SellChests.basic.Interval"));
        assertFalse(config.getBoolean("MrSellChests.Holograms.Enabled", true));
        assertTrue(config.getBoolean("MrSellChests.OfflineSell"));
        // Language stays at the top level while the other three keys move under MrSellChests, and
        // the old top-level copies are gone.
        assertEquals("en", config.getString("Language"));
        assertFalse(config.contains("SellChests") || config.contains("Holograms"));
        String text = Files.readString(file.toPath());
        // The rewritten text starts with a banner and gives keys comments indented two spaces
        // under MrSellChests; the text itself is the failure message.
        assertTrue(text.startsWith("# ========================================\n#     MrSellChests Configuration\n"), text);
        assertTrue(text.contains("\n  # Hologram settings - displays information above sell chests\n  Holograms:\n"
                + "    # Enable or disable holograms\n    Enabled: false\n"), text);
        // A converted file is no longer reported as needing conversion.
        assertFalse(converter.needsConversion("config.yml"));
        // backupFiles is new in this test's folder; its first entry is the old-backup copy the
        // conversion made.
        assertTrue(new File(data, "backupFiles").list()[0].startsWith("config.yml.old-backup."));
    }
}
