/*
 * Builds the chest-inventory editor screens for sell-chest types, boosters, sell prices, placed
 * chests, messages and menu layouts, and turns clicks and typed text into config changes. Each
 * screen sets click handlers that either change a value in place, save it and reopen the same
 * screen to show the result, or hand off to startEditing, startEditingConfig or startEditingList
 * to ask for text. Those helpers either show a dialog when DialogCompat reports support or record
 * the action and target in per-player maps and wait for chat. Both routes end in processChatInput,
 * which consumes the maps and applies the change on the main thread.
 */
package eu.fenvilix.mrSellChests.editor;

import eu.fenvilix.mrSellChests.MrSellChests;
import eu.fenvilix.mrSellChests.compat.DialogCompat;
import eu.fenvilix.mrsellchests.mrultimatelibrary.gui.MrLibForm;
import eu.fenvilix.mrsellchests.mrultimatelibrary.gui.MrLibGUI;
import eu.fenvilix.mrsellchests.mrultimatelibrary.gui.MrLibItemBuilder;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibColors;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * Holds no config of its own: chest settings are read and written through the plugin's
 * FreeConfigAdapter, boosters.yml and sell-prices.yml are loaded from disk whenever a screen
 * opens, and message and menu settings come from the plugin's loaded configurations. The only
 * state kept between calls is the three per-player maps below, which link a prompt to the answer
 * that arrives later.
 */
public class EditorManager {

    private final MrSellChests plugin;
    /**
     * An entry here means the player owes a typed answer; processChatInput only claims input when
     * the player's UUID is present, and removes the entry when it handles the input or the player
     * types cancel.
     */
    private final Map<UUID, EditorAction> pendingActions = new HashMap<>();
    /**
     * The target of the pending action. Depending on the action it is a chest key, "BOOSTER_" plus
     * a booster key, a message key under MrSellChests, a material name for prices, a menu key, or
     * "chestKey:LISTTYPE:index" for EDIT_LIST_CONTENT.
     */
    private final Map<UUID, String> editingKey = new HashMap<>();
    /**
     * Filled only by startEditingConfig and read, then removed, only by the EDIT_CONFIG_VALUE and
     * EDIT_CONFIG_GENERIC branches; the cancel path clears it together with the other two maps.
     */
    private final Map<UUID, String> editingConfigPath = new HashMap<>();

    // Titles
    private final String MAIN_TITLE = MrLibColors.colorize("{#8B5CF6>}&lMSC{#D946EF<} &8» &fEditor");
    private final String CHEST_TITLE = MrLibColors.colorize("{#8B5CF6>}&lMSC{#D946EF<} &8» &fChests");
    private final String BOOSTER_TITLE = MrLibColors.colorize("{#8B5CF6>}&lMSC{#D946EF<} &8» &fBoosters");
    private final String LANG_TITLE = MrLibColors.colorize("{#8B5CF6>}&lMSC{#D946EF<} &8» &fLanguage");
    private final String MENU_LIST_TITLE = MrLibColors.colorize("{#8B5CF6>}&lMSC{#D946EF<} &8» &fMenus");
    private final String MENU_EDITOR_TITLE = MrLibColors.colorize("{#8B5CF6>}&lMSC{#D946EF<} &8» &fMenu Editor");
    /**
     * This title and the ones after it keep a placeholder such as {key} or {page} and stay
     * uncolored; each caller substitutes the placeholder first and colorizes afterwards, so the
     * substituted text gets its color codes translated as well.
     */
    private final String HOLOGRAM_TITLE = "{#8B5CF6>}&lMSC{#D946EF<} &8» &fHologram &8» &f{key}";
    private final String LIST_EDITOR_TITLE = "{#8B5CF6>}&lMSC{#D946EF<} &8» &fList Editor &8» &f{type}";
    private final String PLACED_CHESTS_TITLE = "{#8B5CF6>}&lMSC{#D946EF<} &8» &fPlaced Chests &8({#D946EF}#{page}&8)";
    private final String EDIT_CHEST_TITLE = "{#8B5CF6>}&lMSC{#D946EF<} &8» &fEdit &8» &f{key}";
    private final String SECTION_EDITOR_TITLE = "{#8B5CF6>}&lMSC{#D946EF<} &8» &fEdit {section} &8» &f{key}";
    private final String EDIT_BOOSTER_TITLE = "{#8B5CF6>}&lMSC{#D946EF<} &8» &fEdit Booster &8» &f{key}";
    private final String LANG_LIST_TITLE = "{#8B5CF6>}&lMSC{#D946EF<} &8» &fLanguage - Messages &8({#D946EF}#{page}&8)";
    private final String MENU_ITEM_LIST_TITLE = "{#8B5CF6>}&lMSC{#D946EF<} &8» &fMenu Editor &8» &f{menu}";
    private final String CHOOSE_TEMPLATE_TITLE = "{#8B5CF6>}&lMSC{#D946EF<} &8» &fChoose Template";
    private final String SELL_PRICES_TITLE = "{#8B5CF6>}&lMSC{#D946EF<} &8» &fSell Prices &8({#D946EF}#{page}&8)";

    public EditorManager(MrSellChests plugin) {
        this.plugin = plugin;
    }

    /**
     * Frames a GUI that is a whole number of rows: iron bars in the four corners, glass panes
     * along the rest of the top and bottom rows and down the first and last column. For 6 rows (54
     * slots) the corners are 0, 8, 45 and 53, the bottom glass runs 46 to 52, and the sides are
     * 9/17, 18/26, 27/35 and 36/44. Buttons set later at slots such as 45, 49 or 53 simply replace
     * the border item there.
     */
    private void fillBorders(MrLibGUI gui) {
        ItemStack ironBar = new MrLibItemBuilder(Material.IRON_BARS).setName(" ").build();
        ItemStack glass = new MrLibItemBuilder(Material.BLACK_STAINED_GLASS_PANE).setName(" ").build();
        // Every caller in this class passes 3 or 6 rows; for 3 rows (27 slots) the corners are 0,
        // 8, 18 and 26 and the side loop runs once, for slots 9 and 17.
        int size = gui.getSize();

        // Top and bottom corners
        gui.setItem(0, ironBar);
        gui.setItem(8, ironBar);
        gui.setItem(size - 9, ironBar);
        gui.setItem(size - 1, ironBar);

        // Top row
        for (int i = 1; i < 8; i++)
            gui.setItem(i, glass);
        // Bottom row
        for (int i = size - 8; i < size - 1; i++)
            gui.setItem(i, glass);

        // Sides
        for (int i = 9; i < size - 9; i += 9) {
            // Steps one row at a time through the rows strictly between the first and the last,
            // filling column 0 and column 8 of each.
            gui.setItem(i, glass);
            gui.setItem(i + 8, glass);
        }
    }

    /**
     * Picks an icon material in three steps: a root-level Item.Material of config itself (not
     * relative to path), then path.Material if path is a section, then the plain string at path.
     * Any name that Material.matchMaterial cannot resolve falls back to CHEST, so the result is
     * never null. For a booster, config is the whole boosters.yml and path is
     * "MrSellChests.Boosters.<key>.Item", which is a section, so the second step reads its
     * Material.
     */
    private Material getMaterialSafe(ConfigurationSection config, String path) {
        String itemMatName = config.getString("Item.Material");
        if (itemMatName != null) {
            Material mat = Material.matchMaterial(itemMatName);
            if (mat != null)
                return mat;
        }

        if (config.isConfigurationSection(path)) {
            String matName = config.getString(path + ".Material", "CHEST");
            Material mat = Material.matchMaterial(matName);
            return mat != null ? mat : Material.CHEST;
        }

        String matName = config.getString(path, "CHEST");
        Material mat = Material.matchMaterial(matName);
        return mat != null ? mat : Material.CHEST;
    }

