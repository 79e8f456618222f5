/*
 * Handles the /msc editor and /msc boost subcommands, both gated on the admin permission. editor
 * opens the editor's main menu for a player sender. boostGive checks the sender, the argument
 * count, the target, boosters.yml, the booster entry, its material and the amount in that order,
 * and reports the first failure as a message. It then builds the item from the booster's Item
 * section and gives it.
 */
package eu.fenvilix.mrSellChests.editor;

import eu.fenvilix.mrSellChests.MrSellChests;
import eu.fenvilix.mrsellchests.mrultimatelibrary.gui.MrLibItemBuilder;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The /msc subcommands of the editor: "editor" opens the main menu, "boost give" hands out a
 * booster item built from boosters.yml.
 */
public class EditorCommands {

    /**
     * The same permission string that /msc give checks in MrSellChests.
     */
    private static final String PERMISSION = "mrsellchests.admin";
    private final MrSellChests plugin;

    public EditorCommands(MrSellChests plugin) {
        this.plugin = plugin;
    }

    /** /msc editor: players only. */
    public void editor(CommandSender sender) {
        if (!sender.hasPermission(PERMISSION)) {
            plugin.sendMessage(sender, plugin.getMessage("no_permission"));
            return;
        }
        // Checked after the permission, and answered in plain text because the menu needs a player
        // to open in.
        if (!(sender instanceof Player)) {
            sender.sendMessage("Only players can open the editor.");
            return;
        }
        plugin.getEditorManager().openMainMenu((Player) sender);
    }

    /** /msc boost give &lt;player&gt; &lt;booster&gt; &lt;amount&gt;; args are those of /msc. */
    public void boostGive(CommandSender sender, String[] args) {
        if (!sender.hasPermission(PERMISSION)) {
            plugin.sendMessage(sender, plugin.getMessage("no_permission"));
            return;
        }
        // args still begin with "boost", so five words are needed: boost, give, player, booster,
        // amount.
        if (args.length != 5 || !args[1].equalsIgnoreCase("give")) {
            plugin.sendMessage(sender, plugin.getMessage("booster_give_usage"));
            return;
        }
        Player target = Bukkit.getPlayerExact(args[2]);
        if (target == null) {
            plugin.sendMessage(sender, plugin.getMessage("boost_player_not_found"));
            return;
        }
        // boosters.yml is loaded from disk on each call, so edits to it apply without a reload.
        File boostersFile = new File(plugin.getDataFolder(), "boosters.yml");
        if (!boostersFile.exists()) {
            plugin.sendMessage(sender, plugin.getMessage("boosters_yml_not_found"));
            return;
        }
        ConfigurationSection booster = YamlConfiguration.loadConfiguration(boostersFile)
                .getConfigurationSection("MrSellChests.Boosters." + args[3]);
        if (booster == null) {
            plugin.sendMessage(sender, plugin.getMessage("booster_not_found"));
            return;
        }
        // The empty default makes a missing Item.Material resolve to null and end in the
        // not-defined message.
        Material material = Material.matchMaterial(booster.getString("Item.Material", ""));
        if (material == null) {
            plugin.sendMessage(sender, plugin.getMessage("booster_item_not_defined"));
            return;
        }
        int amount;
        // A non-number becomes 0 and is refused together with any amount below 1.
        try {
            amount = Integer.parseInt(args[4]);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount < 1) {
            plugin.sendMessage(sender, plugin.getMessage("booster_invalid_amount"));
            return;
        }

        ItemStack item = new MrLibItemBuilder(material)
                .setName(booster.getString("Item.Name", "&b" + args[3]))
                .setLore(booster.getStringList("Item.Lore"))
                .build();
        // The glint is forced on only when Item.Glowing is true; otherwise the item keeps the
        // builder's look.
        if (booster.getBoolean("Item.Glowing", false)) {
            ItemMeta meta = item.getItemMeta();
            meta.setEnchantmentGlintOverride(true);
            item.setItemMeta(meta);
        }
        item.setAmount(amount);
        target.getInventory().addItem(item);
        plugin.sendMessage(sender, plugin.getMessage("booster_give_success")
                .replace("{amount}", String.valueOf(amount))
                .replace("{booster}", args[3])
                .replace("{player}", target.getName()));
    }
}
