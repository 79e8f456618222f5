/*
 * Gives callers one static entry point for reading a player's money or points and for adding or
 * removing them, across several economy backends chosen by EconomyType. Each public call checks
 * isEnabled first, then switches on the type to a pair of private helpers, and most of those
 * helpers reach their backend only by reflection. Methods are resolved through findMethod, which
 * tries an exact signature and then a looser match that allows boxing. Many helpers also try a
 * second signature (UUID, Player or String in place of OfflinePlayer). Failures in the balance and
 * transfer methods are logged and turned into 0.0 or false, while getCurrencies drops them
 * silently. The class keeps no fields, so API objects and methods are looked up again on every
 * call.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.economy;

import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibConsoleSayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Declares no fields and only static members, so nothing has to be built or initialised before a
 * caller uses it.
 */
public class MrLibEconomy {

    /**
     * Lists the supported backends. The switches below decide which constants take a currency id
     * and which get their amounts cut to whole numbers.
     */
    public enum EconomyType {
        VAULT,
        COINS_ENGINE,
        BEAST_TOKENS,
        PLAYER_POINTS,
        GEMS_ECONOMY,
        MR_ULTIMATE_ECONOMY,
        VOTING_PLUGIN,
        MR_VOTE_TRAIN
    }

    /**
     * A null type counts as disabled, so getBalance, withdraw, deposit and getCurrencies return
     * their empty results for it. VAULT asks MrLibVaultManager; every other type looks its plugin
     * up by registered name, so a plugin that is installed but not enabled counts as disabled.
     */
    public static boolean isEnabled(EconomyType type) {
        if (type == null) return false;
        switch (type) {
            case VAULT: return MrLibVaultManager.getInstance().isEnabled();
            case COINS_ENGINE: return isPluginEnabled("CoinsEngine");
            case BEAST_TOKENS: return isPluginEnabled("BeastTokens");
            case PLAYER_POINTS: return isPluginEnabled("PlayerPoints");
            case GEMS_ECONOMY: return isPluginEnabled("GemsEconomy");
            case MR_ULTIMATE_ECONOMY: return isPluginEnabled("MrUltimateEconomy");
            case VOTING_PLUGIN: return isPluginEnabled("VotingPlugin");
            case MR_VOTE_TRAIN: return isPluginEnabled("MrVoteTrain");
            default: return false;
        }
    }

    /**
     * getPlugin gives null when nothing with that name is registered; isEnabled() then tells a
     * loaded plugin from a running one.
     */
    private static boolean isPluginEnabled(String pluginName) {
        Plugin p = Bukkit.getPluginManager().getPlugin(pluginName);
        return p != null && p.isEnabled();
    }

    /**
     * Returns 0.0 when the backend is disabled, the player is null, a currency or API method can't
     * be found, or any exception is thrown, so a real zero and a failure look the same to the
     * caller. currency is passed only to the COINS_ENGINE, GEMS_ECONOMY and MR_ULTIMATE_ECONOMY
     * helpers.
     */
    public static double getBalance(OfflinePlayer player, EconomyType type, String currency) {
        if (!isEnabled(type) || player == null) return 0.0;
        
        try {
            switch (type) {
                case VAULT:
                    // Online players go through MrLibVaultManager. For offline players,
                    // getBalance(OfflinePlayer) is looked up on the runtime class of the object
                    // getEconomy returns and invoked on it.
                    if (player.isOnline()) {
                        return MrLibVaultManager.getInstance().getBalance(player.getPlayer());
                    } else {
                        Object vaultProvider = MrLibVaultManager.getInstance().getEconomy();
                        if (vaultProvider != null) {
                            Method getBal = vaultProvider.getClass().getMethod("getBalance", OfflinePlayer.class);
                            // The cast unboxes the result; a return that isn't a Double throws
                            // ClassCastException, which is caught below and reported as 0.0.
                            return (double) getBal.invoke(vaultProvider, player);
                        }
                    }
                    return 0.0;
                case COINS_ENGINE: return getCoinsEngineBalance(player, currency);
                case BEAST_TOKENS: return getBeastTokensBalance(player);
                case PLAYER_POINTS: return getPlayerPointsBalance(player);
                case GEMS_ECONOMY: return getGemsEconomyBalance(player, currency);
                case MR_ULTIMATE_ECONOMY: return getMrUltimateEconomyBalance(player, currency);
                case VOTING_PLUGIN: return getVotingPluginBalance(player);
                case MR_VOTE_TRAIN: return getMrVoteTrainBalance(player);
            }
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace.
            MrLibConsoleSayer.MrSay_Warning("Failed to get balance using " + type + ": " + e.getMessage());
        }
        return 0.0;
    }

