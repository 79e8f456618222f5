// Stand-in of a server inventory (chest GUIs, container blocks, players), written for MrSellChests' host.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    public StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() { return title; }

    @Override
    public InventoryHolder getHolder() { return holder; }

    @Override
    public int getSize() { return items.length; }

    @Override
    public ItemStack getItem(int index) { return items[index]; }

    @Override
    public void setItem(int index, ItemStack item) {
        // Keeps the very stack passed in, so later changes to that stack show in this slot;
        // Bukkit's inventory stores a copy.
        items[index] = item == null || item.getType().isAir() ? null : item;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            ItemStack rest = add[i].clone();
            for (int s = 0; s < items.length && rest.getAmount() > 0; s++) {
                if (items[s] != null && items[s].isSimilar(rest) && items[s].getAmount() < items[s].getMaxStackSize()) {
                    int moved = Math.min(rest.getAmount(), items[s].getMaxStackSize() - items[s].getAmount());
                    items[s].setAmount(items[s].getAmount() + moved);
                    rest.setAmount(rest.getAmount() - moved);
                }
            }
            for (int s = firstEmpty(); s != -1 && rest.getAmount() > 0; s = firstEmpty()) {
                ItemStack put = rest.clone();
                put.setAmount(Math.min(rest.getAmount(), rest.getMaxStackSize()));
                items[s] = put;
                rest.setAmount(rest.getAmount() - put.getAmount());
            }
            if (rest.getAmount() > 0) left.put(i, rest);
        }
        return left;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... remove) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < remove.length; i++) {
            int want = remove[i].getAmount();
            for (int s = 0; s < items.length && want > 0; s++) {
                if (items[s] != null && items[s].isSimilar(remove[i])) {
                    int taken = Math.min(want, items[s].getAmount());
                    want -= taken;
                    if (taken == items[s].getAmount()) items[s] = null;
                    else items[s].setAmount(items[s].getAmount() - taken);
                }
            }
            if (want > 0) {
                ItemStack rest = remove[i].clone();
                rest.setAmount(want);
                left.put(i, rest);
            }
        }
        return left;
    }

    @Override
    public ItemStack[] getContents() { return items.clone(); }

    @Override
    public void setContents(ItemStack[] contents) {
        // Entries past this inventory's size are ignored here, where Bukkit throws
        // IllegalArgumentException; a shorter array empties the remaining slots in both.
        for (int s = 0; s < items.length; s++) setItem(s, s < contents.length ? contents[s] : null);
    }

    @Override
    public int firstEmpty() {
        for (int s = 0; s < items.length; s++) if (items[s] == null) return s;
        return -1;
    }

    @Override
    public boolean isEmpty() { return Arrays.stream(items).allMatch(Objects::isNull); }

    @Override
    public void clear(int index) { items[index] = null; }

    @Override
    public void clear() { Arrays.fill(items, null); }
}
