/*
 * Shows a list of items across pages in a chest menu: every row but the last holds items, and the
 * bottom row holds previous, close, next and a page counter. Items and their click actions are
 * appended in pairs to two parallel lists, so index i in one matches index i in the other. open
 * resets to the first page and renders it before showing the inventory. The navigation clicks
 * change currentPage and re-render through updatePage, which also refreshes the button look.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MrLibPagedGUI extends MrLibGUI {
    private final List<ItemStack> items;
    /**
     * Parallel to items; a null entry is allowed and makes that item's click do nothing.
     */
    private final List<Consumer<Player>> itemActions;
    private int currentPage = 0;
    private final int itemsPerPage;
    private final int[] itemSlots;

    public MrLibPagedGUI(String title, int rows) {
        super(title, rows);
        this.items = new ArrayList<>();
        this.itemActions = new ArrayList<>();
        // The bottom row is kept for navigation, so 6 rows give 45 item slots, numbered 0 to 44
        // below; a single row gives none.
        this.itemsPerPage = (rows - 1) * 9;
        this.itemSlots = new int[itemsPerPage];

        for (int i = 0; i < itemsPerPage; i++) {
            itemSlots[i] = i;
        }

        setupNavigation();
    }

    public MrLibPagedGUI addPageItem(ItemStack item, Consumer<Player> action) {
        items.add(item);
        itemActions.add(action);
        return this;
    }

    /**
     * Clears every item slot first, so a short last page, such as 10 items after 90 of 100, leaves
     * no items from the previous page behind.
     */
    private void updatePage() {
        // Clear current page
        for (int slot : itemSlots) {
            setItem(slot, null);
        }

        // Calculate page items
        int start = currentPage * itemsPerPage;
        int end = Math.min(start + itemsPerPage, items.size());

        // Set page items
        for (int i = start; i < end; i++) {
            int slot = itemSlots[i - start];
            final int index = i;
            setItem(slot, items.get(i), event -> {
                if (itemActions.get(index) != null) {
                    itemActions.get(index).accept((Player) event.getWhoClicked());
                }
            });
        }

        // Update navigation buttons
        updateNavigationButtons();
    }

    private void setupNavigation() {
        // Bottom row buttons
        int lastRow = getSize() - 9;

        // Previous page button
        ItemStack prevButton = createNavigationItem(Material.ARROW, "&cPrevious Page");
        // With a 54-slot inventory the bottom row starts at 45, so previous sits at 48, close at
        // 49 and next at 50; each page handler checks its bound before changing the page.
        setItem(lastRow + 3, prevButton, event -> {
            if (currentPage > 0) {
                currentPage--;
                updatePage();
            }
        });

        // Next page button
        ItemStack nextButton = createNavigationItem(Material.ARROW, "&aNext Page");
        setItem(lastRow + 5, nextButton, event -> {
            if (hasNextPage()) {
                currentPage++;
                updatePage();
            }
        });

        // Close button
        ItemStack closeButton = createNavigationItem(Material.BARRIER, "&cClose");
        setItem(lastRow + 4, closeButton, event -> event.getWhoClicked().closeInventory());
    }

    private void updateNavigationButtons() {
        int lastRow = getSize() - 9;

        // Previous page button
        Material prevMaterial = currentPage > 0 ? Material.ARROW : Material.GRAY_DYE;
        setItem(lastRow + 3, createNavigationItem(prevMaterial, "&cPrevious Page"));

        // Next page button
        Material nextMaterial = hasNextPage() ? Material.ARROW : Material.GRAY_DYE;
        setItem(lastRow + 5, createNavigationItem(nextMaterial, "&aNext Page"));

        // Page indicator
        int totalPages = (int) Math.ceil((double) items.size() / itemsPerPage);
        // With 100 items at 45 per page this gives 3 pages; with no items it is 0, so the counter
        // shows at least 1/1.
        ItemStack pageInfo = createNavigationItem(Material.PAPER,
                "&ePage " + (currentPage + 1) + "/" + Math.max(1, totalPages));
        // The page indicator sits in the last slot of the bottom row, clear of the close barrier
        // placed by setupNavigation.
        setItem(lastRow + 8, pageInfo);
    }

    private boolean hasNextPage() {
        // With 100 items and 45 per page, page index 1 gives 90 < 100, which is true, while index
        // 2 gives 135, which is false.
        return (currentPage + 1) * itemsPerPage < items.size();
    }

    private ItemStack createNavigationItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // Turns & colour markers into the section sign the client reads as formatting codes;
            // the meta check skips renaming when getItemMeta returns null.
            meta.setDisplayName(name.replace("&", "§"));
            item.setItemMeta(meta);
        }
        return item;
    }

    @Override
    public void open(Player player) {
        currentPage = 0;
        updatePage();
        super.open(player);
    }
}
