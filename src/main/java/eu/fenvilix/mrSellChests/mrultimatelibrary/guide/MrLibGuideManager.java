/*
 * Builds the six-row guide menu and rebuilds it on every click. The root view lists one icon per
 * registered plugin category. A category view shows its subcategories followed by its items, 28
 * per page, with paging and back buttons. The singleton keeps only the plugin-name-to-category
 * map; the shown category and page are never stored but passed back into openCategory by each
 * button's click handler, so each navigation opens a fresh MrLibGUI. Clicking an item hands copies
 * of it to the player.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.guide;

import eu.fenvilix.mrsellchests.mrultimatelibrary.MrLibVersionDetector;
import eu.fenvilix.mrsellchests.mrultimatelibrary.gui.MrLibGUI;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibColors;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibConsoleSayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MrLibGuideManager {

    private static MrLibGuideManager instance;
    /**
     * Keyed by plugin name, so registering again under the same name replaces the earlier
     * category; HashMap iteration order decides the order of root icons.
     */
    private final Map<String, GuideCategory> pluginCategories = new HashMap<>();

    private MrLibGuideManager() {
    }

    public static MrLibGuideManager getInstance() {
        if (instance == null) instance = new MrLibGuideManager();
        return instance;
    }

    public void registerPluginCategory(String pluginName, GuideCategory category) {
        pluginCategories.put(pluginName, category);
    }

    public void unregisterPluginCategory(String pluginName) {
        pluginCategories.remove(pluginName);
    }

    public void openGuide(Player player) {
        // When MrLibVersionDetector.isAtLeast(21) is false, the console is warned, the player is
        // told and no menu opens; only this entry point checks, not openCategory.
        if (!MrLibVersionDetector.isAtLeast(21)) {
            MrLibConsoleSayer.MrSay_Warning("Old Server - Some functions cant be enabled.");

            player.sendMessage(MrLibColors.colorize("&cThis feature requires Minecraft 1.21 or newer."));
            return;
        }
        openCategory(player, null);
    }

    public void openCategory(Player player, GuideCategory category) {
        openCategory(player, category, 0);
    }

    /**
     * A null category means the root listing, where page is ignored.
     */
    public void openCategory(Player player, GuideCategory category, int page) {
        String title = category == null ? "&8MrUltimateLibrary - Guide" : category.getTitle();
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize(title), 6);

        ItemStack border = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta borderMeta = border.getItemMeta();
        if (borderMeta != null) {
            borderMeta.setDisplayName(" ");
            border.setItemMeta(borderMeta);
        }
        // The info book and the later buttons at 48, 49 and 50 are set after fillBorder, so they
        // take those slots on top of whatever it placed.
        gui.fillBorder(border);

        // Info item at top
        ItemStack helpBook = new ItemStack(Material.BOOK);
        ItemMeta helpMeta = helpBook.getItemMeta();
        if (helpMeta != null) {
            helpMeta.setDisplayName(MrLibColors.colorize("&b&lGuide Info"));
            helpMeta.setLore(Arrays.asList(
                MrLibColors.colorize("&7Left-Click: &fGive 1 item"),
                MrLibColors.colorize("&7Right-Click: &fGive 64 items")
            ));
            helpBook.setItemMeta(helpMeta);
        }
        gui.setItem(4, helpBook);

        // Content fills the inner 7 by 4 block: slots 10 to 16, 19 to 25, 28 to 34 and 37 to 43.
        // After slot++, a value with slot % 9 == 8, such as 17, is the right edge, so adding 2
        // jumps to 19, the next row's first inner slot.
        int slot = 10;
        if (category == null) {
            for (Map.Entry<String, GuideCategory> entry : pluginCategories.entrySet()) {
                // Stops past 43, so at most 28 plugin categories show on the root page.
                if (slot > 43) break;
                GuideCategory pluginCategory = entry.getValue();
                ItemStack icon = pluginCategory.getIcon().clone();
                ItemMeta meta = icon.getItemMeta();
                if (meta != null) {
                    String gradientTitle = "{#8B5CF6>}" + pluginCategory.getTitle() + "{#3B82F6<}";
                    meta.setDisplayName(MrLibColors.colorize(gradientTitle));
                    icon.setItemMeta(meta);
                }
                gui.setItem(slot, icon, event -> openCategory(player, pluginCategory));
                slot++;
                if (slot % 9 == 8) slot += 2;
            }
        } else {
            // Subcategories come first, then items, in one list paged together; 28 per page
            // matches the inner block, so a page never runs past slot 43.
            List<Object> allItems = new ArrayList<>();
            allItems.addAll(category.getSubCategories());
            allItems.addAll(category.getItems());

            int itemsPerPage = 28;
            int totalPages = (int) Math.ceil((double) allItems.size() / itemsPerPage);
            // With 30 entries there are 2 pages, so -1 becomes 0 and 5 becomes 1; with no entries
            // totalPages is 0, the page is left as is and no content is drawn.
            if (page < 0) page = 0;
            if (page >= totalPages && totalPages > 0) page = totalPages - 1;

            int startIndex = page * itemsPerPage;
            int endIndex = Math.min(startIndex + itemsPerPage, allItems.size());

            for (int i = startIndex; i < endIndex; i++) {
                Object obj = allItems.get(i);
                if (obj instanceof GuideCategory sub) {
                    ItemStack icon = sub.getIcon().clone();
                    ItemMeta meta = icon.getItemMeta();
                    if (meta != null) {
                        String gradientTitle = "{#8B5CF6>}" + sub.getTitle() + "{#3B82F6<}";
                        meta.setDisplayName(MrLibColors.colorize(gradientTitle));
                        icon.setItemMeta(meta);
                    }
                    gui.setItem(slot, icon, event -> openCategory(player, sub));
                } else if (obj instanceof GuideItem item) {
                    ItemStack displayItem = item.getItem().clone();
                    // Left-click gives a copy of 1 and right-click a copy of 64 of the stored
                    // item; other click kinds give nothing.
                    gui.setItem(slot, displayItem, event -> {
                        if (event.isLeftClick()) {
                            ItemStack toGive = item.getItem().clone();
                            toGive.setAmount(1);
                            player.getInventory().addItem(toGive);
                        } else if (event.isRightClick()) {
                            ItemStack toGive = item.getItem().clone();
                            toGive.setAmount(64);
                            player.getInventory().addItem(toGive);
                        }
                    });
                }
                slot++;
                if (slot % 9 == 8) slot += 2;
            }

            // Pagination controls in row 5 (indices 45..53)
            if (page > 0) {
                ItemStack prevPage = new ItemStack(Material.ARROW);
                ItemMeta meta = prevPage.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName(MrLibColors.colorize("&ePrevious Page"));
                    prevPage.setItemMeta(meta);
                }
                // Copied into an effectively final local so the lambda can capture it; the click
                // reopens this category at the neighbouring page.
                int finalPage1 = page;
                gui.setItem(48, prevPage, event -> openCategory(player, category, finalPage1 - 1));
            }

            if (page < totalPages - 1) {
                ItemStack nextPage = new ItemStack(Material.ARROW);
                ItemMeta meta = nextPage.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName(MrLibColors.colorize("&eNext Page"));
                    nextPage.setItemMeta(meta);
                }
                int finalPage = page;
                gui.setItem(50, nextPage, event -> openCategory(player, category, finalPage + 1));
            }

            if (category.getParent() != null || category != null) {
                ItemStack back = new ItemStack(Material.BARRIER);
                ItemMeta meta = back.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName(MrLibColors.colorize("&cBack"));
                    back.setItemMeta(meta);
                }
                // Reopens the parent category, or the root listing when the parent is null, at
                // page 0.
                gui.setItem(49, back, event -> openCategory(player, category.getParent()));
            }
        }

        gui.open(player);
    }
}
