package eu.fenvilix.mrSellChests;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The placed sell chests, kept in data.yml in the data folder under Chests.<world:x:y:z>, and the
 * chests owed to players under Claimed.<uuid>.<type>. Every change is written at once.
 */
public class DatabaseManager {
    private final MrSellChests plugin;
    private final File file;
    private final YamlConfiguration data;

    public DatabaseManager(MrSellChests plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "data.yml");
        // A missing data.yml gives an empty configuration, so a first start begins with no chests.
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Replaces any record already at this key and starts both sale totals at zero.
     */
    public void addChest(String key, String type, String ownerName, String ownerUuid) {
        data.set("Chests." + key + ".Type", type);
        data.set("Chests." + key + ".Owner", ownerName);
        data.set("Chests." + key + ".UUID", ownerUuid);
        data.set("Chests." + key + ".ItemsSold", 0);
        data.set("Chests." + key + ".MoneyEarned", 0.0);
        save();
    }

    /** Adds one sale to the chest's totals. */
    public void addSale(String key, int items, double money) {
        // A total that is not there reads as 0. For example, 120 items sold plus a sale of 64
        // stores 184.
        data.set("Chests." + key + ".ItemsSold", getItemsSold(key) + items);
        data.set("Chests." + key + ".MoneyEarned", getMoneyEarned(key) + money);
        save();
    }

    public List<String> getAllChestKeys() {
        ConfigurationSection chests = data.getConfigurationSection("Chests");
        // These are top-level keys only, so each one is a world:x:y:z key. The list is empty when
        // no chest was ever stored.
        return chests == null ? new ArrayList<>() : new ArrayList<>(chests.getKeys(false));
    }

    public boolean chestExists(String key) {
        // True only while addChest's section exists. deleteChest removes that section.
        return data.isConfigurationSection("Chests." + key);
    }

    public void deleteChest(String key) {
        // Setting null removes the whole section, including the totals and Invited.
        data.set("Chests." + key, null);
        save();
    }

    public String getChestType(String key) {
        return data.getString("Chests." + key + ".Type");
    }

    public String getChestOwner(String key) {
        return data.getString("Chests." + key + ".Owner");
    }

    public String getChestPlayerUuid(String key) {
        return data.getString("Chests." + key + ".UUID");
    }

    public int getItemsSold(String key) {
        return data.getInt("Chests." + key + ".ItemsSold");
    }

    public double getMoneyEarned(String key) {
        return data.getDouble("Chests." + key + ".MoneyEarned");
    }

    /** Invited player UUIDs with their profit share; nothing in this code adds them. */
    public Map<String, Double> getChestInvitedPlayers(String key) {
        Map<String, Double> invited = new HashMap<>();
        ConfigurationSection section = data.getConfigurationSection("Chests." + key + ".Invited");
        if (section != null) {
            for (String uuid : section.getKeys(false)) {
                invited.put(uuid, section.getDouble(uuid));
            }
        }
        return invited;
    }

    // The key is world:x:y:z, so the position is read back from it.
    public String getChestWorld(String key) {
        // For example, "world:10:64:-5" gives "world", 10, 64 and -5.
        return key.split(":")[0];
    }

    public int getChestX(String key) {
        return Integer.parseInt(key.split(":")[1]);
    }

    public int getChestY(String key) {
        return Integer.parseInt(key.split(":")[2]);
    }

    public int getChestZ(String key) {
        return Integer.parseInt(key.split(":")[3]);
    }

    /** Records sell chests owed to a player who could not be given them. */
    public void addClaimedChest(String uuid, String type, int amount) {
        // A count that is not there reads as 0. For example, 2 chests owed plus 3 more stores 5.
        data.set("Claimed." + uuid + "." + type, data.getInt("Claimed." + uuid + "." + type) + amount);
        save();
    }

    private void save() {
        try {
            data.save(file);
        } catch (IOException e) {
            // A failed write is only logged. The change stays in memory, and the next save that
            // succeeds writes it out.
            plugin.getLogger().severe("Could not save data.yml: " + e.getMessage());
        }
    }
}
