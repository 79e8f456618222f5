/*
 * Finds a Vault economy and wraps it behind one small interface, so callers can read balances,
 * check funds, withdraw, deposit and format money without knowing which Vault API is installed.
 * getInstance builds the single instance lazily. Its constructor tries setupEconomy once, then
 * listens for ServiceRegisterEvent so that a provider registering later still gets bound.
 * setupEconomy prefers the VaultUnlocked v2 service, reached through reflection, and falls back to
 * the v1 Economy interface. Every public money method checks isEnabled first and turns failures
 * into a neutral value (0, false, or a plain two-decimal string) instead of throwing.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.economy;

import eu.fenvilix.mrsellchests.mrultimatelibrary.MrUltimateLibrary;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibConsoleSayer;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServiceRegisterEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;

public class MrLibVaultManager implements Listener {
    
    /**
     * Set once by the first getInstance call and reused after that.
     */
    private static MrLibVaultManager instance;
    /**
     * Holds either a VaultUnlockedEconomy or a VaultEconomy once setupEconomy succeeds; it is null
     * until then.
     */
    private MrLibEconomyProvider economy;
    /**
     * Becomes true only when setupEconomy binds a provider. Once it is set, onServiceRegister
     * stops retrying.
     */
    private boolean enabled = false;
    
    private MrLibVaultManager() {
        // Setup runs before the listener is registered, so a provider that already exists is bound
        // at once and the listener only covers later registrations.
        setupEconomy();
        
        Plugin plugin = MrUltimateLibrary.getInstance();
        // Without the library plugin there is no owner for the listener, and late registrations
        // are then never seen.
        if (plugin != null) {
            Bukkit.getPluginManager().registerEvents(this, plugin);
        }
    }
    
    public static MrLibVaultManager getInstance() {
        if (instance == null) {
            instance = new MrLibVaultManager();
        }
        return instance;
    }

    @EventHandler
    public void onServiceRegister(ServiceRegisterEvent event) {
        // Once a provider is bound, later service registrations are ignored, so the first provider
        // found stays in use.
        if (enabled) return;

        // The service is compared by class name rather than by class object, because either
        // Economy class may be absent at runtime.
        String className = event.getProvider().getService().getName();
        if (className.equals("net.milkbowl.vault.economy.Economy") ||
            className.equals("net.milkbowl.vault2.economy.Economy")) {
            
            MrLibConsoleSayer.MrSay_Info("Economy service registered late: " + className + ". Retrying setup...");
            setupEconomy();
        }
    }
    
    private void setupEconomy() {
        // Either plugin name is enough. With neither installed, the method stops before touching
        // any Vault class.
        if (Bukkit.getPluginManager().getPlugin("Vault") == null && 
            Bukkit.getPluginManager().getPlugin("VaultUnlocked") == null) {
            MrLibConsoleSayer.MrSay_Warning("Vault or VaultUnlocked not found! Economy features will be disabled.");
            return;
        }
        
        try {
            // The v2 interface is looked up by name, so this class still loads where only v1 Vault
            // exists. A missing class lands in the catch and falls through to v1.
            Class<?> clazz = Class.forName("net.milkbowl.vault2.economy.Economy");
            RegisteredServiceProvider<?> rsp = Bukkit.getServicesManager().getRegistration(clazz);
            if (rsp != null) {
                // The wrapper constructor throws IllegalStateException if its reflection fails;
                // the catch below turns that into a fallback to v1.
                economy = new VaultUnlockedEconomy(rsp.getProvider());
                enabled = true;
                MrLibConsoleSayer.MrSay_Success("VaultUnlocked (v2) economy integration enabled!");
                return;
            }
        } catch (ClassNotFoundException | NoClassDefFoundError | IllegalStateException ignored) {
        }
        
        try {
            // This is reached when no v2 service is registered or the v2 wrapper failed.
            // NoClassDefFoundError covers servers where the v1 interface is also absent.
            RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
            if (rsp != null) {
                economy = new VaultEconomy(rsp.getProvider());
                enabled = true;
                MrLibConsoleSayer.MrSay_Success("Vault (v1) economy integration enabled!");
                return;
            }
        } catch (NoClassDefFoundError ignored) {
        }
        
        // enabled stays false here, so the next economy ServiceRegisterEvent triggers another
        // attempt.
        MrLibConsoleSayer.MrSay_Warning("No economy provider found! Economy features will be disabled.");
    }
    
    /**
     * The common shape for both backends uses double amounts even though v2 works in BigDecimal;
     * each wrapper converts as needed.
     */
    private interface MrLibEconomyProvider {
        double getBalance(OfflinePlayer player);
        boolean has(OfflinePlayer player, double amount);
        boolean withdraw(OfflinePlayer player, double amount);
        boolean deposit(OfflinePlayer player, double amount);
        String format(double amount);
        Object getProvider();
    }
    
    private static class VaultEconomy implements MrLibEconomyProvider {
        private final Economy econ;
        
        public VaultEconomy(Economy econ) {
            this.econ = econ;
        }
        
        @Override
        public double getBalance(OfflinePlayer player) {
            return econ.getBalance(player);
        }
        
        @Override
        public boolean has(OfflinePlayer player, double amount) {
            return econ.has(player, amount);
        }
        
        @Override
        public boolean withdraw(OfflinePlayer player, double amount) {
            // v1 reports the outcome in an EconomyResponse. Only its success flag is passed on,
            // and its message is dropped.
            return econ.withdrawPlayer(player, amount).transactionSuccess();
        }
        
        @Override
        public boolean deposit(OfflinePlayer player, double amount) {
            return econ.depositPlayer(player, amount).transactionSuccess();
        }
        
        @Override
        public String format(double amount) {
            return econ.format(amount);
        }
        
        @Override
        public Object getProvider() {
            return econ;
        }
    }
    
    private static class VaultUnlockedEconomy implements MrLibEconomyProvider {
        private final Object econ;
        /**
         * These are resolved once in the constructor from the provider's public methods, then
         * reused on every call.
         */
        private Method getBalanceMethod;
        private Method hasMethod;
        private Method withdrawMethod;
        private Method depositMethod;
        private Method formatMethod;
        private Method responseSuccessMethod;
        /**
         * True when the provider has getBalance(UUID); in that case has, withdraw and deposit must
         * also exist as UUID overloads.
         */
        private boolean useUUID = false;
        
        public VaultUnlockedEconomy(Object econ) {
            this.econ = econ;
            // Any lookup failure is logged and thrown on, so setupEconomy binds no half-built
            // wrapper and falls back to v1.
            try {
                Class<?> clazz = econ.getClass();
                
                try {
                    // Signatures are tried in the order UUID, OfflinePlayer, String. If none
                    // exists, the last NoSuchMethodException escapes to the outer catch.
                    getBalanceMethod = clazz.getMethod("getBalance", UUID.class);
                    useUUID = true;
                } catch (NoSuchMethodException ex) {
                    try {
                        getBalanceMethod = clazz.getMethod("getBalance", OfflinePlayer.class);
                    } catch (NoSuchMethodException ex2) {
                        getBalanceMethod = clazz.getMethod("getBalance", String.class);
                    }
                }
                
                if (useUUID) {
                    hasMethod = clazz.getMethod("has", UUID.class, BigDecimal.class);
                    withdrawMethod = clazz.getMethod("withdraw", UUID.class, BigDecimal.class);
                    depositMethod = clazz.getMethod("deposit", UUID.class, BigDecimal.class);
                } else {
                    // Without UUID, has, withdraw and deposit must take the same player type that
                    // getBalance was found with; for example, String if only getBalance(String)
                    // exists.
                    Class<?> paramType = getBalanceMethod.getParameterTypes()[0];
                    hasMethod = clazz.getMethod("has", paramType, BigDecimal.class);
                    withdrawMethod = clazz.getMethod("withdraw", paramType, BigDecimal.class);
                    depositMethod = clazz.getMethod("deposit", paramType, BigDecimal.class);
                }
                
                formatMethod = clazz.getMethod("format", BigDecimal.class);
                
                // The success accessor is looked up on withdraw's return type and reused for
                // deposit, so both must return the same response type.
                Class<?> responseClass = withdrawMethod.getReturnType();
                try {
                    responseSuccessMethod = responseClass.getMethod("isSuccess");
                } catch (NoSuchMethodException ex) {
                    responseSuccessMethod = responseClass.getMethod("transactionSuccess");
                }
                
            } catch (Exception e) {
                MrLibConsoleSayer.MrSay_Error("Failed to initialize VaultUnlocked reflection: " + e.getMessage());
                e.printStackTrace();
                throw new IllegalStateException(e);
            }
        }
        
        @Override
        public double getBalance(OfflinePlayer player) {
            try {
                // The argument is rebuilt on each call from the bound method's parameter: a UUID,
                // the player name for a String parameter, or the OfflinePlayer itself.
                Object param = useUUID ? player.getUniqueId() : 
                              (getBalanceMethod.getParameterTypes()[0] == String.class ? player.getName() : player);
                Object result = getBalanceMethod.invoke(econ, param);
                // A BigDecimal result is converted to double; anything else is unboxed as Double.
                // Any reflection or cast failure returns 0 here, so the manager's own catch and
                // log are not reached for this backend.
                if (result instanceof BigDecimal) {
                    return ((BigDecimal) result).doubleValue();
                } else {
                    return (Double) result;
                }
            } catch (Exception e) {
                return 0;
            }
        }
        
        @Override
        public boolean has(OfflinePlayer player, double amount) {
            try {
                Object param = useUUID ? player.getUniqueId() : 
                              (hasMethod.getParameterTypes()[0] == String.class ? player.getName() : player);
                // BigDecimal.valueOf goes through the double's shortest decimal string, so 0.1
                // becomes exactly 0.1 instead of the long binary expansion that new
                // BigDecimal(0.1) would give.
                return (Boolean) hasMethod.invoke(econ, param, BigDecimal.valueOf(amount));
            } catch (Exception e) {
                return false;
            }
        }
        
        @Override
        public boolean withdraw(OfflinePlayer player, double amount) {
            try {
                Object param = useUUID ? player.getUniqueId() : 
                              (withdrawMethod.getParameterTypes()[0] == String.class ? player.getName() : player);
                Object response = withdrawMethod.invoke(econ, param, BigDecimal.valueOf(amount));
                // The provider's response object is asked through isSuccess or transactionSuccess.
                // A failed invoke or a null response gives false, the same as a declined
                // transaction.
                return (Boolean) responseSuccessMethod.invoke(response);
            } catch (Exception e) {
                return false;
            }
        }
        
        @Override
        public boolean deposit(OfflinePlayer player, double amount) {
            try {
                Object param = useUUID ? player.getUniqueId() : 
                              (depositMethod.getParameterTypes()[0] == String.class ? player.getName() : player);
                Object response = depositMethod.invoke(econ, param, BigDecimal.valueOf(amount));
                return (Boolean) responseSuccessMethod.invoke(response);
            } catch (Exception e) {
                return false;
            }
        }
        
        @Override
        public String format(double amount) {
            try {
                return (String) formatMethod.invoke(econ, BigDecimal.valueOf(amount));
            } catch (Exception e) {
                // The fallback uses String.format with the default locale; for example, 3.456
                // becomes 3.46.
                return String.format("%.2f", amount);
            }
        }
        
        @Override
        public Object getProvider() {
            return econ;
        }
    }
    
    public boolean isEnabled() {
        return enabled && economy != null;
    }
    
    public double getBalance(Player player) {
        // A disabled economy reads as an empty balance rather than an error.
        if (!isEnabled()) return 0.0;
        try {
            return economy.getBalance(player);
        } catch (Exception e) {
            MrLibConsoleSayer.MrSay_Error("Error getting balance for player " + player.getName() + ": " + e.getMessage());
            return 0.0;
        }
    }
    
    public boolean hasEnough(Player player, double amount) {
        if (!isEnabled()) return false;
        try {
            return economy.has(player, amount);
        } catch (Exception e) {
            MrLibConsoleSayer.MrSay_Error("Error checking balance for player " + player.getName() + ": " + e.getMessage());
            return false;
        }
    }
    
    public boolean deposit(OfflinePlayer player, double amount) {
        if (!isEnabled()) return false;
        try {
            return economy.deposit(player, amount);
        } catch (Exception e) {
            MrLibConsoleSayer.MrSay_Error("Error depositing money to player " + player.getName() + ": " + e.getMessage());
            // An extra hint is logged when the failure message contains the text "zip file
            // closed"; the result is still false.
            if (e.getMessage() != null && e.getMessage().contains("zip file closed")) {
                MrLibConsoleSayer.MrSay_Error("Database connection issue detected. Try restarting the server.");
            }
            return false;
        }
    }
    
    public boolean withdraw(OfflinePlayer player, double amount) {
        if (!isEnabled()) return false;
        try {
            return economy.withdraw(player, amount);
        } catch (Exception e) {
            MrLibConsoleSayer.MrSay_Error("Error withdrawing money from player " + player.getName() + ": " + e.getMessage());
            return false;
        }
    }
    
    public String format(double amount) {
        if (!isEnabled()) return String.format("%.2f", amount);
        try {
            return economy.format(amount);
        } catch (Exception e) {
            return String.format("%.2f", amount);
        }
    }
    
    public String getCurrencySymbol() {
        if (!isEnabled()) return "$";
        try {
            // The symbol is whatever the provider's format of 1.0 leaves after digits, dots,
            // commas and whitespace are removed: "$1.00" gives "$" and "1,00 €" gives "€". A
            // provider that spells the currency as a word returns that word.
            String formatted = economy.format(1.0);
            return formatted.replaceAll("[0-9.,\\s]", "").trim();
        } catch (Exception e) {
            return "$";
        }
    }
    
    /**
     * Returns the wrapper, not the raw Vault object. The wrapper type is private, so callers see
     * only Object, and the value is null while no provider is bound.
     */
    public Object getEconomy() {
        return economy;
    }
}
