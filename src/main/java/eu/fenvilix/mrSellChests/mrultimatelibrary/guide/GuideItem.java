package eu.fenvilix.mrsellchests.mrultimatelibrary.guide;

import org.bukkit.inventory.ItemStack;

/**
 * An item shown in a guide category; a click gives copies of it.
 */
public class GuideItem {
    private final ItemStack item;

    public GuideItem(ItemStack item) {
        // The stack is kept as given; getItem returns that same object.
        this.item = item;
    }

    public ItemStack getItem() { return item; }
}
