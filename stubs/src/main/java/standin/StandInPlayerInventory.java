// Stand-in of a player's inventory (36 slots, 0-8 the hotbar), written for MrSellChests' host.
package standin;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    private int heldSlot;

    public StandInPlayerInventory(HumanEntity owner) {
        super(owner, 36, "Inventory");
    }

    @Override
    public ItemStack getItemInMainHand() { return getItem(heldSlot) != null ? getItem(heldSlot) : new ItemStack(Material.AIR); }

    @Override
    public void setItemInMainHand(ItemStack item) { setItem(heldSlot, item); }

    @Override
    public int getHeldItemSlot() { return heldSlot; }

    /**
     * Bukkit rejects slots outside 0-8; this accepts any.
     */
    @Override
    public void setHeldItemSlot(int slot) { heldSlot = slot; }
}
