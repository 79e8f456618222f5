// Stand-in host: what a player does in the world (show, click, place, break, store) and the holograms shown, for the console. Written for MrSellChests' host.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class WorldActions {
    /** Hologram lines of other stand-in plug-ins (DecentHolograms, CMI), added to holograms(). */
    public static final List<Supplier<List<String>>> EXTRA_HOLOGRAMS = new ArrayList<>();

    private WorldActions() {
    }

    /** Text without § or & colour and format codes (hex colours included). */
    public static String plain(String text) {
        return text == null ? "" : text.replaceAll("(?i)[\u00A7&][0-9a-fk-orx]", "");
    }

    /** Prints the player's open inventory (title and each filled slot), then the player's own items. */
    public static void show(Player player) {
        InventoryView view = player.getOpenInventory();
        Inventory top = view.getTopInventory();
        StandInServer.out("[inventory " + player.getName() + "] " + plain(view.getTitle()) + " (" + top.getSize() + " slots)");
        printSlots(top);
        StandInServer.out("[items " + player.getName() + "] (hand: slot " + player.getInventory().getHeldItemSlot() + ")");
        printSlots(player.getInventory());
    }

    private static void printSlots(Inventory inventory) {
        for (int s = 0; s < inventory.getSize(); s++) {
            ItemStack item = inventory.getItem(s);
            if (item != null) StandInServer.out("  slot " + s + ": " + describe(item));
        }
    }

    /** MATERIAL xAMOUNT "name" (glowing) | lore line | ... */
    public static String describe(ItemStack item) {
        StringBuilder b = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) b.append(" \"").append(plain(meta.getDisplayName())).append('"');
        if (meta != null && Boolean.TRUE.equals(meta.getEnchantmentGlintOverride())) b.append(" (glowing)");
        if (meta != null && meta.hasLore()) meta.getLore().forEach(l -> b.append(" | ").append(plain(l)));
        return b.toString();
    }

    /** Fires an InventoryClickEvent on a raw slot of the player's open view; the stand-in moves no items. */
    public static void click(Player player, int slot, String clickType) {
        ClickType type;
        try {
            type = clickType == null || clickType.isBlank() ? ClickType.LEFT : ClickType.valueOf(clickType.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            StandInServer.out("Unknown click type: " + clickType);
            return;
        }
        InventoryView view = player.getOpenInventory();
        if (slot < 0 || slot >= view.getTopInventory().getSize() + 36) {
            StandInServer.out("No slot " + slot + " in " + player.getName() + "'s open inventory");
            return;
        }
        Bukkit.getPluginManager().callEvent(new InventoryClickEvent(view, slot, type));
    }

    /** Places the item in the player's hand as a block (BlockPlaceEvent); one item leaves the hand unless cancelled. */
    public static void place(Player player, World world, int x, int y, int z) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand.getType().isAir()) {
            StandInServer.out(player.getName() + " has nothing in hand");
            return;
        }
        Block block = world.getBlockAt(x, y, z);
        if (!block.getType().isAir()) {
            StandInServer.out("The block at " + at(block) + " is " + block.getType());
            return;
        }
        block.setType(hand.getType());
        BlockPlaceEvent event = new BlockPlaceEvent(block, hand.clone(), player);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            block.setType(Material.AIR);
            return;
        }
        // One item is taken whatever the game mode, unlike a Bukkit server, which takes none from
        // a player in creative mode.
        hand.setAmount(hand.getAmount() - 1);
        if (hand.getAmount() <= 0) player.getInventory().setItemInMainHand(null);
    }

    /** Breaks the block (BlockBreakEvent); unless cancelled it becomes air. Nothing is dropped. */
    public static void breakBlock(Player player, World world, int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        if (block.getType().isAir()) {
            StandInServer.out("There is no block at " + at(block));
            return;
        }
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) block.setType(Material.AIR);
    }

    /** Puts items into the container at that block. */
    public static void store(World world, int x, int y, int z, String material, int amount) {
        Block block = world.getBlockAt(x, y, z);
        Material type = Material.matchMaterial(material);
        if (type == null || type.isAir()) {
            StandInServer.out("Unknown material: " + material);
        } else if (block.getContainerInventory() == null) {
            StandInServer.out("The block at " + at(block) + " (" + block.getType() + ") is not a container");
        } else {
            int left = block.getContainerInventory().addItem(new ItemStack(type, amount)).values().stream().mapToInt(ItemStack::getAmount).sum();
            StandInServer.out("Stored " + (amount - left) + " " + type + " at " + at(block) + (left > 0 ? " (" + left + " did not fit)" : ""));
        }
    }

    /** Every hologram shown: text displays with their lines, item displays with their item, named armour stands, then EXTRA_HOLOGRAMS. */
    public static List<String> holograms() {
        List<String> lines = new ArrayList<>();
        for (World world : Bukkit.getWorlds()) {
            for (Entity e : world.getEntities()) {
                String where = at(e.getLocation());
                if (e instanceof TextDisplay t) lines.add("TextDisplay " + where + ": " + plain(t.getText()).replace("\n", " / "));
                else if (e instanceof ItemDisplay i) lines.add("ItemDisplay " + where + ": " + (i.getItemStack() == null ? "(none)" : describe(i.getItemStack())));
                else if (e instanceof ArmorStand a && a.isCustomNameVisible()) lines.add("ArmorStand " + where + ": " + plain(a.getCustomName()));
            }
        }
        EXTRA_HOLOGRAMS.forEach(s -> lines.addAll(s.get()));
        return lines;
    }

    private static String at(Block b) {
        return b.getWorld().getName() + ":" + b.getX() + ":" + b.getY() + ":" + b.getZ();
    }

    /** The location as world (x, y, z), as the holograms listing shows it. */
    public static String at(Location l) {
        return String.format(Locale.ROOT, "%s (%.2f, %.2f, %.2f)", l.getWorld().getName(), l.getX(), l.getY(), l.getZ());
    }
}