    /**
     * Reads through getBalance, so a disabled backend or failed lookup reads as 0.0: an amount of
     * 0 or less then gives true, and any positive amount gives false.
     */
    public static boolean has(OfflinePlayer player, EconomyType type, String currency, double amount) {
        return getBalance(player, type, currency) >= amount;
    }

    /**
     * Non-positive amounts return false before any backend is touched. PLAYER_POINTS,
     * VOTING_PLUGIN and MR_VOTE_TRAIN get (int)amount, which drops the fraction, so 2.9 is taken
     * as 2. For most backends, true only means the modifying method was found and invoked without
     * throwing. PLAYER_POINTS passes on its Boolean reply, and MR_VOTE_TRAIN refuses to go below
     * zero.
     */
    public static boolean withdraw(OfflinePlayer player, EconomyType type, String currency, double amount) {
        if (!isEnabled(type) || player == null || amount <= 0) return false;
        
        try {
            switch (type) {
                case VAULT:
                    return MrLibVaultManager.getInstance().withdraw(player, amount);
                case COINS_ENGINE: return modifyCoinsEngineBalance(player, currency, amount, false);
                case BEAST_TOKENS: return modifyBeastTokensBalance(player, amount, false);
                case PLAYER_POINTS: return modifyPlayerPointsBalance(player, (int)amount, false);
                case GEMS_ECONOMY: return modifyGemsEconomyBalance(player, currency, amount, false);
                case MR_ULTIMATE_ECONOMY: return modifyMrUltimateEconomyBalance(player, currency, amount, false);
                case VOTING_PLUGIN: return modifyVotingPluginBalance(player, (int)amount, false);
                case MR_VOTE_TRAIN: return modifyMrVoteTrainBalance(player, (int)amount, false);
            }
        } catch (Exception e) {
            MrLibConsoleSayer.MrSay_Warning("Failed to withdraw using " + type + ": " + e.getMessage());
        }
        return false;
    }

    /**
     * Mirrors withdraw with give set to true; the same amount check, truncation to int and logging
     * apply.
     */
    public static boolean deposit(OfflinePlayer player, EconomyType type, String currency, double amount) {
        if (!isEnabled(type) || player == null || amount <= 0) return false;
        
        try {
            switch (type) {
                case VAULT:
                    return MrLibVaultManager.getInstance().deposit(player, amount);
                case COINS_ENGINE: return modifyCoinsEngineBalance(player, currency, amount, true);
                case BEAST_TOKENS: return modifyBeastTokensBalance(player, amount, true);
                case PLAYER_POINTS: return modifyPlayerPointsBalance(player, (int)amount, true);
                case GEMS_ECONOMY: return modifyGemsEconomyBalance(player, currency, amount, true);
                case MR_ULTIMATE_ECONOMY: return modifyMrUltimateEconomyBalance(player, currency, amount, true);
                case VOTING_PLUGIN: return modifyVotingPluginBalance(player, (int)amount, true);
                case MR_VOTE_TRAIN: return modifyMrVoteTrainBalance(player, (int)amount, true);
            }
        } catch (Exception e) {
            MrLibConsoleSayer.MrSay_Warning("Failed to deposit using " + type + ": " + e.getMessage());
        }
        return false;
    }

    /**
     * A null or empty id falls back to "coins". The OfflinePlayer signature is tried before the
     * Player one. Online players are passed as their Player object, so either signature accepts
     * them. An offline player handed to a Player-only method makes invoke throw
     * IllegalArgumentException, which getBalance logs and reports as 0.0. A result that isn't a
     * Number reads as 0.0.
     */
    private static double getCoinsEngineBalance(OfflinePlayer player, String currencyId) throws Exception {
        if (currencyId == null || currencyId.isEmpty()) currencyId = "coins";
        Object currencyObj = getCoinsEngineCurrency(currencyId);
        if (currencyObj == null) return 0.0;
        
        Method getBal = findMethod(currencyObj.getClass(), "getBalance", OfflinePlayer.class);
        if (getBal == null) getBal = findMethod(currencyObj.getClass(), "getBalance", Player.class);
        
        if (getBal != null) {
            Object result = getBal.invoke(currencyObj, player.isOnline() ? player.getPlayer() : player);
            return result instanceof Number ? ((Number)result).doubleValue() : 0.0;
        }
        return 0.0;
    }

