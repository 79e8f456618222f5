// Stand-in of Bukkit's ItemStack (Serializable, so the Bukkit object streams round-trip it), written for MrSellChests' host.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    /**
     * Fixed at 64 in this stub, whereas Bukkit takes it from the material, for example 1 for
     * tools.
     */
    public int getMaxStackSize() { return 64; }

    public boolean hasItemMeta() {
        return meta != null && !meta.equals(new ItemMeta());
    }

    /** A copy of the meta (null for air); changes take effect through setItemMeta. */
    public ItemMeta getItemMeta() {
        if (type == null || type.isAir()) return null;
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        // Always true here; Bukkit returns false when the meta cannot be applied.
        return true;
    }

    /** Same material and meta, whatever the amounts. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(getItemMeta(), other.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack i && i.amount == amount && isSimilar(i);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, getItemMeta());
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