    /**
     * Shows a chest's hologram settings: the type, the Y offset, an optional item line and up to
     * 28 text lines. The section returned by getChestConfig is changed in place by the handlers
     * and then written with saveChest. After each saved change the hologram update task is
     * restarted so placed holograms pick up the new settings, and the editor is reopened so its
     * lore shows the new values.
     */
    public void openHologramEditor(Player player, String key) {
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize(HOLOGRAM_TITLE.replace("{key}", key)), 6);
        gui.setCancelClick(true);
        fillBorders(gui);
        ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);

        // Type Switcher
        String holoType = config.getString("Hologram.Type", "Classic");
        double yLevel = config.getDouble("Hologram.YLevel", 0.0);
        // This snapshot only feeds the display; every handler below reads Hologram.Lines again
        // when clicked, so it acts on the saved list rather than on what was shown.
        List<String> rawLines = config.getStringList("Hologram.Lines");
        if (rawLines == null)
            rawLines = new ArrayList<>();

        String itemLine = null;
        List<String> textLines = new ArrayList<>();
        // Splits the raw list into the item line and the text lines, keeping the text lines in
        // order. If several entries start with #ITEM:, the last one becomes itemLine.
        for (String s : rawLines) {
            if (s.startsWith("#ITEM:"))
                itemLine = s.replace("#ITEM:", "");
            else
                textLines.add(s);
        }

        // Info Panels (Slot 1-4 area)
        ItemStack typeItem = new MrLibItemBuilder(Material.NETHER_STAR)
                .setName(" &8「{#8B5CF6}✦&8」{#8B5CF6>}&lHologram Type{#D946EF<}&8「{#8B5CF6}✦&8」")
                .setLore("&7", " {#8B5CF6}&lInformation:", "  {#8B5CF6}&l❘ &fCurrent Type: {#D946EF}" + holoType,
                        "&7", " {#8B5CF6}&lActions:", "  {#8B5CF6}Left-Click &8❘ &fToggle Type")
                .build();
        // Cycles Classic, Fixed, Fixed2 and back to Classic, comparing case-insensitively; any
        // other stored value, including an unknown one, moves to Classic. It reads the stored type
        // again rather than using holoType.
        gui.setItem(1, typeItem, e -> {
            String current = config.getString("Hologram.Type", "Classic");
            String next;
            if (current.equalsIgnoreCase("Classic")) {
                next = "Fixed";
            } else if (current.equalsIgnoreCase("Fixed")) {
                next = "Fixed2";
            } else {
                next = "Classic";
            }
            config.set("Hologram.Type", next);
            plugin.getFreeConfigAdapter().saveChest(key);
            plugin.getSellChestListener().restartHologramUpdateTask();
            openHologramEditor(player, key);
        });

        ItemStack yLevelItem = new MrLibItemBuilder(Material.ANVIL)
                .setName(" &8「{#8B5CF6}✦&8」{#8B5CF6>}&lY-Level Modifier{#D946EF<}&8「{#8B5CF6}✦&8」")
                .setLore("&7", " {#8B5CF6}&lInformation:", "  {#8B5CF6}&l❘ &fCurrent Y-Level: {#D946EF}" + yLevel, "&7",
                        " {#8B5CF6}&lActions:", "  {#8B5CF6}Left-Click &8❘ &fAdd 0.05",
                        "  {#EC4899}Right-Click &8❘ &fSubtract 0.05")
                .build();
        // Left-click adds 0.05 and right-click subtracts 0.05, with no lower or upper limit; other
        // click types leave the value unchanged but still save and reopen.
        gui.setItem(2, yLevelItem, e -> {
            double current = config.getDouble("Hologram.YLevel", 0.0);
            if (e.isLeftClick())
                current += 0.05;
            else if (e.isRightClick())
                current -= 0.05;
            // Rounds to two decimals so repeated steps do not pile up binary error: 0.1 + 0.05 is
            // 0.15000000000000002 as a double, formatted "0.15" and parsed back to 0.15. Locale.US
            // forces a '.' separator, which Double.parseDouble requires.
            config.set("Hologram.YLevel",
                    Double.parseDouble(String.format(Locale.US, "%.2f", current)));
            plugin.getFreeConfigAdapter().saveChest(key);
            plugin.getSellChestListener().restartHologramUpdateTask();
            openHologramEditor(player, key);
        });

        // Item Display Hologram toggle
        ItemStack itemDisplay = new MrLibItemBuilder(Material.ITEM_FRAME)
                .setName(" &8「{#8B5CF6}✦&8」{#8B5CF6>}&lItem Display{#D946EF<}&8「{#8B5CF6}✦&8」")
                .setLore("&7", " {#8B5CF6}&lInformation:",
                        "  {#8B5CF6}&l❘ &fCurrent Item: {#D946EF}" + (itemLine != null ? itemLine : "None"), "&7",
                        " {#8B5CF6}&lActions:", "  {#8B5CF6}Left-Click &8❘ &fToggle Display")
                .build();
        // Toggles the item line: if any entry starts with #ITEM:, the first such entry is removed;
        // otherwise "#ITEM:" plus the raw Item.Material string (default CHEST) is inserted at
        // index 0, so the item sits above all text lines.
        gui.setItem(3, itemDisplay, e -> {
            List<String> list = config.getStringList("Hologram.Lines");
            if (list == null)
                list = new ArrayList<>();

            boolean hasItem = false;
            int itemIdx = -1;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).startsWith("#ITEM:")) {
                    hasItem = true;
                    itemIdx = i;
                    break;
                }
            }

            if (hasItem) {
                list.remove(itemIdx);
            } else {
                String materialStr = config.getString("Item.Material", "CHEST");
                list.add(0, "#ITEM:" + materialStr);
            }
            config.set("Hologram.Lines", list);
            plugin.getFreeConfigAdapter().saveChest(key);
            plugin.getSellChestListener().restartHologramUpdateTask();
            openHologramEditor(player, key);
        });

        // Decorative Panel: Placeholders (Slot 5)
        ItemStack placeholders = new MrLibItemBuilder(Material.BOOK)
                .setName(" &8「{#8B5CF6}✦&8」{#8B5CF6>}&lSupported Placeholders{#D946EF<}&8「{#8B5CF6}✦&8」")
                .setLore("&7", " {#8B5CF6}&lSupported Placeholders:", "  {#8B5CF6}&l❘ &7[PlayerName] &8- &fOwner name",
                        "  {#8B5CF6}&l❘ &7[Booster] &8- &fCurrent boost", "  {#8B5CF6}&l❘ &7[ItemsSold] &8- &fTotal items built",
                        "  {#8B5CF6}&l❘ &7[DeletedItems] &8- &fDeleted invalid items", "  {#8B5CF6}&l❘ &7[MoneyEarned] &8- &fTotal €",
                        "  {#8B5CF6}&l❘ &7[Interval] &8- &fNext sell time", "  {#8B5CF6}&l❘ &7[ChargedFor] &8- &fRemaining charge")
                .build();
        // Purely informational, with no click handler; setCancelClick keeps the item from being
        // taken.
        gui.setItem(5, placeholders);

        // Visual Hologram Lines (4 rows: slots 10-16, 19-25, 28-34, 37-43)
        int[] lineSlots = { 10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37,
                38, 39, 40, 41, 42, 43 };
        for (int i = 0; i < textLines.size() && i < lineSlots.length; i++) {
            String rawLine = textLines.get(i);
            String displayLine = rawLine;
            double textSize = 1.0;

            // A text line may start with a case-insensitive "#Settings:TextSize:<n>" prefix
            // followed by the content, separated by the first run of spaces or non-breaking spaces
            // (U+00A0). The size is the text after the last ':' of the prefix; if it does not
            // parse, the size stays 1.0. For example, "#Settings:TextSize:1.50 &aHello" gives size
            // 1.5 and content "&aHello", while a prefix with nothing after it gives empty content.
            if (rawLine.toLowerCase().startsWith("#settings:textsize:")) {
                String[] parts = rawLine.split("[\\s\\u00A0]+", 2);
                try {
                    String prefix = parts[0];
                    String sizeStr = prefix.substring(prefix.lastIndexOf(':') + 1);
                    textSize = Double.parseDouble(sizeStr);
                } catch (Exception ignored) {
                }
                if (parts.length > 1) {
                    displayLine = parts[1];
                } else {
                    displayLine = "";
                }
            }

            // lineIdx counts text lines only, not positions in the raw list, which may also hold
            // the #ITEM: line; the click handler maps it back.
            final int lineIdx = i;
            ItemStack item = new MrLibItemBuilder(Material.PAPER)
                    .setName(" &8「{#8B5CF6}✦&8」&eLine " + (i + 1))
                    .setLore("&7", " {#8B5CF6}&lInformation:",
                            "  {#8B5CF6}&l❘ &fContent: &r" + MrLibColors.colorize(displayLine),
                            "  {#8B5CF6}&l❘ &fText Size: {#D946EF}" + textSize, "&7", " {#8B5CF6}&lActions:",
                            "  {#8B5CF6}Left-Click &8❘ &fEdit Content", "  {#EC4899}Right-Click &8❘ &fDelete Line",
                            "  {#A855F7}Shift-Left &8❘ &fSubtract 0.25 Size", "  {#A855F7}Shift-Right &8❘ &fAdd 0.25 Size")
                    .build();
            gui.setItem(lineSlots[i], item, e -> {
                List<String> list = config.getStringList("Hologram.Lines");
                if (list == null)
                    list = new ArrayList<>();

                // Finds the raw list position of the lineIdx-th non-item entry. With
                // ["#ITEM:CHEST", "A", "B"] and lineIdx 1, textCount becomes 0 at j=1 and 1 at
                // j=2, so realIndex is 2. If the saved list has fewer text lines than when the GUI
                // was built, realIndex stays -1 and the click does nothing.
                int realIndex = -1;
                int textCount = -1;
                for (int j = 0; j < list.size(); j++) {
                    String l = list.get(j);
                    if (!l.startsWith("#ITEM:")) {
                        textCount++;
                        if (textCount == lineIdx) {
                            realIndex = j;
                            break;
                        }
                    }
                }

                if (realIndex != -1) {
                    // Passes the raw index, so the EDIT_LIST_CONTENT key built in startEditingList
                    // points at the right entry even when an item line comes first.
                    if (e.isLeftClick() && !e.isShiftClick()) {
                        startEditingList(player, key, "HOLOGRAM", realIndex, EditorAction.EDIT_LIST_CONTENT);
                    } else if (e.isRightClick() && !e.isShiftClick()) {
                        list.remove(realIndex);
                        config.set("Hologram.Lines", list);
                        plugin.getFreeConfigAdapter().saveChest(key);
                        plugin.getSellChestListener().restartHologramUpdateTask();
                        openHologramEditor(player, key);
                    } else if (e.isShiftClick()) {
                        String rLine = list.get(realIndex);
                        double tSize = 1.0;
                        String content = rLine;
                        if (rLine.toLowerCase().startsWith("#settings:textsize:")) {
                            String[] parts = rLine.split("[\\s\\u00A0]+", 2);
                            try {
                                String prefix = parts[0];
                                String sizeStr = prefix.substring(prefix.lastIndexOf(':') + 1);
                                tSize = Double.parseDouble(sizeStr);
                            } catch (Exception ignored) {
                            }
                            if (parts.length > 1)
                                content = parts[1];
                            else
                                content = "";
                        }

                        if (e.isLeftClick()) {
                            tSize -= 0.25;
                        } else if (e.isRightClick()) {
                            tSize += 0.25;
                        }
                        if (tSize < 0.25)
                            tSize = 0.25;
                        if (tSize > 5.0)
                            tSize = 5.0;

                        list.set(realIndex, "#Settings:TextSize:" + String.format(Locale.US, "%.2f", tSize) + " " + content);
                        config.set("Hologram.Lines", list);
                        plugin.getFreeConfigAdapter().saveChest(key);
                        plugin.getSellChestListener().restartHologramUpdateTask();
                        openHologramEditor(player, key);
                    }
                }
            });
        }

        // Add Line Button (Slot 7)
        ItemStack add = new MrLibItemBuilder(Material.EMERALD_BLOCK).setName("&aᴀᴅᴅ ɴᴇᴡ ʟɪɴᴇ").build();
        // An index of -1 tells startEditingList that this is an append, not an edit of an existing
        // line.
        gui.setItem(7, add, e -> startEditingList(player, key, "HOLOGRAM", -1, EditorAction.EDIT_LIST_ADD_HOLOGRAM));

        // Back Button
        ItemStack back = new MrLibItemBuilder(Material.ARROW).setName("&cBack").build();
        gui.setItem(49, back, e -> openSellChestEditor(player, key));

        gui.open(player);
    }

    /**
     * Edits a string list of a chest: Item.Lore when listType is "LORE", otherwise the top-level
     * Hologram list. Entries are placed from slot 0 upward, replacing border items in the top row.
     * Each click reads the list again, applies a delete or a swap at the index captured when the
     * GUI was built, saves it to the same path, and reopens this editor.
     */
    public void openListEditor(Player player, String key, String listType) {
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize(LIST_EDITOR_TITLE.replace("{type}", listType)), 6);
        gui.setCancelClick(true);
        fillBorders(gui);
        ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);
        List<String> list;
        if ("LORE".equals(listType))
            list = config.getStringList("Item.Lore");
        else
            list = config.getStringList("Hologram");

        int slot = 0;
        for (int i = 0; i < list.size() && slot < 45; i++) { // Max 45 slots for data
            String line = list.get(i);
            ItemStack item = new MrLibItemBuilder(Material.PAPER)
                    .setName(" &8「{#8B5CF6}✦&8」&eLine " + (i + 1))
                    .setLore("&7", " {#8B5CF6}&lInformation:",
                            "  {#8B5CF6}&l❘ &fContent: &r" + MrLibColors.colorize(line), "&7", " {#8B5CF6}&lActions:",
                            "  {#8B5CF6}Left-Click &8❘ &fEdit Content", "  {#EC4899}Right-Click &8❘ &fDelete Line",
                            "  {#A855F7}Shift-Left &8❘ &fMove Up", "  {#A855F7}Shift-Right &8❘ &fMove Down")
                    .build();
            int idx = i;
            gui.setItem(slot++, item, e -> {
                // Reads the list again from the chest section so that deletes and moves apply to
                // the saved state.
                List<String> currentList = "LORE".equals(listType) ? config.getStringList("Item.Lore")
                        : config.getStringList("Hologram");
                if (e.isLeftClick() && !e.isShiftClick()) {
                    startEditingList(player, key, listType, idx, EditorAction.EDIT_LIST_CONTENT);
                } else if (e.isRightClick() && !e.isShiftClick()) {
                    currentList.remove(idx);
                    if ("LORE".equals(listType))
                        config.set("Item.Lore", currentList);
                    else
                        config.set("Hologram", currentList);
                    plugin.getFreeConfigAdapter().saveChest(key);
                    openListEditor(player, key, listType);
                } else if (e.isLeftClick() && e.isShiftClick()) {
                    // Moves the line up by swapping it with the one before it; the first line is
                    // left unchanged. For example, [A, B, C] with a shift-left on B becomes [B, A,
                    // C].
                    if (idx > 0) {
                        Collections.swap(currentList, idx, idx - 1);
                        if ("LORE".equals(listType))
                            config.set("Item.Lore", currentList);
                        else
                            config.set("Hologram", currentList);
                        plugin.getFreeConfigAdapter().saveChest(key);
                        openListEditor(player, key, listType);
                    }
                } else if (e.isRightClick() && e.isShiftClick()) {
                    // Moves the line down by swapping it with the next one; the last line is left
                    // unchanged.
                    if (idx < currentList.size() - 1) {
                        Collections.swap(currentList, idx, idx + 1);
                        if ("LORE".equals(listType))
                            config.set("Item.Lore", currentList);
                        else
                            config.set("Hologram", currentList);
                        plugin.getFreeConfigAdapter().saveChest(key);
                        openListEditor(player, key, listType);
                    }
                }
            });
        }

        ItemStack back = new MrLibItemBuilder(Material.ARROW).setName("&cBack").build();
        gui.setItem(49, back, e -> openSellChestEditor(player, key));

        ItemStack add = new MrLibItemBuilder(Material.EMERALD_BLOCK).setName("&aAdd New Line").build();
        // The add button chooses the append action that matches the list type, so processChatInput
        // writes the typed line to Item.Lore or to the hologram lines.
        gui.setItem(53, add, e -> {
            EditorAction action = "LORE".equals(listType) ? EditorAction.EDIT_LIST_ADD_LORE
                    : EditorAction.EDIT_LIST_ADD_HOLOGRAM;
            startEditingList(player, key, listType, -1, action);
        });

        gui.open(player);
    }

    /**
     * The 3-row entry screen, with buttons for chest types, boosters, sell prices and placed
     * chests in slots 11 to 14, a support-link button in slot 15 and an information item in slot
     * 22. It is also the screen that cancel and input errors fall back to.
     */
    public void openMainMenu(Player player) {
        MrLibGUI gui = new MrLibGUI(MAIN_TITLE, 3);
        gui.setCancelClick(true);
        fillBorders(gui);

        gui.setItem(11, new MrLibItemBuilder(Material.CHEST)
                .setName("{#8B5CF6>}&lSell Chests Types{#D946EF<}")
                .setLore("&7", " {#8B5CF6}&lINFORMATIONS:", "  &8 ➪ | &fManage chest layouts",
                        "  &8 ➪ | &fConfigure intervals & limits", "&7", " {#8B5CF6}&lACTIONS:",
                        "  {#8B5CF6}Left-Click &8❘ &fTo Open Editor")
                .build(),
                e -> openSellChestList(player));
        gui.setItem(12, new MrLibItemBuilder(Material.BEACON)
                .setName("{#8B5CF6>}&lBoosters{#D946EF<}")
                .setLore("&7", " {#8B5CF6}&lINFORMATIONS:", "  &8 ➪ | &fManage economy boosters",
                        "  &8 ➪ | &fConfigure durations & multipliers", "&7", " {#8B5CF6}&lACTIONS:",
                        "  {#8B5CF6}Left-Click &8❘ &fTo Open Editor")
                .build(),
                e -> openBoosterList(player));
        gui.setItem(13, new MrLibItemBuilder(Material.EMERALD)
                .setName("{#8B5CF6>}&lSell Prices Editor{#D946EF<}")
                .setLore("&7", " {#8B5CF6}&lINFORMATIONS:", "  &8 ➪ | &fConfigure custom prices",
                        "  &8 ➪ | &fAdd/remove sell values", "&7", " {#8B5CF6}&lACTIONS:",
                        "  {#8B5CF6}Left-Click &8❘ &fTo Open Editor")
                .build(),
                e -> openSellPricesList(player, 1));
        gui.setItem(14, new MrLibItemBuilder(Material.ENDER_CHEST)
                .setName("{#8B5CF6>}&lPlaced Chests{#D946EF<}")
                .setLore("&7", " {#8B5CF6}&lINFORMATIONS:", "  &8 ➪ | &fView database statistics",
                        "  &8 ➪ | &fTeleport/remove placed chests", "&7", " {#8B5CF6}&lACTIONS:",
                        "  {#8B5CF6}Left-Click &8❘ &fTo View List")
                .build(),
                e -> openPlacedChestsList(player, 1));

        ItemStack discordItem = new MrLibItemBuilder(Material.PAPER)
                .setName("{#8B5CF6>}&lDiscord Support{#D946EF<}")
                .setLore("&7", " {#8B5CF6}&lINFORMATIONS:", "  &8 ➪ | &fJoin community & report issues", "&7", " {#8B5CF6}&lACTIONS:",
                        "  {#8B5CF6}Left-Click &8❘ &fJoin Discord Server", "", "&edev.support.example")
                .build();
        // Only closes the inventory and sends two chat lines; no configuration is read or changed.
        gui.setItem(15, discordItem, e -> {
            player.closeInventory();
            player.sendMessage(MrLibColors.colorize("{#8B5CF6>}&lMRSELLCHESTS{#D946EF<}&8 » &fJoin our Discord:"));
            player.sendMessage(MrLibColors.colorize("&e> &bdev.support.example"));
        });

        // Informational only, with no click handler.
        gui.setItem(22, new MrLibItemBuilder(Material.PAPER)
                .setName("{#8B5CF6>}&lVersion Information{#D946EF<}")
                .setLore("&7", " {#8B5CF6}&lINFORMATIONS:", "  &8 ➪ | &fStatus: &a&lFREE VERSION",
                        "  &8 ➪ | &fThank you for using MrSellChests!")
                .build());

        gui.open(player);
    }

    /**
     * Lists placed chests stored in the database, 28 per page in the inner grid. Page p covers
     * indices (p-1)*28 up to p*28-1, capped by the list size, so page 2 of 40 chests shows indices
     * 28 to 39 in slots 10 through 24. Each chest's owner and type are looked up one by one, and a
     * null result is shown as "Unknown".
     */
    public void openPlacedChestsList(Player player, int page) {
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize(PLACED_CHESTS_TITLE.replace("{page}", String.valueOf(page))),
                6);
        gui.setCancelClick(true);
        fillBorders(gui);

        List<String> allChests = plugin.getDatabaseManager().getAllChestKeys();
        int startIndex = (page - 1) * 28;
        int endIndex = Math.min(startIndex + 28, allChests.size());

        int[] slots = { 10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38,
                39, 40, 41, 42, 43 };

        for (int i = startIndex; i < endIndex; i++) {
            String key = allChests.get(i);
            String owner = plugin.getDatabaseManager().getChestOwner(key);
            String type = plugin.getDatabaseManager().getChestType(key);

            if (type == null)
                type = "Unknown";
            if (owner == null)
                owner = "Unknown";

            ItemStack item = new MrLibItemBuilder(Material.ENDER_CHEST)
                    .setName("{#8B5CF6>}&lChest: &f" + type + "{#D946EF<}")
                    .setLore("&7Location: &f" + key.replace(":", ", "), "&7Owner: &f" + owner, "",
                            "  {#8B5CF6}Left-Click &8❘ &fTeleport", "  {#EC4899}Right-Click &8❘ &fDelete")
                    .build();

            // slots[i - startIndex] turns the overall index back into a 0..27 grid position for
            // this page.
            gui.setItem(slots[i - startIndex], item, e -> {
                if (e.isLeftClick()) {
                    // Expects keys of the form "world:x:y:z"; any other number of ':'-separated
                    // parts makes left-click do nothing. The target is one block above the stored
                    // y so the player lands on top of the chest. A coordinate that does not parse
                    // is silently ignored.
                    String[] parts = key.split(":");
                    if (parts.length == 4) {
                        try {
                            World world = Bukkit.getWorld(parts[0]);
                            if (world != null) {
                                Location loc = new Location(world,
                                        Double.parseDouble(parts[1]), Double.parseDouble(parts[2]) + 1,
                                        Double.parseDouble(parts[3]));
                                player.teleport(loc);
                                player.sendMessage(MrLibColors.colorize("&aTeleported to chest!"));
                            } else {
                                player.sendMessage(MrLibColors.colorize("&cWorld not found!"));
                            }
                        } catch (Exception ex) {
                        }
                    }
                } else if (e.isRightClick()) {
                    // Deletes the database entry, sends the confirmation through the scheduler on
                    // a later tick, and reopens page 1 rather than the current page.
                    plugin.getDatabaseManager().deleteChest(key);
                    Bukkit.getScheduler().runTask(plugin,
                            () -> player.sendMessage(MrLibColors.colorize("&cChest deleted from database.")));
                    openPlacedChestsList(player, 1);
                }
            });
        }

        // The next-page button only appears while entries remain past this page, and the
        // previous-page button only appears from page 2 on; both replace the bottom border
        // corners.
        if (endIndex < allChests.size()) {
            ItemStack next = new MrLibItemBuilder(Material.ARROW).setName("&eNext Page").build();
            gui.setItem(53, next, e -> openPlacedChestsList(player, page + 1));
        }
        if (page > 1) {
            ItemStack prev = new MrLibItemBuilder(Material.ARROW).setName("&ePrevious Page").build();
            gui.setItem(45, prev, e -> openPlacedChestsList(player, page - 1));
        }

        gui.setItem(49, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(),
                e -> openMainMenu(player));
        gui.open(player);
    }

    /**
     * Lists up to 45 sell-chest types from the adapter in slots 0 to 44, with no border, in the
     * order the adapter returns the keys. Each entry uses the chest's own name, material and lore,
     * followed by its key, mode and boost.
     */
    public void openSellChestList(Player player) {
        MrLibGUI gui = new MrLibGUI(CHEST_TITLE, 6);
        gui.setCancelClick(true);

        FreeConfigAdapter manager = plugin.getFreeConfigAdapter();
        Set<String> keys = manager.getAllChestKeys();

        int slot = 0;
        for (String key : keys) {
            if (slot >= 45)
                break;

            ConfigurationSection config = manager.getChestConfig(key);
            String name = config.getString("Item.Name", "&b" + key);
            // Through getMaterialSafe, a root-level Item.Material takes precedence over
            // Chest.Material, matching the material that EDIT_ITEM_MAT writes.
            Material mat = getMaterialSafe(config, "Chest.Material");
            List<String> lore = config.getStringList("Item.Lore");
            double boost = config.getDouble("Chest.Booster", 1.0);
            String type = config.getString("Chest.Type", "TIME");

            // Lore for the list entry
            MrLibItemBuilder builder = new MrLibItemBuilder(mat)
                    .setName(MrLibColors.colorize(name));

            List<String> loreLines = new ArrayList<>();
            for (String line : lore) {
                loreLines.add(MrLibColors.colorize(line));
            }
            loreLines.add("");
            loreLines.add("&8&m------------------------");
            loreLines.add(" {#8B5CF6}&lInformation:");
            loreLines.add("  {#8B5CF6}&l❘ &fKey: &f" + key);
            loreLines.add("  {#8B5CF6}&l❘ &fType: &f" + type);
            loreLines.add("  {#8B5CF6}&l❘ &fBoost: &f" + boost + "x");
            loreLines.add("");
            loreLines.add(" {#8B5CF6}&lActions:");
            loreLines.add("  {#3B82F6}Left-Click &8❘ &fTo Give");
            loreLines.add("  {#EC4899}Right-Click &8❘ &fTo Edit");
            loreLines.add("  {#EF4444}DROP (Q) &8❘ &fTo Delete");

            builder.setLore(loreLines);
            ItemStack item = builder.build();

            // Left-click runs the give command as the player for one chest. DROP and CONTROL_DROP
            // are neither left nor right clicks in Bukkit's ClickType, so Q deletes the type and
            // reopens the list; right-click opens the editor.
            gui.setItem(slot++, item, e -> {
                if (e.isLeftClick()) {
                    player.performCommand("msc give " + player.getName() + " " + key + " 1");
                } else if (e.getClick() == ClickType.DROP || e.getClick() == ClickType.CONTROL_DROP) {
                    plugin.getFreeConfigAdapter().deleteChest(key);
                    openSellChestList(player);
                } else if (e.isRightClick()) {
                    openSellChestEditor(player, key);
                }
            });
        }

        // "NEW_CHEST" is only a placeholder key shown in the chat prompt; the typed name becomes
        // the real key in processChatInput, or inside the dialog form.
        gui.setItem(53, new MrLibItemBuilder(Material.EMERALD_BLOCK)
                .setName("{#5ff771>}&l+ CREATE NEW SELL CHEST{#59ff00<}")
                .setLore("&7", " {#5ff771}&lInformation:",
                        "  {#5ff771}&l❘ &fCreate a new Sell Chest configuration", "&7", " {#5ff771}&lActions:",
                        "  {#5ff771}Left-Click &8❘ &fCreate new chest configuration")
                .build(), e -> startEditing(player, "NEW_CHEST", EditorAction.CREATE_CHEST));

        gui.setItem(45, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(),
                e -> openMainMenu(player));
        gui.open(player);
    }

    /**
     * The main settings screen for one chest type. Most buttons read the current value with the
     * same default used for display, step it, clamp it, write it into the live section, save it
     * with saveChest and reopen this screen. Shift-click on the numeric buttons asks for a typed
     * value through startEditing instead. A missing config sends the player back to the chest
     * list.
     */
    public void openSellChestEditor(Player player, String key) {
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize(EDIT_CHEST_TITLE.replace("{key}", key)), 6);
        gui.setCancelClick(true);
        fillBorders(gui);
        ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);

        if (config == null) {
            player.sendMessage(MrLibColors.colorize("&cError: Chest config not found!"));
            openSellChestList(player);
            return;
        }

        // Item Settings (Row 2)
        Material mat = getMaterialSafe(config, "Chest.Material");
        String name = config.getString("Item.Name", "&b" + key);
        List<String> lore = config.getStringList("Item.Lore");

        ItemStack itemSettings = new MrLibItemBuilder(mat)
                .setName(" &8「{#8B5CF6}✦&8」{#8B5CF6>}&lItem Settings{#D946EF<}&8「{#8B5CF6}✦&8」")
                .setLore("&7", " {#8B5CF6}&lInformation:", "  {#8B5CF6}&l❘ &fMaterial: {#D946EF}" + mat.name(),
                        "  {#8B5CF6}&l❘ &fDisplay Name: &r" + MrLibColors.colorize(name),
                        "  {#8B5CF6}&l❘ &fLore Lines: {#D946EF}" + lore.size(), "&7", " {#8B5CF6}&lActions:",
                        "  {#8B5CF6}Left-Click &8❘ &fChange Material", "  {#EC4899}Right-Click &8❘ &fChange Name",
                        "  {#A855F7}Shift-Left &8❘ &fEdit Lore")
                .build();
        // Left-click edits the material, right-click edits the name and shift-left opens the lore
        // list editor; shift-right does nothing.
        gui.setItem(10, itemSettings, e -> {
            if (e.isLeftClick() && !e.isShiftClick())
                startEditing(player, key, EditorAction.EDIT_ITEM_MAT);
            else if (e.isRightClick() && !e.isShiftClick())
                startEditing(player, key, EditorAction.EDIT_ITEM_NAME);
            else if (e.isLeftClick() && e.isShiftClick())
                openListEditor(player, key, "LORE");
        });

        // Chest Type (Row 2, next)
        String type = config.getString("Chest.Type", "TIME");
        ItemStack typeItem = new MrLibItemBuilder(Material.HOPPER)
                .setName(" &8「{#8B5CF6}✦&8」{#8B5CF6>}&lChest Mode{#D946EF<}&8「{#8B5CF6}✦&8」")
                .setLore("&7", " {#8B5CF6}&lInformation:", "  {#8B5CF6}&l❘ &fCurrent Mode: {#D946EF}" + type, "&7",
                        " {#8B5CF6}&lActions:", "  {#8B5CF6}Left-Click &8❘ &fToggle Mode (Time / Charging)")
                .build();
        gui.setItem(12, typeItem, e -> {
            // Only the exact string "TIME" switches to CHARGING; anything else, including a
            // missing or lower-case value, becomes TIME. A type with no value, shown as TIME, is
            // therefore written as TIME on the first click. The charging buttons appear or
            // disappear on the reopen because they are built only when the type read at build time
            // is "CHARGING".
            String current = config.getString("Chest.Type");
            String next = "TIME".equals(current) ? "CHARGING" : "TIME";
            config.set("Chest.Type", next);
            plugin.getFreeConfigAdapter().saveChest(key);
            openSellChestEditor(player, key);
        });

        // Sell Interval (Row 2, next)
        int interval = config.getInt("Chest.Interval", 10);
        ItemStack intervalItem = new MrLibItemBuilder(Material.CLOCK)
                .setName(" &8cmd「{#8B5CF6}✦&8」{#8B5CF6>}&lSell Interval{#D946EF<}&8「{#8B5CF6}✦&8」")
                .setLore("&7", " {#8B5CF6}&lInformation:",
                        "  {#8B5CF6}&l❘ &fCurrent Interval: {#D946EF}" + interval + "s", "&7", " {#8B5CF6}&lActions:",
                        "  {#8B5CF6}Left-Click &8❘ &fIncrease (+1s)", "  {#EC4899}Right-Click &8❘ &fDecrease (-1s)",
                        "  {#8B5CF6}&l❘ {#A855F7}Shift-Click {#8B5CF6}❘ &bDirect Keyboard Input")
                .build();
        // Steps by one second with a floor of 1; a right-click at 1 gives 0, which is raised back
        // to 1.
        gui.setItem(14, intervalItem, e -> {
            if (e.isShiftClick()) {
                startEditing(player, key, EditorAction.EDIT_INTERVAL);
                return;
            }
            int current = config.getInt("Chest.Interval", 10);
            if (e.isLeftClick())
                current++;
            else if (e.isRightClick())
                current--;

            if (current < 1)
                current = 1;
            config.set("Chest.Interval", current);
            plugin.getFreeConfigAdapter().saveChest(key);
            openSellChestEditor(player, key);
        });

        // Booster Multiplier (Row 2, next)
        double boost = config.getDouble("Chest.Booster", 1.0);
        ItemStack boostItem = new MrLibItemBuilder(Material.EXPERIENCE_BOTTLE)
                .setName(" &8「{#8B5CF6}✦&8」{#8B5CF6>}&lBoost Multiplier{#D946EF<}&8「{#8B5CF6}✦&8」")
                .setLore("&7", " {#8B5CF6}&lInformation:",
                        "  {#8B5CF6}&l❘ &fCurrent Boost: {#D946EF}x" + boost, "&7", " {#8B5CF6}&lActions:",
                        "  {#8B5CF6}Left-Click &8❘ &fIncrease (+0.1)", "  {#EC4899}Right-Click &8❘ &fDecrease (-0.1)",
                        "  {#8B5CF6}&l❘ {#A855F7}Shift-Click {#8B5CF6}❘ &bDirect Keyboard Input")
                .build();
        // Steps by 0.1 with a floor of 0.1; no upper limit applies.
        gui.setItem(16, boostItem, e -> {
            if (e.isShiftClick()) {
                startEditing(player, key, EditorAction.EDIT_BOOST);
                return;
            }
            double current = config.getDouble("Chest.Booster", 1.0);
            if (e.isLeftClick())
                current += 0.1;
            else if (e.isRightClick())
                current -= 0.1;

            if (current < 0.1)
                current = 0.1;
            config.set("Chest.Booster", current);
            plugin.getFreeConfigAdapter().saveChest(key);
            openSellChestEditor(player, key);
        });

        // Inventory Size (Row 3, left side)
        int size = config.getInt("Chest.Inventory.SellChestInventory.Size", config.getInt("Chest.Size", 27));
        ItemStack sizeItem = new MrLibItemBuilder(Material.CHEST)
                .setName(" &8「{#8B5CF6}✦&8」{#8B5CF6>}&lInventory Size{#D946EF<}&8「{#8B5CF6}✦&8」")
                .setLore("&7", " {#8B5CF6}&lInformation:", "  {#8B5CF6}&l❘ &fCurrent Size: {#D946EF}" + size, "&7",
                        " {#8B5CF6}&lActions:", "  {#8B5CF6}Left-Click &8❘ &fIncrease (+9)",
                        "  {#EC4899}Right-Click &8❘ &fDecrease (-9)")
                .build();
        gui.setItem(19, sizeItem, e -> {
            int current = config.getInt("Chest.Inventory.SellChestInventory.Size",
                    config.getInt("Chest.Size", 27));
            if (e.isLeftClick())
                current += 9;
            else if (e.isRightClick())
                current -= 9;

            // Wraps around rather than stopping: 54 plus 9 gives 63 and becomes 9, and 9 minus 9
            // gives 0 and becomes 54. A starting value that is not a multiple of 9 keeps its
            // offset until it wraps, so 30 goes 39, 48, 57 and then 9.
            if (current > 54)
                current = 9;
            if (current < 9)
                current = 54;
            config.set("Chest.Inventory.SellChestInventory.Size", current);
            plugin.getFreeConfigAdapter().saveChest(key);
            openSellChestEditor(player, key);
        });

        // Max Links (Row 3, next)
        int maxLinks = config.getInt("Chest.MaxLinks", 5);
        ItemStack linksItem = new MrLibItemBuilder(Material.TRIPWIRE_HOOK)
                .setName(" &8「{#8B5CF6}✦&8」{#8B5CF6>}&lMax Links{#D946EF<}&8「{#8B5CF6}✦&8」")
                .setLore("&7", " {#8B5CF6}&lInformation:", "  {#8B5CF6}&l❘ &fCurrent Links: {#D946EF}" + maxLinks,
                        "&7", " {#8B5CF6}&lActions:", "  {#8B5CF6}Left-Click &8❘ &fIncrease (+1)",
                        "  {#EC4899}Right-Click &8❘ &fDecrease (-1)",
                        "  {#8B5CF6}&l❘ {#A855F7}Shift-Click {#8B5CF6}❘ &bDirect Keyboard Input")
                .build();
        // Steps by one with a floor of 1.
        gui.setItem(21, linksItem, e -> {
            if (e.isShiftClick()) {
                startEditing(player, key, EditorAction.EDIT_MAXLINKS);
                return;
            }
            int current = config.getInt("Chest.MaxLinks", 5);
            if (e.isLeftClick())
                current++;
            else if (e.isRightClick())
                current--;

            if (current < 1)
                current = 1;
            config.set("Chest.MaxLinks", current);
            plugin.getFreeConfigAdapter().saveChest(key);
            openSellChestEditor(player, key);
        });


        // Invite Players (Row 3, next)
        int invitePlayers = config.getInt("Chest.InvitePlayers", 5);
        ItemStack inviteItem = new MrLibItemBuilder(Material.PLAYER_HEAD)
                .setName(" &8「{#8B5CF6}✦&8」{#8B5CF6>}&lMax Invited Players{#D946EF<}&8「{#8B5CF6}✦&8」")
                .setLore("&7", " {#8B5CF6}&lInformation:", "  {#8B5CF6}&l❘ &fCurrent Players: {#D946EF}" + invitePlayers, "&7",
                        " {#8B5CF6}&lActions:", "  {#8B5CF6}Left-Click &8❘ &fIncrease (+1)",
                        "  {#EC4899}Right-Click &8❘ &fDecrease (-1)",
                        "  {#8B5CF6}&l❘ {#A855F7}Shift-Click {#8B5CF6}❘ &bDirect Keyboard Input")
                .build();
        // Steps by one with a floor of 0, so inviting can be limited to nobody.
        gui.setItem(23, inviteItem, e -> {
            if (e.isShiftClick()) {
                startEditing(player, key, EditorAction.EDIT_INVITE);
                return;
            }
            int current = config.getInt("Chest.InvitePlayers", 5);
            if (e.isLeftClick())
                current++;
            else if (e.isRightClick())
                current--;

            if (current < 0)
                current = 0;
            config.set("Chest.InvitePlayers", current);
            plugin.getFreeConfigAdapter().saveChest(key);
            openSellChestEditor(player, key);
        });

        // Collect Time (Row 3, next)
        int collectTime = config.getInt("Chest.CollectTime", 30);
        ItemStack collectItem = new MrLibItemBuilder(Material.HOPPER_MINECART)
                .setName(" &8「{#8B5CF6}✦&8」{#8B5CF6>}&lCollect Time{#D946EF<}&8「{#8B5CF6}✦&8」")
                .setLore("&7", " {#8B5CF6}&lInformation:", "  {#8B5CF6}&l❘ &fCurrent Interval: {#D946EF}" + collectTime + "s", "&7",
                        " {#8B5CF6}&lActions:", "  {#8B5CF6}Left-Click &8❘ &fIncrease (+5s)",
                        "  {#EC4899}Right-Click &8❘ &fDecrease (-5s)",
                        "  {#8B5CF6}&l❘ {#A855F7}Shift-Click {#8B5CF6}❘ &bDirect Keyboard Input")
                .build();
        // Steps by five seconds with a floor of 5.
        gui.setItem(25, collectItem, e -> {
            if (e.isShiftClick()) {
                startEditing(player, key, EditorAction.EDIT_COLLECT);
                return;
            }
            int current = config.getInt("Chest.CollectTime", 30);
            if (e.isLeftClick())
                current += 5;
            else if (e.isRightClick())
                current -= 5;

            if (current < 5)
                current = 5;
            config.set("Chest.CollectTime", current);
            plugin.getFreeConfigAdapter().saveChest(key);
            openSellChestEditor(player, key);
        });

        // Chunk Loader (Row 4, left)
        boolean chunkLoader = config.getBoolean("Chest.ChunkLoader", false);
        ItemStack chunkItem = new MrLibItemBuilder(Material.OBSERVER)
                .setName(" &8「{#8B5CF6}✦&8」{#8B5CF6>}&lChunk Loader{#D946EF<}&8「{#8B5CF6}✦&8」")
                .setLore("&7", " {#8B5CF6}&lInformation:",
                        "  {#8B5CF6}&l❘ &fStatus: " + (chunkLoader ? "&aEnabled" : "&cDisabled"), "&7",
                        " {#8B5CF6}&lActions:", "  {#8B5CF6}Left-Click &8❘ &fToggle Enabled")
                .build();
        // Flips the stored boolean, treating a missing value as false.
        gui.setItem(28, chunkItem, e -> {
            boolean current = config.getBoolean("Chest.ChunkLoader", false);
            config.set("Chest.ChunkLoader", !current);
            plugin.getFreeConfigAdapter().saveChest(key);
            openSellChestEditor(player, key);
        });


        // Hologram Settings (Row 4)
        List<String> holoLines = config.getStringList("Hologram.Lines");
        if (holoLines == null)
            holoLines = new ArrayList<>();
        ItemStack holoItem = new MrLibItemBuilder(Material.ARMOR_STAND)
                .setName(" &8「{#8B5CF6}✦&8」{#8B5CF6>}&lHologram Settings{#D946EF<}&8「{#8B5CF6}✦&8」")
                .setLore("&7", " {#8B5CF6}&lInformation:",
                        "  {#8B5CF6}&l❘ &fLines Count: {#D946EF}" + holoLines.size(), "&7", " {#8B5CF6}&lActions:",
                        "  {#8B5CF6}Left-Click &8❘ &fEdit Hologram")
                .build();
        gui.setItem(30, holoItem, e -> openHologramEditor(player, key));

        // Provider Configuration
        String econProvider = config.getString("EconomyProvider", "DEFAULT");
        String econCurrency = config.getString("EconomyCurrency", "DEFAULT");
        ItemStack econItem = new MrLibItemBuilder(Material.EMERALD)
                .setName(" &8「{#8B5CF6}✦&8」{#8B5CF6>}&lEconomy Settings{#D946EF<}&8「{#8B5CF6}✦&8」")
                .setLore("&7", " {#8B5CF6}&lInformation:", "  {#8B5CF6}&l❘ &fProvider: {#D946EF}" + econProvider,
                        "  {#8B5CF6}&l❘ &fCurrent Currency: {#D946EF}" + econCurrency, "&7",
                        " {#8B5CF6}&lActions:", "  {#8B5CF6}Left-Click &8❘ &fCycle Economy Provider",
                        "  {#8B5CF6}&l❘ {#A855F7}Shift+Left-Click {#8B5CF6}❘ &fEdit Currency")
                .build();
        // Shift-left on one of the three providers that have separate currencies closes the
        // inventory and passes currency editing to the sell-chest listener, outside this class's
        // pending maps. Any other click cycles the provider: left moves forward, every non-left
        // click moves backward. A stored name that is not in the array counts as index 0, so a
        // left-click moves to the second entry and a right-click to the last.
        gui.setItem(32, econItem, e -> {
            String provider = config.getString("EconomyProvider", "DEFAULT");
            if (e.isShiftClick() && e.isLeftClick()
                    && (provider.equalsIgnoreCase("COINS_ENGINE")
                            || provider.equalsIgnoreCase("MR_ULTIMATE_ECONOMY")
                            || provider.equalsIgnoreCase("GEMS_ECONOMY"))) {
                player.closeInventory();
                plugin.getSellChestListener().startCurrencyEdit(player, key);
                return;
            }
            // The array order defines the cycle; (currentIndex - 1 + providers.length) %
            // providers.length keeps the backward step from going negative, so index 0 steps back
            // to index 8.
            String[] providers = { "DEFAULT", "VAULT", "COINS_ENGINE", "BEAST_TOKENS", "PLAYER_POINTS", "GEMS_ECONOMY", "MR_ULTIMATE_ECONOMY", "VOTING_PLUGIN", "MR_VOTE_TRAIN" };
            int currentIndex = 0;
            for (int i = 0; i < providers.length; i++) {
                if (providers[i].equalsIgnoreCase(provider)) {
                    currentIndex = i;
                    break;
                }
            }
            int nextIndex;
            if (e.isLeftClick()) {
                nextIndex = (currentIndex + 1) % providers.length;
            } else {
                nextIndex = (currentIndex - 1 + providers.length) % providers.length;
            }
            config.set("EconomyProvider", providers[nextIndex]);
            plugin.getFreeConfigAdapter().saveChest(key);
            openSellChestEditor(player, key);
        });

        // PickupFeature Configuration
        boolean pickupEnabled = config.getBoolean("Chest.PickupFeature.Enabled", false);
        int pickupInterval = config.getInt("Chest.PickupFeature.Interval", 300);
        ItemStack pickupItem = new MrLibItemBuilder(Material.HOPPER)
                .setName(" &8「{#8B5CF6}✦&8」{#8B5CF6>}&lPickup Feature{#D946EF<}&8「{#8B5CF6}✦&8」")
                .setLore("&7", " {#8B5CF6}&lInformation:",
                        "  {#8B5CF6}&l❘ &fStatus: " + (pickupEnabled ? "&aEnabled" : "&cDisabled"),
                        "  {#8B5CF6}&l❘ &fInterval: {#D946EF}" + pickupInterval + "s", "&7",
                        " {#8B5CF6}&lActions:", "  {#8B5CF6}Left-Click &8❘ &fToggle Enabled",
                        "  {#EC4899}Right-Click &8❘ &fEdit Interval")
                .build();
        // Any left-click, shifted or not, toggles the feature; any right-click asks for a typed
        // interval, which processChatInput floors at 1 second.
        gui.setItem(34, pickupItem, e -> {
            if (e.isLeftClick()) {
                boolean current = config.getBoolean("Chest.PickupFeature.Enabled", false);
                config.set("Chest.PickupFeature.Enabled", !current);
                plugin.getFreeConfigAdapter().saveChest(key);
                openSellChestEditor(player, key);
            } else if (e.isRightClick()) {
                startEditing(player, key, EditorAction.EDIT_PICKUP_INTERVAL);
            }
        });

        // Vanilla Inventory (Row 5, left)
        boolean vanillaInvEnabled = config.getBoolean("Chest.Inventory.VanillaInventory.Enabled", true);
        ItemStack vanillaInvItem = new MrLibItemBuilder(Material.CHEST_MINECART)
                .setName(" &8「{#8B5CF6}✦&8」{#8B5CF6>}&lVanilla Inventory{#D946EF<}&8「{#8B5CF6}✦&8」")
                .setLore("&7", " {#8B5CF6}&lInformation:",
                        "  {#8B5CF6}&l❘ &fStatus: " + (vanillaInvEnabled ? "&aEnabled" : "&cDisabled"),
                        "&7", " {#8B5CF6}&lActions:", "  {#8B5CF6}Left-Click &8❘ &fToggle Enabled")
                .build();
        // Flips the stored boolean, treating a missing value as true, the same default used for
        // display.
        gui.setItem(37, vanillaInvItem, e -> {
            boolean current = config.getBoolean("Chest.Inventory.VanillaInventory.Enabled", true);
            config.set("Chest.Inventory.VanillaInventory.Enabled", !current);
            plugin.getFreeConfigAdapter().saveChest(key);
            openSellChestEditor(player, key);
        });


        // Charging Specific Settings (Only if Type is CHARGING)
        if ("CHARGING".equals(type)) {
            // Charging Max (Row 5, next)
            int cMax = config.getInt("Chest.Charging.Max", 3600);
            ItemStack cMaxItem = new MrLibItemBuilder(Material.REDSTONE_BLOCK)
                    .setName(" &8「{#8B5CF6}✦&8」{#8B5CF6>}&lCharging Max Time{#D946EF<}&8「{#8B5CF6}✦&8」")
                    .setLore("&7", " {#8B5CF6}&lInformation:", "  {#8B5CF6}&l❘ &fCurrent: {#D946EF}" + cMax + "s",
                            "&7", " {#8B5CF6}&lActions:", "  {#8B5CF6}Left-Click &8❘ &fIncrease (+300s)",
                            "  {#EC4899}Right-Click &8❘ &fDecrease (-300s)",
                            "  {#8B5CF6}&l❘ {#A855F7}Shift-Click {#8B5CF6}❘ &bDirect Keyboard Input")
                    .build();
            // Steps by 300 seconds with a floor of 60; a right-click at 300 gives 0, which is
            // raised to 60.
            gui.setItem(39, cMaxItem, e -> {
                if (e.isShiftClick()) {
                    startEditing(player, key, EditorAction.EDIT_C_MAX);
                    return;
                }
                int current = config.getInt("Chest.Charging.Max", 3600);
                if (e.isLeftClick())
                    current += 300;
                else if (e.isRightClick())
                    current -= 300;
                if (current < 60)
                    current = 60;
                config.set("Chest.Charging.Max", current);
                plugin.getFreeConfigAdapter().saveChest(key);
                openSellChestEditor(player, key);
            });

            // Charging Per Upgrade (Row 5, next)
            int cPer = config.getInt("Chest.Charging.PerUpgrade", 60);
            ItemStack cPerItem = new MrLibItemBuilder(Material.EMERALD)
                    .setName(" &8「{#8B5CF6}✦&8」{#8B5CF6>}&lCharging Per Upgrade{#D946EF<}&8「{#8B5CF6}✦&8」")
                    .setLore("&7", " {#8B5CF6}&lInformation:", "  {#8B5CF6}&l❘ &fCurrent: {#D946EF}" + cPer + "s",
                            "&7", " {#8B5CF6}&lActions:", "  {#8B5CF6}Left-Click &8❘ &fIncrease (+10s)",
                            "  {#EC4899}Right-Click &8❘ &fDecrease (-10s)",
                            "  {#8B5CF6}&l❘ {#A855F7}Shift-Click {#8B5CF6}❘ &bDirect Keyboard Input")
                    .build();
            // Steps by 10 seconds with a floor of 10.
            gui.setItem(41, cPerItem, e -> {
                if (e.isShiftClick()) {
                    startEditing(player, key, EditorAction.EDIT_C_PER);
                    return;
                }
                int current = config.getInt("Chest.Charging.PerUpgrade", 60);
                if (e.isLeftClick())
                    current += 10;
                else if (e.isRightClick())
                    current -= 10;
                if (current < 10)
                    current = 10;
                config.set("Chest.Charging.PerUpgrade", current);
                plugin.getFreeConfigAdapter().saveChest(key);
                openSellChestEditor(player, key);
            });

            // Charging Price (Row 5, next)
            double cPrice = config.getDouble("Chest.Charging.PriceForCharge", 1000.0);
            ItemStack cPriceItem = new MrLibItemBuilder(Material.GOLD_INGOT)
                    .setName(MrLibColors.colorize(" &8「{#8B5CF6}✦&8」{#8B5CF6>}&lCharging Price{#D946EF<}&8「{#8B5CF6}✦&8」"))
                    .setLore("&7", " {#8B5CF6}&lInformation:", "  {#8B5CF6}&l❘ &fCurrent: {#D946EF}" + cPrice + "€", "&7",
                            " {#8B5CF6}&lActions:", "  {#8B5CF6}Left-Click &8❘ &fIncrease (+100)",
                            "  {#EC4899}Right-Click &8❘ &fDecrease (-100)",
                            "  {#8B5CF6}&l❘ {#A855F7}Shift-Click {#8B5CF6}❘ &bDirect Keyboard Input")
                    .build();
            // Steps by 100 with a floor of 0, so charging can be set to cost nothing.
            gui.setItem(43, cPriceItem, e -> {
                if (e.isShiftClick()) {
                    startEditing(player, key, EditorAction.EDIT_C_PRICE);
                    return;
                }
                double current = config.getDouble("Chest.Charging.PriceForCharge", 1000.0);
                if (e.isLeftClick())
                    current += 100;
                else if (e.isRightClick())
                    current -= 100;
                if (current < 0)
                    current = 0;
                config.set("Chest.Charging.PriceForCharge", current);
                plugin.getFreeConfigAdapter().saveChest(key);
                openSellChestEditor(player, key);
            });
        }

        gui.setItem(49, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(),
                e -> openSellChestList(player));
        gui.open(player);
    }

    /**
     * Lists every leaf value below one section of a chest config, using deep keys, in the inner
     * grid from slot 10. A click asks for a new value for the path section + "." + subKey. The
     * chest key travels in the menuKey argument of startEditingConfig, and EDIT_CONFIG_GENERIC
     * uses it to find the chest again.
     */
    public void openSectionEditor(Player player, String key, String section) {
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize(SECTION_EDITOR_TITLE.replace("{section}", section).replace("{key}", key)), 6);
        gui.setCancelClick(true);
        fillBorders(gui);
        ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);
        ConfigurationSection sec = config.getConfigurationSection(section);

        if (sec != null) {
            int i = 10;
            for (String subKey : sec.getKeys(true)) { // Deep keys
                if (sec.isConfigurationSection(subKey))
                    continue;
                if (i > 43)
                    break;
                // Skips the border columns: a slot in column 0 moves one to the right, and a slot
                // in column 8 jumps two, to column 1 of the next row. After slot 16 the next slot,
                // 17, becomes 19. Listing stops once the slot passes 43, so at most 28 values are
                // shown.
                if (i % 9 == 0)
                    i++;
                if (i % 9 == 8)
                    i += 2;

                Object val = sec.get(subKey);
                ItemStack item = new MrLibItemBuilder(Material.PAPER)
                        .setName("&e&l" + subKey)
                        .setLore("&7Current: &f" + val, "", "  {#8B5CF6}Left-Click &8❘ &fChange Value")
                        .build();
                gui.setItem(i++, item, e -> startEditingConfig(player, section + "." + subKey,
                        EditorAction.EDIT_CONFIG_GENERIC, key));
            }
        }

        ItemStack back = new MrLibItemBuilder(Material.ARROW).setName("&cBack").build();
        gui.setItem(49, back, e -> openSellChestEditor(player, key));
        gui.open(player);
    }

    /**
     * Loads boosters.yml from the plugin folder on every open and lists up to 45 boosters under
     * MrSellChests.Boosters in slots 0 to 44. It shows each booster's Head.Boost, Head.Duration
     * and Head.Stackable values, with the same defaults the booster editor uses.
     */
    public void openBoosterList(Player player) {
        MrLibGUI gui = new MrLibGUI(BOOSTER_TITLE, 6);
        gui.setCancelClick(true);

        File boostersFile = new File(plugin.getDataFolder(), "boosters.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(boostersFile);
        ConfigurationSection section = config.getConfigurationSection("MrSellChests.Boosters");

        if (section != null) {
            int slot = 0;
            for (String key : section.getKeys(false)) {
                if (slot >= 45)
                    break;
                String path = "MrSellChests.Boosters." + key;
                Material mat = getMaterialSafe(config, path + ".Item");
                double multiplier = config.getDouble(path + ".Head.Boost", 1.0);
                int duration = config.getInt(path + ".Head.Duration", 60);
                boolean stackable = config.getBoolean(path + ".Head.Stackable", true);
                String name = config.getString(path + ".Item.Name", "&b" + key);

                MrLibItemBuilder builder = new MrLibItemBuilder(mat)
                        .setName(MrLibColors.colorize(name));

                List<String> lore = new ArrayList<>();
                lore.add("");
                lore.add("&7Multiplier: &f" + multiplier + "x");
                lore.add("&7Duration: &f" + duration + "s");
                lore.add("&7Stackable: &f" + stackable);
                lore.add("");
                lore.add("  {#8B5CF6}Left-Click &8❘ &fTo Give");
                lore.add("  {#EC4899}Right-Click &8❘ &fTo Edit");
                lore.add("  {#8B5CF6}&l❘ {#EF4444}DROP (Q) {#8B5CF6}❘ &fTo Delete");

                builder.setLore(lore);
                ItemStack item = builder.build();

                gui.setItem(slot++, item, e -> {
                    if (e.isLeftClick()) {
                        player.performCommand("msc boost give " + player.getName() + " " + key + " 1");
                    } else if (e.getClick() == ClickType.DROP || e.getClick() == ClickType.CONTROL_DROP) {
                        // Setting the key to null removes the whole booster; the file is saved and
                        // the list reopened, which reloads it from disk. A failed save is ignored,
                        // so the reloaded list still shows the booster in that case.
                        config.set("MrSellChests.Boosters." + key, null);
                        try {
                            config.save(boostersFile);
                        } catch (IOException ex) {
                        }
                        openBoosterList(player);
                    } else if (e.isRightClick()) {
                        openBoosterEditor(player, key);
                    }
                });
            }
        }

        // "NEW_BOOSTER" is a placeholder; processChatInput uses the typed name as the key for the
        // new booster.
        gui.setItem(53, new MrLibItemBuilder(Material.EMERALD_BLOCK).setName("&a&lCreate New Booster")
                .setLore("", "  {#8B5CF6}Left-Click &8❘ &fCreate new booster configuration").build(),
                e -> startEditing(player, "NEW_BOOSTER", EditorAction.CREATE_BOOSTER));
        gui.setItem(45, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(),
                e -> openMainMenu(player));
        gui.open(player);
    }

    /**
     * Edits a booster's multiplier, duration, stackable flag and item. The YamlConfiguration
     * loaded here is the one each click handler changes and saves whole, so a click writes the
     * file as it was when the screen opened, plus that one change. Each handler then reopens the
     * screen, which loads the file again.
     */
    public void openBoosterEditor(Player player, String key) {
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize(EDIT_BOOSTER_TITLE.replace("{key}", key)), 3);
        gui.setCancelClick(true);
        fillBorders(gui);
        File boostersFile = new File(plugin.getDataFolder(), "boosters.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(boostersFile);
        String path = "MrSellChests.Boosters." + key;

        // Multiplier
        double mult = config.getDouble(path + ".Head.Boost", 1.0);
        ItemStack multItem = new MrLibItemBuilder(Material.DIAMOND).setName("{#8B5CF6>}&lMultiplier{#D946EF<}")
                .setLore("&7Current: &fx" + mult, "", "  {#8B5CF6}Left-Click &8❘ &fIncrease (+0.1)",
                        "  {#EC4899}Right-Click &8❘ &fDecrease (-0.1)")
                .build();
        // Steps the multiplier by 0.1 with a floor of 0.1.
        gui.setItem(10, multItem, e -> {
            double current = config.getDouble(path + ".Head.Boost", 1.0);
            if (e.isLeftClick())
                current += 0.1;
            else if (e.isRightClick())
                current -= 0.1;
            if (current < 0.1)
                current = 0.1;
            config.set(path + ".Head.Boost", current);
            try {
                config.save(boostersFile);
            } catch (IOException ex) {
            }
            openBoosterEditor(player, key);
        });

        // Duration
        int time = config.getInt(path + ".Head.Duration", 60);
        ItemStack timeItem = new MrLibItemBuilder(Material.CLOCK).setName("{#8B5CF6>}&lDuration (Seconds){#D946EF<}")
                .setLore("&7Current: &f" + time + "s", "", "  {#8B5CF6}Left-Click &8❘ &fIncrease (+10s)",
                        "  {#EC4899}Right-Click &8❘ &fDecrease (-10s)")
                .build();
        // Steps the duration by 10 seconds with a floor of 10.
        gui.setItem(12, timeItem, e -> {
            int current = config.getInt(path + ".Head.Duration", 60);
            if (e.isLeftClick())
                current += 10;
            else if (e.isRightClick())
                current -= 10;
            if (current < 10)
                current = 10;
            config.set(path + ".Head.Duration", current);
            try {
                config.save(boostersFile);
            } catch (IOException ex) {
            }
            openBoosterEditor(player, key);
        });

        // Stackable
        boolean stackable = config.getBoolean(path + ".Head.Stackable", true);
        ItemStack stackItem = new MrLibItemBuilder(Material.HOPPER).setName("{#8B5CF6>}&lStackable{#D946EF<}")
                .setLore("&7Current: &f" + stackable, "", "  {#8B5CF6}Left-Click &8❘ &fToggle").build();
        // Flips the stackable flag, treating a missing value as true.
        gui.setItem(14, stackItem, e -> {
            boolean current = config.getBoolean(path + ".Head.Stackable", true);
            config.set(path + ".Head.Stackable", !current);
            try {
                config.save(boostersFile);
            } catch (IOException ex) {
            }
            openBoosterEditor(player, key);
        });

        // Item
        Material mat = getMaterialSafe(config, path + ".Item");
        ItemStack matItem = new MrLibItemBuilder(mat).setName("{#8B5CF6>}&lBooster Item{#D946EF<}")
                .setLore("&7Material: &f" + mat.name(),
                        "&7Name: &r" + MrLibColors.colorize(config.getString(path + ".Item.Name", "&aBoost")), "",
                        "  {#8B5CF6}Left-Click &8❘ &fChange Material",
                        "  {#EC4899}Right-Click &8❘ &fChange Name")
                .build();
        gui.setItem(16, matItem, e -> {
            // The BOOSTER_ prefix routes the input to boosters.yml
            if (e.isLeftClick()) {
                // "BOOSTER_" is 8 characters long, which is why processChatInput and the dialog
                // fallback strip it with substring(8).
                startEditing(player, "BOOSTER_" + key, EditorAction.EDIT_ITEM_MAT);
            } else if (e.isRightClick()) {
                startEditing(player, "BOOSTER_" + key, EditorAction.EDIT_ITEM_NAME);
            }
        });

        // Slot 26 is the bottom-right corner of the 3-row frame.
        gui.setItem(26, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(),
                e -> openBoosterList(player));
        gui.open(player);
    }

    /**
     * A 3-row chooser between the message editor and the menu layout editor; its back button
     * returns to the main menu.
     */
    public void openLangCategorySelection(Player player) {
        MrLibGUI gui = new MrLibGUI(LANG_TITLE, 3);
        gui.setCancelClick(true);
        fillBorders(gui);

        gui.setItem(11, new MrLibItemBuilder(Material.PAPER).setName("&e&lMessages")
                .setLore("", "&7Edit translation messages.", "", "  {#8B5CF6}Left-Click &8❘ &fTo Open").build(),
                e -> openLanguageList(player, 1));

        gui.setItem(15, new MrLibItemBuilder(Material.CHEST).setName("&6&lMenus")
                .setLore("", "&7Edit menu layouts and items.", "", "  {#8B5CF6}Left-Click &8❘ &fTo Open").build(),
                e -> openMenuList(player));

        gui.setItem(26, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(),
                e -> openMainMenu(player));
        gui.open(player);
    }

    /**
     * Collects every deep key under MrSellChests whose value is a string, then shows 45 per page
     * in slots 0 to 44 with no border. Page 3 covers indices 90 to 134. Each click edits one
     * message through EDIT_LANG, using the key relative to MrSellChests.
     */
    public void openLanguageList(Player player, int page) {
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize(LANG_LIST_TITLE.replace("{page}", String.valueOf(page))), 6);
        gui.setCancelClick(true);

        FileConfiguration messages = plugin.getMessagesConfig();
        List<String> keys = new ArrayList<>();
        // Only string values under the MrSellChests section are editable
        if (messages.getConfigurationSection("MrSellChests") != null) {
            for (String key : messages.getConfigurationSection("MrSellChests").getKeys(true)) {
                if (!messages.isString("MrSellChests." + key))
                    continue;
                keys.add(key);
            }
        }

        int itemsPerPage = 45;
        int startIndex = (page - 1) * itemsPerPage;
        int endIndex = Math.min(startIndex + itemsPerPage, keys.size());

        int slot = 0;
        for (int i = startIndex; i < endIndex; i++) {
            if (slot >= 45)
                break;
            String key = keys.get(i);
            String value = messages.getString("MrSellChests." + key, "");

            // Clean up value for display
            value = value.replace("(!message)", "").replace("(!message!)", "");
            // The markers are removed only for the preview; the stored value keeps them. The
            // 30-character cut is made after colorizing.
            value = MrLibColors.colorize(value);

            ItemStack item = new MrLibItemBuilder(Material.NAME_TAG)
                    .setName("&e" + key)
                    .setLore("&7Current:", "&f" + (value.length() > 30 ? value.substring(0, 30) + "..." : value), "",
                            "  {#8B5CF6}Left-Click &8❘ &fTo Edit")
                    .build();

            gui.setItem(slot++, item, e -> startEditing(player, key, EditorAction.EDIT_LANG));
        }

        if (endIndex < keys.size()) {
            ItemStack next = new MrLibItemBuilder(Material.ARROW).setName("&eNext Page").build();
            gui.setItem(53, next, e -> openLanguageList(player, page + 1));
        }

        if (page > 1) {
            ItemStack prev = new MrLibItemBuilder(Material.ARROW).setName("&ePrevious Page").build();
            gui.setItem(45, prev, e -> openLanguageList(player, page - 1));
        }

        gui.setItem(49, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(),
                e -> openLangCategorySelection(player));
        gui.open(player);
    }

    /**
     * Lists the menus of the invite-menu configuration: the top-level SettingsMenu first, if
     * present, using lower-case title and size keys, then each child of Gui, using Title and Size.
     * At most 45 entries fit.
     */
    public void openMenuList(Player player) {
        MrLibGUI gui = new MrLibGUI(MENU_LIST_TITLE, 6);
        gui.setCancelClick(true);

        FileConfiguration config = plugin.getInviteMenuConfig();
        ConfigurationSection guiSection = config.getConfigurationSection("Gui");

        int slot = 0;

        // Add SettingsMenu if it exists
        if (config.getConfigurationSection("SettingsMenu") != null) {
            ItemStack settingsItem = new MrLibItemBuilder(Material.CHEST).setName("&6SettingsMenu")
                    .setLore("", "&7Title: &f" + config.getString("SettingsMenu.title", "Sell Chest Settings"),
                            "&7Size: &f" + config.getInt("SettingsMenu.size", 27), "",
                            "  {#8B5CF6}Left-Click &8❘ &fTo Edit Items")
                    .build();
            gui.setItem(slot++, settingsItem, e -> openMenuItemList(player, "SettingsMenu"));
        }

        if (guiSection != null) {
            for (String menuKey : guiSection.getKeys(false)) {
                if (slot >= 45)
                    break;
                String title = guiSection.getString(menuKey + ".Title", menuKey);
                int size = guiSection.getInt(menuKey + ".Size", 27);

                ItemStack item = new MrLibItemBuilder(Material.CHEST).setName("&6" + menuKey)
                        .setLore("", "&7Title: &f" + title, "&7Size: &f" + size, "",
                                "  {#8B5CF6}Left-Click &8❘ &fTo Edit Items")
                        .build();

                gui.setItem(slot++, item, e -> openMenuItemList(player, menuKey));
            }
        }

        gui.setItem(49, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(),
                e -> openLangCategorySelection(player));
        gui.open(player);
    }

    /**
     * Kept as an entry point that opens the item list of the menu.
     */
    public void openMenuEditor(Player player, String menuKey) {
        openMenuItemList(player, menuKey); // Redirect to list of items
    }

    /**
     * Lists up to 45 items of one menu, showing each item's name, material and slot. The name
     * "SettingsMenu" maps to the top-level section and every other key to Gui.<menuKey>. A
     * material that cannot be resolved shows as a stone icon, while its lore still shows the
     * stored name. Each click asks for a new value at the item's full config path through
     * EDIT_CONFIG_VALUE.
     */
    public void openMenuItemList(Player player, String menuKey) {
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize(MENU_ITEM_LIST_TITLE.replace("{menu}", menuKey)), 6);
        gui.setCancelClick(true);

        FileConfiguration config = plugin.getInviteMenuConfig();
        String basePath = menuKey.equals("SettingsMenu") ? "SettingsMenu" : "Gui." + menuKey;
        ConfigurationSection itemsSection = config.getConfigurationSection(basePath + ".Items");

        if (itemsSection != null) {
            int slot = 0;
            for (String itemKey : itemsSection.getKeys(false)) {
                if (slot >= 45)
                    break;

                String path = basePath + ".Items." + itemKey;
                String matName = config.getString(path + ".Material", "STONE");
                String name = config.getString(path + ".Name", itemKey);
                int itemSlot = config.getInt(path + ".Slot", -1);

                Material mat = Material.matchMaterial(matName);
                if (mat == null)
                    mat = Material.STONE;

                ItemStack item = new MrLibItemBuilder(mat).setName("&e" + itemKey)
                        .setLore("&7Name: &r" + MrLibColors.colorize(name), "&7Material: &f" + matName,
                                "&7Slot: &f" + itemSlot, "", "  {#8B5CF6}Left-Click &8❘ &fEdit Name",
                                "  {#EC4899}Right-Click &8❘ &fEdit Material", "  {#A855F7}Shift-Left &8❘ &fEdit Slot")
                        .build();

                gui.setItem(slot++, item, e -> {
                    if (e.isLeftClick() && !e.isShiftClick()) {
                        startEditingConfig(player, path + ".Name", EditorAction.EDIT_CONFIG_VALUE, menuKey);
                    } else if (e.isRightClick() && !e.isShiftClick()) {
                        startEditingConfig(player, path + ".Material", EditorAction.EDIT_CONFIG_VALUE, menuKey);
                    } else if (e.isLeftClick() && e.isShiftClick()) {
                        startEditingConfig(player, path + ".Slot", EditorAction.EDIT_CONFIG_VALUE, menuKey);
                    }
                });
            }
        }

        gui.setItem(49, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(),
                e -> openMenuList(player));
        gui.open(player);
    }

    /**
     * Reached from the chat route of CREATE_CHEST once a name is typed. Either button creates the
     * chest from the chosen template through the adapter and opens its editor; the dialog route
     * chooses the template inside its own form instead.
     */
    public void openTemplateSelector(Player player, String newKey) {
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize(CHOOSE_TEMPLATE_TITLE), 3);
        gui.setCancelClick(true);
        fillBorders(gui);

        ItemStack timeTemplate = new MrLibItemBuilder(Material.CLOCK).setName("{#8B5CF6>}&lTIME Template{#D946EF<}")
                .setLore("", "&7Sells items at regular intervals.", "&7Loads defaults from &fexample_time.yml&7.", "",
                        "  {#8B5CF6}Left-Click &8❘ &fSelect Template")
                .build();
        gui.setItem(11, timeTemplate, e -> {
            plugin.getFreeConfigAdapter().createChestFromTemplate(newKey, "example_time.yml");
            openSellChestEditor(player, newKey);
        });

        ItemStack chargingTemplate = new MrLibItemBuilder(Material.REDSTONE)
                .setName("{#8B5CF6>}&lCHARGING Template{#D946EF<}")
                .setLore("", "&7Sells items only when charged.", "&7Loads defaults from &fexample_charging.yml&7.", "",
                        "  {#8B5CF6}Left-Click &8❘ &fSelect Template")
                .build();
        gui.setItem(15, chargingTemplate, e -> {
            plugin.getFreeConfigAdapter().createChestFromTemplate(newKey, "example_charging.yml");
            openSellChestEditor(player, newKey);
        });

        gui.setItem(22, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(),
                e -> openSellChestList(player));
        gui.open(player);
    }

    /**
     * Shows sell prices, 28 per page in the inner grid. The list comes from the first of four
     * places that exists: three candidate paths in sell-prices.yml, then MrSellChests.Sell-Prices
     * in the main config. Removals and edits are written to MrSellChests.Sell-Prices in
     * plugin.getConfig() and persisted through saveSellPrices. Keys that are not material names
     * are shown with a paper icon.
     */
    public void openSellPricesList(Player player, int page) {
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize(SELL_PRICES_TITLE.replace("{page}", String.valueOf(page))), 6);
        gui.setCancelClick(true);
        fillBorders(gui);

        File pricesFile = new File(plugin.getDataFolder(), "sell-prices.yml");
        YamlConfiguration pricesYaml = YamlConfiguration.loadConfiguration(pricesFile);
        ConfigurationSection sec = pricesYaml.getConfigurationSection("MrSellChests.Sell-Prices");
        if (sec == null)
            sec = pricesYaml.getConfigurationSection("Sell-Prices");
        if (sec == null)
            sec = pricesYaml.getConfigurationSection("sell-prices");
        if (sec == null)
            sec = plugin.getConfig().getConfigurationSection("MrSellChests.Sell-Prices");

        List<String> keys = new ArrayList<>();
        if (sec != null)
            keys.addAll(sec.getKeys(false));

        int startIndex = (page - 1) * 28;
        int endIndex = Math.min(startIndex + 28, keys.size());
        int[] slots = { 10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38,
                39, 40, 41, 42, 43 };

        for (int i = startIndex; i < endIndex; i++) {
            String key = keys.get(i);
            double price = sec.getDouble(key, 0.0);
            Material mat = Material.matchMaterial(key);
            if (mat == null)
                mat = Material.PAPER;

            ItemStack item = new MrLibItemBuilder(mat)
                    .setName("{#8B5CF6>}&l" + key + "{#D946EF<}")
                    .setLore("", "&7Sell Price: &e" + price + "€", "",
                            "  {#8B5CF6}Left-Click &8❘ &fTo Edit Price",
                            "  {#EC4899}Right-Click &8❘ &fTo Remove")
                    .build();

            gui.setItem(slots[i - startIndex], item, e -> {
                if (e.isLeftClick()) {
                    startEditing(player, key, EditorAction.EDIT_PRICE);
                } else if (e.isRightClick()) {
                    // Setting the key to null deletes the entry from the main config before it is
                    // saved, and the same page is reopened.
                    plugin.getConfig().set("MrSellChests.Sell-Prices." + key, null);
                    plugin.saveSellPrices();
                    player.sendMessage(MrLibColors.colorize("&cRemoved sell price for " + key + "!"));
                    openSellPricesList(player, page);
                }
            });
        }

        if (endIndex < keys.size()) {
            ItemStack next = new MrLibItemBuilder(Material.ARROW).setName("&eNext Page").build();
            gui.setItem(53, next, e -> openSellPricesList(player, page + 1));
        }
        if (page > 1) {
            ItemStack prev = new MrLibItemBuilder(Material.ARROW).setName("&ePrevious Page").build();
            gui.setItem(45, prev, e -> openSellPricesList(player, page - 1));
        }

        gui.setItem(48, new MrLibItemBuilder(Material.EMERALD_BLOCK).setName("&a&lAdd New Price")
                .setLore("", "&7Click to register a new item", "&7and set its sell price.", "",
                        "  {#8B5CF6}Left-Click &8❘ &fAdd new price")
                .build(),
                e -> startEditing(player, "NEW_PRICE", EditorAction.ADD_PRICE));

        gui.setItem(49, new MrLibItemBuilder(Material.ARROW).setName("&cBack").build(),
                e -> openMainMenu(player));
        gui.open(player);
    }

    /**
     * The single place where typed answers are applied, both from chat and from dialogs. It
     * returns at once when the player has no pending action, so ordinary chat is left alone.
     * cancelEvent runs before anything else so the caller can suppress the message; the dialog
     * routes pass an empty runnable.
     */
    public void processChatInput(Player player, String input, Runnable cancelEvent) {
        if (!pendingActions.containsKey(player.getUniqueId()))
            return;

        cancelEvent.run();

        // "cancel" in any letter case clears all three maps and returns to the main menu; because
        // dialogs feed this method too, the literal word cannot be stored as a value by either
        // route.
        if (input.equalsIgnoreCase("cancel")) {
            pendingActions.remove(player.getUniqueId());
            editingKey.remove(player.getUniqueId());
            editingConfigPath.remove(player.getUniqueId());
            // Reopen the menu on the main thread
            Bukkit.getScheduler().runTask(plugin, () -> openMainMenu(player));
            return;
        }

        // The action and key are removed before the task is scheduled, so each prompt is applied
        // at most once; a second message sent before the task runs finds no entry and counts as
        // ordinary chat.
        EditorAction action = pendingActions.remove(player.getUniqueId());
        String key = editingKey.remove(player.getUniqueId());

        // Handle the input on the main thread
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Any exception not handled in a branch below ends in the catch at the bottom. For
            // example, "abc" for EDIT_INTERVAL makes Integer.parseInt throw, so the player sees
            // "Error processing input: For input string: "abc"" and is sent to the main menu.
            try {
                if (action == EditorAction.CREATE_CHEST) {
                    // Spaces become underscores so the name can serve as a config key: "gold
                    // chest" becomes "gold_chest".
                    String newKey = input.replace(" ", "_");
                    openTemplateSelector(player, newKey);
                } else if (action == EditorAction.CREATE_BOOSTER) {
                    // Writes a complete default booster (1.5x for 300 seconds, stackable, a
                    // diamond item) under the typed name; any existing booster with that name has
                    // these values written over its own. A failed save is ignored and the editor
                    // opens on whatever the file then holds.
                    String newKey = input.replace(" ", "_");
                    File boostersFile = new File(plugin.getDataFolder(), "boosters.yml");
                    YamlConfiguration config = YamlConfiguration.loadConfiguration(boostersFile);
                    String bPath = "MrSellChests.Boosters." + newKey;
                    config.set(bPath + ".Head.Boost", 1.5);
                    config.set(bPath + ".Head.Duration", 300);
                    config.set(bPath + ".Head.Stackable", true);
                    config.set(bPath + ".Item.Material", "DIAMOND");
                    config.set(bPath + ".Item.Glowing", true);
                    config.set(bPath + ".Item.CustomModelData", "NONE");
                    config.set(bPath + ".Item.Name", "&aBoost 1.5x");
                    config.set(bPath + ".Item.Lore", Arrays.asList("&7Add to your sell chest 1.5x boost", "&7for 5 minutes!", "",
                            "&7Right-Click &8| &7To activate!"));
                    try {
                        config.save(boostersFile);
                    } catch (IOException e) {
                    }
                    openBoosterEditor(player, newKey);
                } else if (action == EditorAction.EDIT_LANG) {
                    // Loads the messages file from disk, stores the input under MrSellChests, and
                    // saves it; an IOException here goes to the outer catch. The plugin reload
                    // follows so that getMessagesConfig returns the new text when the list is
                    // reopened.
                    File messagesFile = plugin.getMessagesFile();
                    YamlConfiguration config = YamlConfiguration.loadConfiguration(messagesFile);
                    // The raw input is stored, keeping & color codes
                    config.set("MrSellChests." + key, input);
                    config.save(messagesFile);
                    // Reload config
                    plugin.reloadConfiguration();
                    player.sendMessage(MrLibColors.colorize("&aLanguage updated!"));
                    openLanguageList(player, 1);
                } else if (action == EditorAction.EDIT_BOOST) {
                    // The typed booster value is stored as parsed, without the 0.1 floor that the
                    // click buttons apply.
                    plugin.getFreeConfigAdapter().getChestConfig(key).set("Chest.Booster", Double.parseDouble(input));
                    plugin.getFreeConfigAdapter().saveChest(key);
                    openSellChestEditor(player, key);
                } else if (action == EditorAction.EDIT_INTERVAL) {
                    plugin.getFreeConfigAdapter().getChestConfig(key).set("Chest.Interval", Integer.parseInt(input));
                    plugin.getFreeConfigAdapter().saveChest(key);
                    openSellChestEditor(player, key);
                } else if (action == EditorAction.EDIT_PICKUP_INTERVAL) {
                    // Handles a bad number locally and floors the interval at 1, so "0" is stored
                    // as 1 and the chest editor reopens in both cases.
                    try {
                        int interval = Integer.parseInt(input);
                        if (interval < 1)
                            interval = 1;
                        plugin.getFreeConfigAdapter().getChestConfig(key).set("Chest.PickupFeature.Interval", interval);
                        plugin.getFreeConfigAdapter().saveChest(key);
                        openSellChestEditor(player, key);
                    } catch (NumberFormatException e) {
                        player.sendMessage(MrLibColors.colorize("&cInvalid number!"));
                        openSellChestEditor(player, key);
                    }
                } else if (action == EditorAction.EDIT_ITEM_MAT) {
                    // For the "BOOSTER_" route the prefix is stripped to find the booster, and the
                    // material's canonical name is saved in boosters.yml. An unknown name sends
                    // the player back to whichever editor the key belongs to, without changing
                    // anything.
                    Material mat = Material.matchMaterial(input);
                    if (mat != null) {
                        if (key.startsWith("BOOSTER_")) {
                            String rKey = key.substring(8);
                            File boostersFile = new File(plugin.getDataFolder(), "boosters.yml");
                            YamlConfiguration config = YamlConfiguration.loadConfiguration(boostersFile);
                            config.set("MrSellChests.Boosters." + rKey + ".Item.Material", mat.name());
                            try {
                                config.save(boostersFile);
                            } catch (IOException e) {
                            }
                            openBoosterEditor(player, rKey);
                        } else {
                            // Item.Material, where set, is what the item is made of; else Chest.Material.
                            ConfigurationSection chest = plugin.getFreeConfigAdapter().getChestConfig(key);
                            // Writes to the same path that getMaterialSafe reads first, so the
                            // edit changes the icon shown in the editor.
                            chest.set(chest.contains("Item.Material") ? "Item.Material" : "Chest.Material", mat.name());
                            plugin.getFreeConfigAdapter().saveChest(key);
                            openSellChestEditor(player, key);
                        }
                    } else {
                        player.sendMessage(MrLibColors.colorize("&cInvalid material!"));
                        if (key.startsWith("BOOSTER_"))
                            openBoosterEditor(player, key.substring(8));
                        else
                            openSellChestEditor(player, key);
                    }
                } else if (action == EditorAction.EDIT_ITEM_NAME) {
                    if (key.startsWith("BOOSTER_")) {
                        String rKey = key.substring(8);
                        File boostersFile = new File(plugin.getDataFolder(), "boosters.yml");
                        YamlConfiguration config = YamlConfiguration.loadConfiguration(boostersFile);
                        config.set("MrSellChests.Boosters." + rKey + ".Item.Name", input);
                        try {
                            config.save(boostersFile);
                        } catch (IOException e) {
                        }
                        openBoosterEditor(player, rKey);
                    } else {
                        // Stores the raw input with its & codes; the chest screens colorize it
                        // when they display it.
                        plugin.getFreeConfigAdapter().getChestConfig(key).set("Item.Name", input);
                        plugin.getFreeConfigAdapter().saveChest(key);
                        openSellChestEditor(player, key);
                    }
                } else if (action == EditorAction.EDIT_ITEM_LORE_ADD) {
                    // Appends the typed line to the end of Item.Lore and returns to the chest
                    // editor rather than the list editor.
                    ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);
                    List<String> lore = config.getStringList("Item.Lore");
                    lore.add(input);
                    config.set("Item.Lore", lore);
                    plugin.getFreeConfigAdapter().saveChest(key);
                    openSellChestEditor(player, key);
                } else if (action == EditorAction.EDIT_LIST_ADD_LORE
                        || action == EditorAction.EDIT_LIST_ADD_HOLOGRAM) {
                    String realKey = key;
                    // Only the part before the first ':' is used as the chest key; append keys
                    // normally hold the plain chest key.
                    if (key.contains(":")) {
                        realKey = key.split(":")[0];
                    }
                    ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(realKey);
                    String listType = action == EditorAction.EDIT_LIST_ADD_LORE ? "LORE" : "HOLOGRAM";

                    List<String> list;
                    if (action == EditorAction.EDIT_LIST_ADD_LORE) {
                        list = config.getStringList("Item.Lore");
                    } else {
                        // Fall back to the plain Hologram list
                        if (config.contains("Hologram.Lines")) {
                            list = config.getStringList("Hologram.Lines");
                        } else {
                            list = config.getStringList("Hologram");
                        }
                    }

                    if (list == null) {
                        list = new ArrayList<>();
                    }

                    list.add(input);

                    if (action == EditorAction.EDIT_LIST_ADD_LORE) {
                        config.set("Item.Lore", list);
                        plugin.getFreeConfigAdapter().saveChest(realKey);
                        openListEditor(player, realKey, listType);
                    } else {
                        // Save back to the same hologram path; a Hologram section (Type, YLevel)
                        // without lines gets them under Lines, where the hologram editor reads them.
                        if (config.contains("Hologram.Lines") || config.isConfigurationSection("Hologram")) {
                            // For a Hologram section with Type and YLevel but no lines, the list
                            // read above is empty, so the new entry is stored as Hologram.Lines =
                            // [input].
                            config.set("Hologram.Lines", list);
                        } else {
                            config.set("Hologram", list);
                        }
                        plugin.getFreeConfigAdapter().saveChest(realKey);
                        openHologramEditor(player, realKey);
                    }
                } else if (action == EditorAction.EDIT_LIST_CONTENT) {
                    // The key was built as "chestKey:LISTTYPE:index" by startEditingList, so a
                    // chest key containing ':' would shift these parts. For hologram lines the
                    // index is the raw list position, including any #ITEM: entry.
                    String[] parts = key.split(":");
                    String realKey = parts[0];
                    String listType = parts[1];
                    int index = Integer.parseInt(parts[2]);
                    ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(realKey);
                    List<String> list;
                    if ("LORE".equals(listType)) {
                        list = config.getStringList("Item.Lore");
                    } else {
                        if (config.contains("Hologram.Lines")) {
                            list = config.getStringList("Hologram.Lines");
                        } else {
                            list = config.getStringList("Hologram");
                        }
                    }
                    if (list == null)
                        list = new ArrayList<>();
                    // An index that is no longer inside the list saves nothing, but the matching
                    // editor is still reopened.
                    if (index >= 0 && index < list.size()) {
                        // Three cases: input that carries its own size prefix replaces the whole
                        // line, which is what the hologram dialog form always sends; plain input
                        // on a line that has a prefix keeps the old prefix; otherwise the line is
                        // replaced. For example, old "#Settings:TextSize:2.00 Hi" with input "Bye"
                        // becomes "#Settings:TextSize:2.00 Bye".
                        if ("HOLOGRAM".equals(listType) && input.toLowerCase().startsWith("#settings:textsize:")) {
                            list.set(index, input);
                        } else if ("HOLOGRAM".equals(listType)
                                && list.get(index).toLowerCase().startsWith("#settings:textsize:")) {
                            String old = list.get(index);
                            String[] parts2 = old.split("[\\s\\u00A0]+", 2);
                            list.set(index, parts2[0] + " " + input);
                        } else {
                            list.set(index, input);
                        }
                        if ("LORE".equals(listType)) {
                            config.set("Item.Lore", list);
                        } else {
                            if (config.contains("Hologram.Lines")) {
                                config.set("Hologram.Lines", list);
                            } else {
                                config.set("Hologram", list);
                            }
                        }
                        plugin.getFreeConfigAdapter().saveChest(realKey);
                    }
                    if ("LORE".equals(listType))
                        openListEditor(player, realKey, listType);
                    else
                        openHologramEditor(player, realKey);
                } else if (action == EditorAction.EDIT_BOOSTER_MULT) {
                    File boostersFile = new File(plugin.getDataFolder(), "boosters.yml");
                    YamlConfiguration config = YamlConfiguration.loadConfiguration(boostersFile);
                    // Writes .Multiplier under the booster and saves; a parse error or a failed
                    // save goes to the outer catch.
                    config.set("MrSellChests.Boosters." + key + ".Multiplier", Double.parseDouble(input));
                    config.save(boostersFile);
                    openBoosterEditor(player, key);
                } else if (action == EditorAction.EDIT_BOOSTER_TIME) {
                    File boostersFile = new File(plugin.getDataFolder(), "boosters.yml");
                    YamlConfiguration config = YamlConfiguration.loadConfiguration(boostersFile);
                    // Writes .Time under the booster; like the multiplier branch, failures go to
                    // the outer catch.
                    config.set("MrSellChests.Boosters." + key + ".Time", Integer.parseInt(input));
                    config.save(boostersFile);
                    openBoosterEditor(player, key);
                } else if (action == EditorAction.EDIT_CONFIG_VALUE) {
                    // The input is stored as an int whenever it parses as one ("13" becomes 13),
                    // otherwise as a string, so "1.5" is stored as text. A failed save of the
                    // invite-menu file is ignored. If no path was recorded, nothing is written and
                    // no screen reopens.
                    String configPath = editingConfigPath.remove(player.getUniqueId());
                    if (configPath != null) {
                        try {
                            // Try to parse int for slot
                            int val = Integer.parseInt(input);
                            plugin.getInviteMenuConfig().set(configPath, val);
                        } catch (NumberFormatException e) {
                            plugin.getInviteMenuConfig().set(configPath, input);
                        }
                        try {
                            plugin.getInviteMenuConfig().save(plugin.getInviteMenuFile());
                        } catch (IOException e) {
                        }
                        // key holds the menu key here
                        openMenuItemList(player, key);
                    }
                } else if (action == EditorAction.EDIT_PRICE) {
                    try {
                        // The price is stored under MrSellChests.Sell-Prices.<key> in the main
                        // config; either way the list reopens at page 1.
                        double price = Double.parseDouble(input);
                        plugin.getConfig().set("MrSellChests.Sell-Prices." + key, price);
                        plugin.saveSellPrices();
                        player.sendMessage(MrLibColors.colorize("&aUpdated price for " + key + " to " + price + "!"));
                        openSellPricesList(player, 1);
                    } catch (NumberFormatException e) {
                        player.sendMessage(MrLibColors.colorize("&cInvalid price! Must be a number."));
                        openSellPricesList(player, 1);
                    }
                } else if (action == EditorAction.ADD_PRICE) {
                    // Splits on single spaces. The first token is upper-cased and matched to a
                    // material and stored under its canonical name; the second is the price;
                    // further tokens are ignored. "stone 2.5" stores STONE = 2.5, "STONE" alone
                    // gives the format error, and "STONE  2.5" with two spaces makes parts[1]
                    // empty, so it is reported as an invalid price.
                    String[] parts = input.split(" ");
                    if (parts.length >= 2) {
                        String materialName = parts[0].toUpperCase();
                        try {
                            double price = Double.parseDouble(parts[1]);
                            Material material = Material.matchMaterial(materialName);
                            if (material != null) {
                                plugin.getConfig().set("MrSellChests.Sell-Prices." + material.name(), price);
                                plugin.saveSellPrices();
                                player.sendMessage(
                                        MrLibColors.colorize("&aAdded " + material.name() + " with price " + price + "!"));
                            } else {
                                player.sendMessage(MrLibColors.colorize("&cInvalid material name: " + materialName));
                            }
                            openSellPricesList(player, 1);
                        } catch (NumberFormatException e) {
                            player.sendMessage(MrLibColors.colorize("&cInvalid price! Must be a number."));
                            openSellPricesList(player, 1);
                        }
                    } else {
                        player.sendMessage(MrLibColors.colorize("&cInvalid format! Use: [MATERIAL] [PRICE]"));
                        openSellPricesList(player, 1);
                    }
                } else if (action == EditorAction.EDIT_HOLOGRAM_HEIGHT) {
                    try {
                        double val = Double.parseDouble(input);
                        // Stores the typed height under Hologram.Height; a bad number reports an
                        // error and reopens the chest editor.
                        plugin.getFreeConfigAdapter().getChestConfig(key).set("Hologram.Height", val);
                        plugin.getFreeConfigAdapter().saveChest(key);
                        openSellChestEditor(player, key);
                    } catch (NumberFormatException e) {
                        player.sendMessage(MrLibColors.colorize("&cInvalid number!"));
                        openSellChestEditor(player, key);
                    }
                } else if (action == EditorAction.EDIT_CONFIG_GENERIC) {
                    // Inputs that parse as numbers are stored as int unless they contain '.': "20"
                    // becomes 20, "2.0" becomes 2.0, and "1e3" becomes 1000. Casting a double
                    // outside the int range saturates, so "99999999999" is stored as 2147483647.
                    // "true" or "false" in any case become booleans, and anything else stays a
                    // string.
                    String configPath = editingConfigPath.remove(player.getUniqueId());
                    if (configPath != null) {
                        ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);
                        try {
                            // Try number
                            double val = Double.parseDouble(input);
                            if (input.contains(".")) {
                                config.set(configPath, val);
                            } else {
                                config.set(configPath, (int) val);
                            }
                        } catch (NumberFormatException e) {
                            // Try boolean
                            if (input.equalsIgnoreCase("true") || input.equalsIgnoreCase("false")) {
                                config.set(configPath, Boolean.parseBoolean(input));
                            } else {
                                config.set(configPath, input);
                            }
                        }
                        plugin.getFreeConfigAdapter().saveChest(key);
                        // key here is the chest key
                        // Reopen the section editor
                        String section = configPath.contains(".") ? configPath.split("\\.")[0] : configPath;
                        openSectionEditor(player, key, section);
                    }
                } else if (action == EditorAction.EDIT_MAXLINKS) {
                    // These typed numeric edits store the parsed value without the floors that the
                    // click buttons apply, so 0 or negative values are accepted here; text that
                    // does not parse goes to the outer catch.
                    plugin.getFreeConfigAdapter().getChestConfig(key).set("Chest.MaxLinks", Integer.parseInt(input));
                    plugin.getFreeConfigAdapter().saveChest(key);
                    openSellChestEditor(player, key);
                } else if (action == EditorAction.EDIT_INVITE) {
                    plugin.getFreeConfigAdapter().getChestConfig(key).set("Chest.InvitePlayers", Integer.parseInt(input));
                    plugin.getFreeConfigAdapter().saveChest(key);
                    openSellChestEditor(player, key);
                } else if (action == EditorAction.EDIT_COLLECT) {
                    plugin.getFreeConfigAdapter().getChestConfig(key).set("Chest.CollectTime", Integer.parseInt(input));
                    plugin.getFreeConfigAdapter().saveChest(key);
                    openSellChestEditor(player, key);
                } else if (action == EditorAction.EDIT_C_MAX) {
                    plugin.getFreeConfigAdapter().getChestConfig(key).set("Chest.Charging.Max", Integer.parseInt(input));
                    plugin.getFreeConfigAdapter().saveChest(key);
                    openSellChestEditor(player, key);
                } else if (action == EditorAction.EDIT_C_PER) {
                    plugin.getFreeConfigAdapter().getChestConfig(key).set("Chest.Charging.PerUpgrade", Integer.parseInt(input));
                    plugin.getFreeConfigAdapter().saveChest(key);
                    openSellChestEditor(player, key);
                } else if (action == EditorAction.EDIT_C_PRICE) {
                    plugin.getFreeConfigAdapter().getChestConfig(key).set("Chest.Charging.PriceForCharge",
                            Double.parseDouble(input));
                    plugin.getFreeConfigAdapter().saveChest(key);
                    openSellChestEditor(player, key);
                }

            } catch (Exception e) {
                // Reports the exception message and falls back to the main menu, whichever screen
                // the player started from.
                player.sendMessage(MrLibColors.colorize("&cError processing input: " + e.getMessage()));
                openMainMenu(player); // Fallback
            }
        });
    }

    /**
     * Asks for one value for the given action. When dialogs are supported, CREATE_CHEST gets a
     * form with a name field and a template dropdown, and every other action gets a single input
     * prefilled, for the actions listed below, with the current value. Otherwise the action and
     * key are recorded and the player is prompted in chat. The dialog routes fill the maps and
     * call processChatInput themselves, so both routes share one apply path.
     */
    private void startEditing(Player player, String key, EditorAction action) {
        if (DialogCompat.isSupported()) {
            player.closeInventory();

            if (action == EditorAction.CREATE_CHEST) {
                MrLibForm form = new MrLibForm("<gradient:#8B5CF6:#D946EF><b>MRSELLCHESTS</b></gradient> <dark_gray>»</dark_gray> <white>Create Chest")
                        .addMessage("Enter name and select template type for your new chest:")
                        .addText("name", "Chest Name (e.g. basic_chest)")
                        .addDropdown("template", "Template Type", Arrays.asList("TIME Template", "CHARGING Template"))
                        .onSubmit(result -> {
                            // A blank name returns to the chest list. Otherwise the name is
                            // trimmed and spaces become underscores, and the dropdown picks the
                            // template: exactly "TIME Template" selects example_time.yml, and
                            // anything else selects example_charging.yml. Creating the chest and
                            // opening its editor run through the scheduler on the main thread.
                            String name = result.getString("name");
                            String template = result.getString("template");
                            if (name == null || name.trim().isEmpty()) {
                                Bukkit.getScheduler().runTask(plugin, () -> openSellChestList(player));
                                return;
                            }
                            String newKey = name.trim().replace(" ", "_");
                            String templateFile = "TIME Template".equals(template) ? "example_time.yml" : "example_charging.yml";
                            Bukkit.getScheduler().runTask(plugin, () -> {
                                plugin.getFreeConfigAdapter().createChestFromTemplate(newKey, templateFile);
                                openSellChestEditor(player, newKey);
                            });
                        })
                        .onCancel(() -> {
                            Bukkit.getScheduler().runTask(plugin, () -> openSellChestList(player));
                        });
                form.open(player);
                return;
            }

            String promptBody = "Enter new value:";
            String initialVal = "";

            // Each branch reads the current value with the same default the chest editor shows,
            // and falls back to that default when the chest config is missing.
            if (action == EditorAction.EDIT_LANG) {
                String current = plugin.getMessagesConfig().getString("MrSellChests." + key, "");
                promptBody = "Current: " + current + "\nEnter new value:";
                initialVal = current;
            } else if (action == EditorAction.EDIT_PRICE) {
                double current = plugin.getConfig().getDouble("MrSellChests.Sell-Prices." + key, 0.0);
                promptBody = "Current Price: " + current + "\nEnter new price:";
                initialVal = String.valueOf(current);
            } else if (action == EditorAction.ADD_PRICE) {
                promptBody = "Format: [MATERIAL] [PRICE]\nEnter value:";
            } else if (action == EditorAction.EDIT_PICKUP_INTERVAL) {
                ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);
                int current = config != null ? config.getInt("Chest.PickupFeature.Interval", 300) : 300;
                promptBody = "Current Interval: " + current + "s\nEnter new interval in seconds:";
                initialVal = String.valueOf(current);
            } else if (action == EditorAction.EDIT_BOOST) {
                ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);
                double current = config != null ? config.getDouble("Chest.Booster", 1.0) : 1.0;
                promptBody = "Current Booster: " + current + "x\nEnter new booster multiplier:";
                initialVal = String.valueOf(current);
            } else if (action == EditorAction.EDIT_INTERVAL) {
                ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);
                int current = config != null ? config.getInt("Chest.Interval", 10) : 10;
                promptBody = "Current Interval: " + current + "s\nEnter new interval in seconds:";
                initialVal = String.valueOf(current);
            } else if (action == EditorAction.EDIT_MAXLINKS) {
                ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);
                int current = config != null ? config.getInt("Chest.MaxLinks", 5) : 5;
                promptBody = "Current Max Links: " + current + "\nEnter new max links limit:";
                initialVal = String.valueOf(current);
            } else if (action == EditorAction.EDIT_INVITE) {
                ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);
                int current = config != null ? config.getInt("Chest.InvitePlayers", 5) : 5;
                promptBody = "Current Invited Players Max: " + current + "\nEnter new limit for invited players:";
                initialVal = String.valueOf(current);
            } else if (action == EditorAction.EDIT_COLLECT) {
                ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);
                int current = config != null ? config.getInt("Chest.CollectTime", 30) : 30;
                promptBody = "Current Collect Time: " + current + "s\nEnter new collect time in seconds:";
                initialVal = String.valueOf(current);
            } else if (action == EditorAction.EDIT_C_MAX) {
                ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);
                int current = config != null ? config.getInt("Chest.Charging.Max", 3600) : 3600;
                promptBody = "Current Charging Max: " + current + "s\nEnter new max charging time in seconds:";
                initialVal = String.valueOf(current);
            } else if (action == EditorAction.EDIT_C_PER) {
                ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);
                int current = config != null ? config.getInt("Chest.Charging.PerUpgrade", 60) : 60;
                promptBody = "Current Charging Per Upgrade: " + current + "s\nEnter new time per upgrade in seconds:";
                initialVal = String.valueOf(current);
            } else if (action == EditorAction.EDIT_C_PRICE) {
                ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);
                double current = config != null ? config.getDouble("Chest.Charging.PriceForCharge", 1000.0) : 1000.0;
                promptBody = "Current Price for Charge: " + current + "€\nEnter new price for charging:";
                initialVal = String.valueOf(current);
            }

            DialogCompat.showInput(player, "Edit Value", promptBody, initialVal, input -> {
                // An empty or missing answer counts as cancelling and reopens the screen the
                // action came from: the message list, the price list, the booster list, the
                // booster editor for "BOOSTER_" keys, or otherwise the chest editor.
                if (input == null || input.isEmpty()) {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        if (action == EditorAction.EDIT_LANG)
                            openLanguageList(player, 1);
                        else if (action == EditorAction.EDIT_PRICE || action == EditorAction.ADD_PRICE)
                            openSellPricesList(player, 1);
                        else if (action == EditorAction.CREATE_BOOSTER)
                            openBoosterList(player);
                        else if (key.startsWith("BOOSTER_"))
                            openBoosterEditor(player, key.substring(8));
                        else
                            openSellChestEditor(player, key);
                    });
                    return;
                }
                // The maps are filled just before the call so processChatInput's containsKey check
                // succeeds; it removes them again at once, so the dialog route leaves no pending
                // state behind.
                pendingActions.put(player.getUniqueId(), action);
                editingKey.put(player.getUniqueId(), key);
                processChatInput(player, input, () -> {});
            });
            return;
        }

        player.closeInventory();
        // On the chat route these entries stay until processChatInput consumes them or the player
        // types cancel.
        pendingActions.put(player.getUniqueId(), action);
        editingKey.put(player.getUniqueId(), key);
        player.sendMessage(MrLibColors.colorize("&8&m----------------------------------------"));
        player.sendMessage(MrLibColors.colorize("&aEditing: &e" + key));

        if (action == EditorAction.EDIT_LANG) {
            String current = plugin.getMessagesConfig().getString("MrSellChests." + key, "");
            // The current message is printed with '§' turned back into '&'.
            player.sendMessage(MrLibColors.colorize("&7Current: &f" + current.replace("§", "&")));
            player.sendMessage(MrLibColors.colorize("&7(You can use & & colors)"));
        } else if (action == EditorAction.EDIT_PRICE) {
            double current = plugin.getConfig().getDouble("MrSellChests.Sell-Prices." + key, 0.0);
            player.sendMessage(MrLibColors.colorize("&7Current Price: &e" + current));
        } else if (action == EditorAction.ADD_PRICE) {
            player.sendMessage(MrLibColors.colorize("&7Format: &e[MATERIAL] [PRICE]"));
            player.sendMessage(MrLibColors.colorize("&7Example: &eSTONE 2.5"));
        } else if (action == EditorAction.EDIT_PICKUP_INTERVAL) {
            ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);
            int current = config != null ? config.getInt("Chest.PickupFeature.Interval", 300) : 300;
            player.sendMessage(MrLibColors.colorize("&7Current Interval: &e" + current + "s"));
            player.sendMessage(MrLibColors.colorize("&7Enter the new interval in seconds (e.g. 300):"));
        } else if (action == EditorAction.EDIT_BOOST) {
            ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);
            double current = config != null ? config.getDouble("Chest.Booster", 1.0) : 1.0;
            player.sendMessage(MrLibColors.colorize("&7Current Booster: &e" + current + "x"));
        } else if (action == EditorAction.EDIT_INTERVAL) {
            ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);
            int current = config != null ? config.getInt("Chest.Interval", 10) : 10;
            player.sendMessage(MrLibColors.colorize("&7Current Interval: &e" + current + "s"));
        } else if (action == EditorAction.EDIT_MAXLINKS) {
            ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);
            int current = config != null ? config.getInt("Chest.MaxLinks", 5) : 5;
            player.sendMessage(MrLibColors.colorize("&7Current Max Links: &e" + current));
        } else if (action == EditorAction.EDIT_INVITE) {
            ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);
            int current = config != null ? config.getInt("Chest.InvitePlayers", 5) : 5;
            player.sendMessage(MrLibColors.colorize("&7Current Invited Players Max: &e" + current));
        } else if (action == EditorAction.EDIT_COLLECT) {
            ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);
            int current = config != null ? config.getInt("Chest.CollectTime", 30) : 30;
            player.sendMessage(MrLibColors.colorize("&7Current Collect Time: &e" + current + "s"));
        } else if (action == EditorAction.EDIT_C_MAX) {
            ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);
            int current = config != null ? config.getInt("Chest.Charging.Max", 3600) : 3600;
            player.sendMessage(MrLibColors.colorize("&7Current Charging Max: &e" + current + "s"));
        } else if (action == EditorAction.EDIT_C_PER) {
            ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);
            int current = config != null ? config.getInt("Chest.Charging.PerUpgrade", 60) : 60;
            player.sendMessage(MrLibColors.colorize("&7Current Charging Per Upgrade: &e" + current + "s"));
        } else if (action == EditorAction.EDIT_C_PRICE) {
            ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(key);
            double current = config != null ? config.getDouble("Chest.Charging.PriceForCharge", 1000.0) : 1000.0;
            player.sendMessage(MrLibColors.colorize("&7Current Price for Charge: &e" + current + "€"));
        }

        player.sendMessage(MrLibColors.colorize("&aType new value in chat (or 'cancel' to stop):"));
        player.sendMessage(MrLibColors.colorize("&8&m----------------------------------------"));
    }

    /**
     * Asks for a value at a full config path. menuKey is stored as the editing key and the path in
     * editingConfigPath, which the EDIT_CONFIG_VALUE and EDIT_CONFIG_GENERIC branches read. The
     * dialog is not prefilled, and an empty answer reopens the menu item list for menuKey.
     */
    private void startEditingConfig(Player player, String path, EditorAction action, String menuKey) {
        if (DialogCompat.isSupported()) {
            player.closeInventory();
            DialogCompat.showInput(player, "Edit Config", "Enter new value for '" + path + "':", "", input -> {
                if (input == null || input.isEmpty()) {
                    Bukkit.getScheduler().runTask(plugin, () -> openMenuItemList(player, menuKey));
                    return;
                }
                pendingActions.put(player.getUniqueId(), action);
                editingKey.put(player.getUniqueId(), menuKey);
                editingConfigPath.put(player.getUniqueId(), path);
                processChatInput(player, input, () -> {});
            });
            return;
        }

        player.closeInventory();
        pendingActions.put(player.getUniqueId(), action);
        editingKey.put(player.getUniqueId(), menuKey);
        editingConfigPath.put(player.getUniqueId(), path);
        player.sendMessage(MrLibColors.colorize("&aType new value for '" + path + "' in chat:"));
    }

    /**
     * Asks for a list line. An index of -1 means append; otherwise the line at index is edited,
     * and for content edits the key is extended to "key:listType:index" so processChatInput can
     * find the entry again.
     */
    private void startEditingList(Player player, String key, String listType, int index, EditorAction action) {
        if (DialogCompat.isSupported()) {
            player.closeInventory();

            String initialVal = "";
            // Prefills the dialog with the current line, reading from Item.Lore or from
            // Hologram.Lines, falling back to Hologram, the same way processChatInput reads them.
            if (index >= 0) {
                String realKey = key;
                if (key.contains(":")) {
                    realKey = key.split(":")[0];
                }
                ConfigurationSection config = plugin.getFreeConfigAdapter().getChestConfig(realKey);
                if (config != null) {
                    List<String> list;
                    if ("LORE".equals(listType)) {
                        list = config.getStringList("Item.Lore");
                    } else {
                        if (config.contains("Hologram.Lines")) {
                            list = config.getStringList("Hologram.Lines");
                        } else {
                            list = config.getStringList("Hologram");
                        }
                    }
                    if (list != null && index >= 0 && index < list.size()) {
                        initialVal = list.get(index);
                    }
                }
            }

            String defaultText = initialVal;
            float defaultSize = 1.0f;
            // Separates an existing size prefix into a default size for the slider and the text
            // for the input field, using the same whitespace split as the hologram editor.
            if ("HOLOGRAM".equals(listType) && initialVal.toLowerCase().startsWith("#settings:textsize:")) {
                String[] parts = initialVal.split("[\\s\\u00A0]+", 2);
                try {
                    String prefix = parts[0];
                    String sizeStr = prefix.substring(prefix.lastIndexOf(':') + 1);
                    defaultSize = Float.parseFloat(sizeStr);
                } catch (Exception ignored) {}
                if (parts.length > 1) {
                    defaultText = parts[1];
                } else {
                    defaultText = "";
                }
            }

            // Editing an existing hologram line shows a form with a content field and a size
            // slider from 0.25 to 5.0 in 0.25 steps. The submission always carries a prefix, so
            // processChatInput replaces the whole line: size 1.5 with "Hi" becomes
            // "#Settings:TextSize:1.50 Hi".
            if ("HOLOGRAM".equals(listType) && action == EditorAction.EDIT_LIST_CONTENT) {
                MrLibForm form = new MrLibForm("<gradient:#8B5CF6:#D946EF><b>MRSELLCHESTS</b></gradient> <dark_gray>»</dark_gray> <white>Hologram Line")
                        .addMessage("Edit the line settings:")
                        .addText("content", "Line Content", defaultText)
                        .addSlider("size", "Text Size", 0.25f, 5.0f, defaultSize, 0.25f)
                        .onSubmit(result -> {
                            String content = result.getString("content");
                            float size = result.getFloat("size");
                            String formatted = "#Settings:TextSize:" + String.format(Locale.US, "%.2f", size) + " " + (content != null ? content : "");
                            Bukkit.getScheduler().runTask(plugin, () -> {
                                pendingActions.put(player.getUniqueId(), action);
                                editingKey.put(player.getUniqueId(), key + ":" + listType + ":" + index);
                                processChatInput(player, formatted, () -> {});
                            });
                        })
                        .onCancel(() -> {
                            Bukkit.getScheduler().runTask(plugin, () -> openHologramEditor(player, key));
                        });
                form.open(player);
                return;
            }

            // All other list prompts use one input field without the size prefix; when such a line
            // is edited, processChatInput keeps the old prefix in front of the new text.
            DialogCompat.showInput(player, "Edit List Content", "Enter new line:", defaultText, input -> {
                if (input == null || input.isEmpty()) {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        if ("LORE".equals(listType))
                            openListEditor(player, key, listType);
                        else
                            openHologramEditor(player, key);
                    });
                    return;
                }
                pendingActions.put(player.getUniqueId(), action);
                if (action == EditorAction.EDIT_LIST_CONTENT) {
                    editingKey.put(player.getUniqueId(), key + ":" + listType + ":" + index);
                } else {
                    editingKey.put(player.getUniqueId(), key);
                }
                processChatInput(player, input, () -> {});
            });
            return;
        }

        // Chat route: the key is encoded the same way as in the dialog branch, and the next chat
        // message is applied by processChatInput.
        player.closeInventory();
        pendingActions.put(player.getUniqueId(), action);
        if (action == EditorAction.EDIT_LIST_CONTENT) {
            editingKey.put(player.getUniqueId(), key + ":" + listType + ":" + index);
        } else {
            editingKey.put(player.getUniqueId(), key);
        }
        player.sendMessage(MrLibColors.colorize("&aType new line in chat (or 'cancel' to stop):"));
    }

    /**
     * Selects which branch of processChatInput applies the typed value and which prompt
     * startEditing shows.
     */
    private enum EditorAction {
        CREATE_CHEST, EDIT_ITEM_MAT, EDIT_ITEM_NAME, EDIT_ITEM_LORE_ADD, EDIT_BOOST, EDIT_INTERVAL, EDIT_TYPE, EDIT_SIZE, EDIT_MAXLINKS, EDIT_INVITE, EDIT_COLLECT, EDIT_C_MAX, EDIT_C_PER, EDIT_C_PRICE, CREATE_BOOSTER, EDIT_BOOSTER_MULT, EDIT_BOOSTER_TIME, EDIT_LANG, EDIT_CONFIG_VALUE, EDIT_LIST_ADD_LORE, EDIT_LIST_ADD_HOLOGRAM, EDIT_LIST_CONTENT, EDIT_HOLOGRAM_HEIGHT, EDIT_CONFIG_GENERIC, EDIT_PRICE, ADD_PRICE, EDIT_PICKUP_INTERVAL
    }
}