    /**
     * Picks addBalance or takeBalance by give and resolves it the same way as
     * getCoinsEngineBalance. It returns true once invoke completes, whatever the method itself
     * returns.
     */
    private static boolean modifyCoinsEngineBalance(OfflinePlayer player, String currencyId, double amount, boolean give) throws Exception {
        if (currencyId == null || currencyId.isEmpty()) currencyId = "coins";
        Object currencyObj = getCoinsEngineCurrency(currencyId);
        if (currencyObj == null) return false;
        
        String methodName = give ? "addBalance" : "takeBalance";
        Method modifyMethod = findMethod(currencyObj.getClass(), methodName, OfflinePlayer.class, double.class);
        if (modifyMethod == null) modifyMethod = findMethod(currencyObj.getClass(), methodName, Player.class, double.class);
        
        if (modifyMethod != null) {
            modifyMethod.invoke(currencyObj, player.isOnline() ? player.getPlayer() : player, amount);
            return true;
        }
        return false;
    }
    
    /**
     * Tries the first package name, then the second, and calls the static getCurrency. Any
     * failure, including neither class being present, gives null, which callers treat as an
     * unknown currency.
     */
    private static Object getCoinsEngineCurrency(String id) {
        try {
            Class<?> apiClass = null;
            try {
                apiClass = Class.forName("su.nightexpress.coinsengine.api.CoinsEngineAPI");
            } catch (ClassNotFoundException e) {
                apiClass = Class.forName("su.nex.coinsengine.api.CoinsEngineAPI");
            }
            if (apiClass == null) return null;
            Method getCurrencyMethod = apiClass.getMethod("getCurrency", String.class);
            return getCurrencyMethod.invoke(null, id);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Prefers getTokens(OfflinePlayer), then getTokens(UUID). The first parameter type of
     * whichever method was found decides whether the UUID or the player is passed. A missing API
     * class throws ClassNotFoundException up to getBalance.
     */
    private static double getBeastTokensBalance(OfflinePlayer player) throws Exception {
        Class<?> apiClass = Class.forName("me.mraxet.beasttokens.api.BeastTokensAPI");
        Method getTokens = findMethod(apiClass, "getTokens", OfflinePlayer.class);
        if (getTokens == null) getTokens = findMethod(apiClass, "getTokens", UUID.class);
        
        if (getTokens != null) {
            Object param = getTokens.getParameterTypes()[0].equals(UUID.class) ? player.getUniqueId() : player;
            Object result = getTokens.invoke(null, param);
            return result instanceof Number ? ((Number)result).doubleValue() : 0.0;
        }
        return 0.0;
    }

    /**
     * Resolves addTokens or removeTokens like getBeastTokensBalance. Through findMethod's boxing
     * match, a method declaring Double instead of double is accepted too.
     */
    private static boolean modifyBeastTokensBalance(OfflinePlayer player, double amount, boolean give) throws Exception {
        Class<?> apiClass = Class.forName("me.mraxet.beasttokens.api.BeastTokensAPI");
        String methodName = give ? "addTokens" : "removeTokens";
        Method modifyMethod = findMethod(apiClass, methodName, OfflinePlayer.class, double.class);
        if (modifyMethod == null) modifyMethod = findMethod(apiClass, methodName, UUID.class, double.class);
        
        if (modifyMethod != null) {
            Object param = modifyMethod.getParameterTypes()[0].equals(UUID.class) ? player.getUniqueId() : player;
            modifyMethod.invoke(null, param, amount);
            return true;
        }
        return false;
    }

    /**
     * Gets the API object from the plugin, then prefers look(UUID) over look(String), passing
     * either the UUID or the player's name to match.
     */
    private static double getPlayerPointsBalance(OfflinePlayer player) throws Exception {
        Object api = getPlayerPointsAPI();
        if (api == null) return 0.0;
        
        Method look = findMethod(api.getClass(), "look", UUID.class);
        if (look == null) look = findMethod(api.getClass(), "look", String.class);
        
        if (look != null) {
            Object param = look.getParameterTypes()[0].equals(UUID.class) ? player.getUniqueId() : player.getName();
            Object result = look.invoke(api, param);
            return result instanceof Number ? ((Number)result).doubleValue() : 0.0;
        }
        return 0.0;
    }

    /**
     * Callers pass the truncated int. A Boolean reply from give or take is returned as it stands;
     * any other result, including null from a void method, counts as success.
     */
    private static boolean modifyPlayerPointsBalance(OfflinePlayer player, int amount, boolean give) throws Exception {
        Object api = getPlayerPointsAPI();
        if (api == null) return false;
        
        String methodName = give ? "give" : "take";
        Method modifyMethod = findMethod(api.getClass(), methodName, UUID.class, int.class);
        if (modifyMethod == null) modifyMethod = findMethod(api.getClass(), methodName, String.class, int.class);
        
        if (modifyMethod != null) {
            Object param = modifyMethod.getParameterTypes()[0].equals(UUID.class) ? player.getUniqueId() : player.getName();
            Object result = modifyMethod.invoke(api, param, amount);
            return result instanceof Boolean ? (Boolean)result : true;
        }
        return false;
    }
    
    /**
     * getAPI is looked up on the plugin's runtime class and invoked on it. An absent plugin, or
     * any failure in lookup or invocation, gives null.
     */
    private static Object getPlayerPointsAPI() {
        try {
            Plugin pp = Bukkit.getPluginManager().getPlugin("PlayerPoints");
            if (pp == null) return null;
            Method getApiMethod = pp.getClass().getMethod("getAPI");
            return getApiMethod.invoke(pp);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a fresh API object through its public no-argument constructor on every call, then
     * prefers getBalance(UUID) over getBalance(OfflinePlayer).
     */
    private static double getGemsEconomyBalance(OfflinePlayer player, String currencyName) throws Exception {
        Class<?> apiClass = Class.forName("me.xanium.gemseconomy.api.GemsEconomyAPI");
        Constructor<?> constructor = apiClass.getConstructor();
        Object apiInstance = constructor.newInstance();
        Method getBal = findMethod(apiClass, "getBalance", UUID.class);
        if (getBal == null) getBal = findMethod(apiClass, "getBalance", OfflinePlayer.class);
        
        if (getBal != null) {
            Object param = getBal.getParameterTypes()[0].equals(UUID.class) ? player.getUniqueId() : player;
            Object result = getBal.invoke(apiInstance, param);
            return result instanceof Number ? ((Number)result).doubleValue() : 0.0;
        }
        return 0.0;
    }

    /**
     * Uses the same construction and parameter choice as getGemsEconomyBalance, with deposit when
     * give is true and withdraw otherwise; true means the call completed.
     */
    private static boolean modifyGemsEconomyBalance(OfflinePlayer player, String currencyName, double amount, boolean give) throws Exception {
        Class<?> apiClass = Class.forName("me.xanium.gemseconomy.api.GemsEconomyAPI");
        Constructor<?> constructor = apiClass.getConstructor();
        Object apiInstance = constructor.newInstance();
        
        String methodName = give ? "deposit" : "withdraw";
        Method modifyMethod = findMethod(apiClass, methodName, UUID.class, double.class);
        if (modifyMethod == null) modifyMethod = findMethod(apiClass, methodName, OfflinePlayer.class, double.class);
        
        if (modifyMethod != null) {
            Object param = modifyMethod.getParameterTypes()[0].equals(UUID.class) ? player.getUniqueId() : player;
            modifyMethod.invoke(apiInstance, param, amount);
            return true;
        }
        return false;
    }

    /**
     * Defaults to the currency "dollar". The API is reached as a singleton through the static
     * getInstance. getBalance(OfflinePlayer, String) is found with an exact getMethod, so a
     * changed signature throws NoSuchMethodException to getBalance instead of falling back.
     */
    private static double getMrUltimateEconomyBalance(OfflinePlayer player, String currencyName) throws Exception {
        if (currencyName == null || currencyName.isEmpty()) currencyName = "dollar";
        
        Class<?> apiClass = Class.forName("eu.fenvilix.mrultimateeconomy.api.MrUltimateEconomyAPI");
        Method getInstance = apiClass.getMethod("getInstance");
        Object apiInstance = getInstance.invoke(null);
        
        if (apiInstance != null) {
            Method getBal = apiClass.getMethod("getBalance", OfflinePlayer.class, String.class);
            return (double) getBal.invoke(apiInstance, player, currencyName);
        }
        return 0.0;
    }

    /**
     * Calls give or take with (OfflinePlayer, String, double) on the singleton. A null instance
     * returns false, while missing methods throw to the public caller, which logs them.
     */
    private static boolean modifyMrUltimateEconomyBalance(OfflinePlayer player, String currencyName, double amount, boolean give) throws Exception {
        if (currencyName == null || currencyName.isEmpty()) currencyName = "dollar";
        
        Class<?> apiClass = Class.forName("eu.fenvilix.mrultimateeconomy.api.MrUltimateEconomyAPI");
        Method getInstance = apiClass.getMethod("getInstance");
        Object apiInstance = getInstance.invoke(null);
        
        if (apiInstance != null) {
            String methodName = give ? "give" : "take";
            Method modifyMethod = apiClass.getMethod(methodName, OfflinePlayer.class, String.class, double.class);
            modifyMethod.invoke(apiInstance, player, currencyName, amount);
            return true;
        }
        return false;
    }

    /**
     * Reads the backend's user object and calls its no-argument getPoints. A Number result is
     * widened to double; anything else reads as 0.0.
     */
    private static double getVotingPluginBalance(OfflinePlayer player) throws Exception {
        Object user = getVotingPluginUser(player);
        if (user == null) return 0.0;
        
        Method getPoints = findMethod(user.getClass(), "getPoints");
        if (getPoints != null) {
            Object result = getPoints.invoke(user);
            return result instanceof Number ? ((Number)result).doubleValue() : 0.0;
        }
        return 0.0;
    }

    /**
     * addPoints or removePoints must accept an int, or through findMethod an Integer. True means
     * the call ran.
     */
    private static boolean modifyVotingPluginBalance(OfflinePlayer player, int amount, boolean give) throws Exception {
        Object user = getVotingPluginUser(player);
        if (user == null) return false;
        
        String methodName = give ? "addPoints" : "removePoints";
        Method modifyMethod = findMethod(user.getClass(), methodName, int.class);
        if (modifyMethod != null) {
            modifyMethod.invoke(user, amount);
            return true;
        }
        return false;
    }
    
    /**
     * Takes three reflective steps: the static getPlugin on the main class, then its user manager,
     * then the user for this OfflinePlayer. A null from either of the first two steps, or any
     * exception, returns null.
     */
    private static Object getVotingPluginUser(OfflinePlayer player) {
        try {
            Class<?> mainClass = Class.forName("com.bencodez.votingplugin.VotingPluginMain");
            Method getPlugin = mainClass.getMethod("getPlugin");
            Object pluginInstance = getPlugin.invoke(null);
            if (pluginInstance == null) return null;

            Method getUserManager = pluginInstance.getClass().getMethod("getVotingPluginUserManager");
            Object userManager = getUserManager.invoke(pluginInstance);
            if (userManager == null) return null;
            
            Method getUser = userManager.getClass().getMethod("getVotingPluginUser", OfflinePlayer.class);
            return getUser.invoke(userManager, player);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Points are read by UUID from the object returned by the plugin's getDatabaseManager. If
     * getPlayerPoints isn't found, the balance reads as 0.0.
     */
    private static double getMrVoteTrainBalance(OfflinePlayer player) throws Exception {
        Object dbManager = getMrVoteTrainDatabaseManager();
        if (dbManager == null) return 0.0;
        
        Method getPoints = findMethod(dbManager.getClass(), "getPlayerPoints", UUID.class);
        if (getPoints != null) {
            Object result = getPoints.invoke(dbManager, player.getUniqueId());
            return result instanceof Number ? ((Number)result).doubleValue() : 0.0;
        }
        return 0.0;
    }

    /**
     * Reads the current points, computes the new total and writes it whole with setPlayerPoints,
     * rather than sending a relative change. With 10 points, withdrawing 15 gives -5 and returns
     * false without writing, while withdrawing 10 writes 0.
     */
    private static boolean modifyMrVoteTrainBalance(OfflinePlayer player, int amount, boolean give) throws Exception {
        Object dbManager = getMrVoteTrainDatabaseManager();
        if (dbManager == null) return false;
        
        // The balance comes back as a double and is cast to int before the arithmetic.
        int currentPoints = (int) getMrVoteTrainBalance(player);
        int newPoints = give ? currentPoints + amount : currentPoints - amount;
        if (newPoints < 0 && !give) return false;

        Method setPoints = findMethod(dbManager.getClass(), "setPlayerPoints", UUID.class, int.class);
        if (setPoints != null) {
            setPoints.invoke(dbManager, player.getUniqueId(), newPoints);
            return true;
        }
        return false;
    }

    /**
     * An absent plugin, a missing getDatabaseManager or any invocation failure gives null, which
     * the callers turn into 0.0 or false.
     */
    private static Object getMrVoteTrainDatabaseManager() {
        try {
            Plugin plugin = Bukkit.getPluginManager().getPlugin("MrVoteTrain");
            if (plugin == null) return null;
            Method getDb = plugin.getClass().getMethod("getDatabaseManager");
            return getDb.invoke(plugin);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a new list on each call. It is empty when the type is null or disabled. VAULT gets a
     * single "default", and so does every type the switch doesn't list: BEAST_TOKENS,
     * PLAYER_POINTS, VOTING_PLUGIN and MR_VOTE_TRAIN. Any exception is swallowed without logging,
     * so the list keeps whatever was added before the failure.
     */
    public static List<String> getCurrencies(EconomyType type) {
        List<String> list = new ArrayList<>();
        if (!isEnabled(type)) return list;
        
        try {
            switch (type) {
                case VAULT:
                    list.add("default");
                    break;
                case COINS_ENGINE:
                    Class<?> ceApiClass = null;
                    // Uses the same two package names as getCoinsEngineCurrency. Each currency's
                    // getId result is added as a string.
                    try { ceApiClass = Class.forName("su.nightexpress.coinsengine.api.CoinsEngineAPI"); } catch (ClassNotFoundException e) { ceApiClass = Class.forName("su.nex.coinsengine.api.CoinsEngineAPI"); }
                    if (ceApiClass != null) {
                        Method getMgr = ceApiClass.getMethod("getCurrencyManager");
                        Object mgr = getMgr.invoke(null);
                        if (mgr != null) {
                            Method getCurs = mgr.getClass().getMethod("getCurrencies");
                            Collection<?> curs = (Collection<?>) getCurs.invoke(mgr);
                            if (curs != null) {
                                for (Object cur : curs) {
                                    Method getId = cur.getClass().getMethod("getId");
                                    list.add(String.valueOf(getId.invoke(cur)));
                                }
                            }
                        }
                    }
                    break;
                // A new API object is built here too, and its currencies are listed by getName.
                case GEMS_ECONOMY:
                    Class<?> geApiClass = Class.forName("me.xanium.gemseconomy.api.GemsEconomyAPI");
                    Constructor<?> constr = geApiClass.getConstructor();
                    Object geApi = constr.newInstance();
                    Method getCurs = geApiClass.getMethod("getCurrencies");
                    Collection<?> curs = (Collection<?>) getCurs.invoke(geApi);
                    if (curs != null) {
                        for (Object cur : curs) {
                            Method getName = cur.getClass().getMethod("getName");
                            list.add(String.valueOf(getName.invoke(cur)));
                        }
                    }
                    break;
                // The singleton's getCurrencies result must be a List. Each element is added
                // through String.valueOf, so a null element becomes the text "null".
                case MR_ULTIMATE_ECONOMY:
                    Class<?> mueApiClass = Class.forName("eu.fenvilix.mrultimateeconomy.api.MrUltimateEconomyAPI");
                    Method getInstance = mueApiClass.getMethod("getInstance");
                    Object mueApi = getInstance.invoke(null);
                    if (mueApi != null) {
                        Method getCurs2 = mueApiClass.getMethod("getCurrencies");
                        List<?> curs2 = (List<?>) getCurs2.invoke(mueApi);
                        if (curs2 != null) {
                            for (Object cur : curs2) {
                                list.add(String.valueOf(cur));
                            }
                        }
                    }
                    break;
                default:
                    list.add("default");
                    break;
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Finds a public method, inherited ones included, and returns null rather than throwing when
     * none fits. It tries the exact signature first. Otherwise it scans getMethods for the same
     * name and parameter count, where each declared type accepts the requested one either directly
     * or after boxing both sides. Requesting (UUID, double) matches a declared (Object, Double).
     * When several candidates fit, the first in getMethods order wins, and that order is
     * unspecified.
     */
    private static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            return clazz.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            for (Method method : clazz.getMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != parameterTypes.length) continue;
                boolean match = true;
                Class<?>[] types = method.getParameterTypes();
                for (int i = 0; i < types.length; i++) {
                    // A declared int accepts neither a requested double nor a long, because
                    // Integer is not assignable from Double or Long; boxing does not widen.
                    if (!types[i].isAssignableFrom(parameterTypes[i]) && !wrap(types[i]).isAssignableFrom(wrap(parameterTypes[i]))) {
                        match = false;
                        break;
                    }
                }
                if (match) return method;
            }
            return null;
        }
    }

    /**
     * Maps each of the eight primitives to its wrapper; reference types and void come back
     * unchanged.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == double.class) return Double.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        if (type == short.class) return Short.class;
        return type;
    }
}
