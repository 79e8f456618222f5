// Stand-in of the Vault plug-in: an in-memory economy registered as the Economy service; "balance <player>" on the console.
package standin.optional;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class VaultPlugin extends JavaPlugin {
    /** Balances by player id; everyone starts at 0. */
    private final Map<UUID, Double> balances = new HashMap<>();

    private final Economy economy = new Economy() {
        @Override
        public synchronized double getBalance(OfflinePlayer player) {
            return balances.getOrDefault(player.getUniqueId(), 0.0);
        }

        @Override
        public boolean has(OfflinePlayer player, double amount) {
            return getBalance(player) >= amount;
        }

        /** Refused for a negative amount or more than the balance. */
        @Override
        public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            if (amount < 0 || !has(player, amount)) return new EconomyResponse(false);
            balances.put(player.getUniqueId(), getBalance(player) - amount);
            return new EconomyResponse(true);
        }

        /** Refused for a negative amount. */
        @Override
        public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            if (amount < 0) return new EconomyResponse(false);
            balances.put(player.getUniqueId(), getBalance(player) + amount);
            return new EconomyResponse(true);
        }

        @Override
        public String format(double amount) {
            return String.format(Locale.ROOT, "$%.2f", amount);
        }
    };

    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, economy, this, ServicePriority.Normal);
    }

    /** The console's "balance <player>": the player's formatted balance. */
    public static String balance(String player) {
        VaultPlugin vault = (VaultPlugin) Bukkit.getPluginManager().getPlugin("Vault");
        return player + ": " + vault.economy.format(vault.economy.getBalance(Bukkit.getOfflinePlayer(player)));
    }
}
