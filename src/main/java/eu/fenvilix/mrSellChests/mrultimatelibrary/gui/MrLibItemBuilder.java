/*
 * Wraps one ItemStack and its meta; the setters colour text through MrLibColors and change only
 * the held meta, and build writes that meta back and returns the same stack each time.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.gui;

import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds an item with a coloured name and lore.
 */
public class MrLibItemBuilder {

    private final ItemStack item;
    private final ItemMeta meta;

    public MrLibItemBuilder(Material material) {
        this.item = new ItemStack(material);
        // getItemMeta gives a copy, so edits reach the item only when build calls setItemMeta.
        this.meta = item.getItemMeta();
    }

    public MrLibItemBuilder setName(String name) {
        meta.setDisplayName(MrLibColors.colorize(name));
        return this;
    }

    public MrLibItemBuilder setLore(String... lore) {
        return setLore(Arrays.asList(lore));
    }

    public MrLibItemBuilder setLore(List<String> lore) {
        List<String> colored = new ArrayList<>();
        for (String line : lore) {
            colored.add(MrLibColors.colorize(line));
        }
        meta.setLore(colored);
        return this;
    }

    public ItemStack build() {
        item.setItemMeta(meta);
        return item;
    }
}
