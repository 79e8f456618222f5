package eu.fenvilix.mrSellChests.editor;

import eu.fenvilix.mrSellChests.MrSellChests;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.scheduler.BukkitTask;

/**
 * Adapter that wraps the existing {@link FileConfiguration} for the
 * visual editor, using per-chest files in sellchests/{key}.yml.
 */
public class FreeConfigAdapter {

  private final MrSellChests plugin;
  private static final String ROOT = "MrSellChests.SellChests";

  public FreeConfigAdapter(MrSellChests plugin) {
    this.plugin = plugin;
  }

  /** Gets all chest keys from the existing config. */
  public Set<String> getAllChestKeys() {
    // Only the keys directly under the root in the loaded config are listed; per-chest files count
    // only once they have been loaded into it.
    Set<String> keys = new HashSet<>();
    ConfigurationSection primary = plugin.getConfig().getConfigurationSection(ROOT);
    if (primary != null) keys.addAll(primary.getKeys(false));
    return keys;
  }

  /** Gets the FileConfiguration section for a chest key. */
  public ConfigurationSection getChestConfig(String key) {
    String p = path(key);
    ConfigurationSection sec = plugin.getConfig().getConfigurationSection(p);
    if (sec == null) sec = plugin.getConfig().createSection(p);
    return sec;
  }

  public String path(String key) {
    return ROOT + "." + key;
  }

  public String path(String key, String sub) {
    return ROOT + "." + key + "." + sub;
  }

  // ── File IO ─────────────────────────────────────────────────────────────────

  /** Debounce task for reloadConfiguration */
  private BukkitTask reloadTask = null;

  /** Saves a specific chest's per-file YAML. */
  public void saveChest(String key) {
    // The key becomes part of the file name, for example key "classic" gives
    // sellchests/classic.yml.
    File file = new File(plugin.getDataFolder(), "sellchests/" + key + ".yml");
    File parent = file.getParentFile();
    if (parent != null && !parent.exists()) parent.mkdirs();

    YamlConfiguration cfg = new YamlConfiguration();
    ConfigurationSection source =
        plugin.getConfig().getConfigurationSection(ROOT + "." + key);
    if (source != null) {
      // Only leaf values are copied, with their full dotted paths kept, so empty sections are not
      // written out. Values are stored under MrSellChests.<key> in the file, not under the root
      // used in memory.
      for (String valKey : source.getKeys(true)) {
        if (!source.isConfigurationSection(valKey)) {
          cfg.set("MrSellChests." + key + "." + valKey, source.get(valKey));
        }
      }
    }
    // A failed save is logged and skips the reload, so the in-memory edits are not replaced from
    // disk.
    try {
      cfg.save(file);
    } catch (IOException e) {
      plugin
          .getLogger()
          .severe("Could not save chest config to " + file.getName() + ": " + e.getMessage());
      return;
    }

    // Schedule a debounced (1 tick) reload so multiple rapid saves don't spam the loading pipeline
    scheduleReload();
  }

  /** Saves all chests to disk. */
  public void saveAll() {
    // Each save pushes the reload back, so the whole set is reloaded once after the last file.
    for (String key : getAllChestKeys()) {
      saveChest(key);
    }
  }

  // ── Hot reload ──────────────────────────────────────────────────────────────

  private void scheduleReload() {
    if (reloadTask != null) {
      reloadTask.cancel();
    }
    reloadTask =
        Bukkit.getScheduler()
            .runTaskLater(
                plugin,
                () -> {
                  plugin.reloadConfiguration();
                  reloadTask = null;
                },
                1L);
  }

  /** Reloads the configuration from disk (e.g. after external edits). */
  public void reloadAll() {
    plugin.reloadConfiguration();
  }

  // ── Template support ────────────────────────────────────────────────────────

