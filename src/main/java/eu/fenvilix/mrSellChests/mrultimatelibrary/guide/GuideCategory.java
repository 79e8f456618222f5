/*
 * A node in a tree of guide entries: each category holds child categories and guide items and
 * links back to its parent, which is null at the top.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.guide;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class GuideCategory {
    private final String id;
    private final String title;
    private final ItemStack icon;
    private final List<GuideCategory> subCategories = new ArrayList<>();
    private final List<GuideItem> items = new ArrayList<>();
    private GuideCategory parent;

    public GuideCategory(String id, String title, ItemStack icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public ItemStack getIcon() { return icon; }
    /**
     * Returns the live list, so callers' changes alter this category.
     */
    public List<GuideCategory> getSubCategories() { return subCategories; }
    public List<GuideItem> getItems() { return items; }
    public GuideCategory getParent() { return parent; }
    public void setParent(GuideCategory parent) { this.parent = parent; }

    public void addSubCategory(GuideCategory category) {
        // The parent is set before the child is appended; adding the child to a second parent
        // relinks it but leaves it listed under the first.
        category.setParent(this);
        this.subCategories.add(category);
    }

    public void addItem(GuideItem item) {
        this.items.add(item);
    }
}