  /**
   * Creates a new chest entry in the config by copying from a template. The template is
   * expected at {@code sellchests/<templateFileName>} with structure {@code
   * MrSellChests.<type>.<values>}.
   */
  public void createChestFromTemplate(String key, String templateFileName) {
    String p = path(key);
    FileConfiguration cfg = plugin.getConfig();
    if (cfg.isConfigurationSection(p)) return;

    // Load the template from the data folder, or from the bundled resource
    YamlConfiguration templateConfig = null;
    File templateFile = new File(plugin.getDataFolder(), "sellchests/" + templateFileName);
    if (!templateFile.exists()) {
      InputStream in = plugin.getResource("sellchests/" + templateFileName);
      if (in == null) {
        // Fallback: create a chest with default settings
        createChest(key);
        saveChest(key);
        return;
      }
      templateConfig =
          YamlConfiguration.loadConfiguration(
              new InputStreamReader(in, StandardCharsets.UTF_8));
    } else {
      templateConfig = YamlConfiguration.loadConfiguration(templateFile);
    }

    // Template structure: MrSellChests -> <skinCode> -> values
    ConfigurationSection mscSection = templateConfig.getConfigurationSection("MrSellChests");
    if (mscSection != null) {
      // Leaves from every section in the template are merged into this one chest, so where two
      // sections share a path, the later one wins.
      for (String subKey : mscSection.getKeys(false)) {
        ConfigurationSection chestTypeSection = mscSection.getConfigurationSection(subKey);
        if (chestTypeSection == null) continue;
        // Copy all leaf values from the template recursively
        for (String valueKey : chestTypeSection.getKeys(true)) {
          if (!chestTypeSection.isConfigurationSection(valueKey)) {
            cfg.set(ROOT + "." + key + "." + valueKey, chestTypeSection.get(valueKey));
          }
        }
      }
    }
    // Save only this specific chest to per-file storage
    saveChest(key);
  }

  /** Creates a chest entry with default settings. */
  public void createChest(String key) {
    // Defaults are set only in memory and nothing is saved here; callers that want the file must
    // call saveChest.
    String p = path(key);
    FileConfiguration cfg = plugin.getConfig();
    if (cfg.isConfigurationSection(p)) return;
    cfg.set(p + ".Chest.Type", "TIME");
    cfg.set(p + ".Chest.Interval", 3);
    cfg.set(p + ".Chest.Booster", 1.0);
    cfg.set(p + ".Chest.Size", 54);
    cfg.set(p + ".Chest.Material", "CHEST");
    cfg.set(p + ".Item.Name", "{#6EE2FF}&lClassic {#08A5C3}Sell Chest");
    cfg.set(
        p + ".Item.Lore",
        Arrays.asList(
            "&7",
            " &f| &7Type: {#6EE2FF}Time",
            " &f| &7Interval: {#6EE2FF}3s",
            "&7",
            " {#6EE2FF}Right-Click | &fPlace chest"));
    cfg.set(
        p + ".Hologram",
        Arrays.asList(
            "#Settings:Type:Fixed",
            "#Settings:YLevel:4.5",
            "{#6EE2FF}&lClassic {#08A5C3}Sell Chest",
            "&fOwner: {#08A5C3}[PlayerName]",
            "",
            "{#6EE2FF}&l| &fItems Sold: {#08A5C3}[ItemsSold]",
            "{#6EE2FF}&l| &fMoney: {#08A5C3}[MoneyEarned]",
            "",
            "{#6EE2FF}Right-click | &fSettings"));
  }

  /** Removes a chest entry from config and deletes its per-file storage. */
  public void deleteChest(String key) {
    // Setting null removes the whole section from memory before the file is deleted, and the
    // reload then reflects the removal.
    plugin.getConfig().set(path(key), null);
    File file = new File(plugin.getDataFolder(), "sellchests/" + key + ".yml");
    if (file.exists()) file.delete();
    scheduleReload();
  }

  /** Returns the top-level config section for the given SellChest key, or null. */
  public ConfigurationSection getChestSection(String key) {
    return plugin.getConfig().getConfigurationSection(path(key));
  }

  /** Checks if a SellChest type exists in the config. */
  public boolean chestExists(String key) {
    return plugin.getConfig().isConfigurationSection(path(key));
  }
}
