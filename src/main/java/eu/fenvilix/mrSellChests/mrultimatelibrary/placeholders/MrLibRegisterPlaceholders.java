/*
 * Registers placeholder handlers by plugin and placeholder name, and resolves them for
 * PlaceholderAPI. Each registration is written to a per-copy map and to two maps kept in JVM
 * system properties: one of metadata with a wrapped handler, one of wrapped handlers alone. If
 * PlaceholderAPI is installed, one expansion is created per plugin name. That expansion resolves
 * requests through getPlaceholder, which reads the shared maps, so handlers registered by another
 * copy of this class under that plugin name resolve too.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.placeholders;

import eu.fenvilix.mrsellchests.mrultimatelibrary.MrUltimateLibrary;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class MrLibRegisterPlaceholders {

    /**
     * Holds the unwrapped handlers in a plain HashMap, unlike the shared maps, and only this class
     * copy sees it.
     */
    private static final Map<String, Map<String, MrLibPlaceholder>> placeholders = new HashMap<>();
    /**
     * Records the plugin names that already have an expansion from this copy, so each name is
     * registered at most once.
     */
    private static final Map<String, DynamicPlaceholderExpansion> registeredExpansions = new ConcurrentHashMap<>();

    /**
     * Values are java.util.function.BiFunction, a JDK type, so a copy of this class loaded by
     * another plugin can cast and call them. A MrLibPlaceholder from another class loader would be
     * a different type.
     */
    public static Map<String, Map<String, BiFunction<Player, String, String>>> getSharedPlaceholders() {
        Object data = System.getProperties().get("mrlib.shared.placeholders");
        if (!(data instanceof Map)) {
            data = new ConcurrentHashMap<String, Map<String, BiFunction<Player, String, String>>>();
            System.getProperties().put("mrlib.shared.placeholders", data);
        }
        return (Map<String, Map<String, BiFunction<Player, String, String>>>) data;
    }

    public static Map<String, Map<String, Map<String, Object>>> getSharedPlaceholderMetadata() {
        Object data = System.getProperties().get("mrlib.shared.placeholder.metadata");
        if (!(data instanceof Map)) {
            data = new ConcurrentHashMap<String, Map<String, Map<String, Object>>>();
            System.getProperties().put("mrlib.shared.placeholder.metadata", data);
        }
        return (Map<String, Map<String, Map<String, Object>>>) data;
    }

    public static void register(String pluginName, String placeholderName, MrLibPlaceholder handler) {
        register(pluginName, placeholderName, "", Collections.emptyList(), handler);
    }

    public static void register(String pluginName, String placeholderName, String description, List<String> testParams, MrLibPlaceholder handler) {
        // Names are lowercased here and at lookup, so lookups ignore case. Registering an existing
        // name replaces its entry in all three maps.
        pluginName = pluginName.toLowerCase();
        placeholderName = placeholderName.toLowerCase();

        placeholders
                .computeIfAbsent(pluginName, k -> new HashMap<>())
                .put(placeholderName, handler);

        Map<String, Object> meta = new HashMap<>();
        meta.put("description", description);
        meta.put("testParams", testParams != null ? testParams : Collections.emptyList());
        // The wrapper turns any exception from the handler into the text "Error: " plus its
        // message, instead of letting it propagate.
        meta.put("handler", (BiFunction<Player, String, String>) (player, params) -> {
            try {
                return handler.onRequest(player, params);
            } catch (Exception ex) {
                return "Error: " + ex.getMessage();
            }
        });

        getSharedPlaceholderMetadata()
                .computeIfAbsent(pluginName, k -> new ConcurrentHashMap<>())
                .put(placeholderName, meta);

        getSharedPlaceholders()
                .computeIfAbsent(pluginName, k -> new ConcurrentHashMap<>())
                .put(placeholderName, (player, params) -> {
                    try {
                        return handler.onRequest(player, params);
                    } catch (Exception ex) {
                        return "Error: " + ex.getMessage();
                    }
                });

        if (isPlaceholderAPIAvailable()) {
            if (!registeredExpansions.containsKey(pluginName)) {
                try {
                    DynamicPlaceholderExpansion expansion = new DynamicPlaceholderExpansion(pluginName);
                    // A failed registration is never added to registeredExpansions, so a later
                    // register() call for the same plugin tries again.
                    if (!expansion.register()) throw new IllegalStateException("PlaceholderAPI refused the expansion");
                    registeredExpansions.put(pluginName, expansion);
                } catch (Throwable t) {
                    // The report call is wrapped as well, so a failure while reporting cannot
                    // escape register().
                    try { MrUltimateLibrary.reportError("mrultimatelibrary", t, "PlaceholderAPI expansion registration error for " + pluginName); } catch (Throwable ignored) {}
                }
            }
        }
    }


    /**
     * The metadata handler is tried first and the shared handler map second. Null is returned only
     * when neither map has the plugin and placeholder names.
     */
    public static String getPlaceholder(String pluginName, String placeholderName, Player player, String params) {
        Map<String, Map<String, Object>> pluginMeta = getSharedPlaceholderMetadata().get(pluginName.toLowerCase());
        if (pluginMeta != null) {
            Map<String, Object> meta = pluginMeta.get(placeholderName.toLowerCase());
            if (meta != null) {
                Object handlerObj = meta.get("handler");
                if (handlerObj instanceof BiFunction) {
                    try {
                        return ((BiFunction<Player, String, String>) handlerObj).apply(player, params);
                    } catch (Exception e) {
                        return "Error: " + e.getMessage();
                    }
                }
            }
        }

        Map<String, BiFunction<Player, String, String>> pluginPlaceholders = getSharedPlaceholders().get(pluginName.toLowerCase());
        if (pluginPlaceholders == null) {
            return null;
        }

        BiFunction<Player, String, String> handler = pluginPlaceholders.get(placeholderName.toLowerCase());
        if (handler == null) {
            return null;
        }

        try {
            return handler.apply(player, params);
        } catch (Exception e) {
            return "Error: " + e.getMessage();
        }
    }

    private static boolean isPlaceholderAPIAvailable() {
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
    }

    public static Map<String, Map<String, MrLibPlaceholder>> getAllPlaceholders() {
        // Copies only the outer map; the inner per-plugin maps are the live ones.
        return new HashMap<>(placeholders);
    }

    public static class DynamicPlaceholderExpansion extends PlaceholderExpansion {
        private final String identifier;

        public DynamicPlaceholderExpansion(String identifier) {
            this.identifier = identifier;
        }

        @Override
        public @NotNull String getIdentifier() {
            return identifier;
        }

        @Override
        public @NotNull String getAuthor() {
            return "ExampleDev";
        }

        @Override
        public @NotNull String getVersion() {
            return MrUltimateLibrary.VERSION;
        }

        @Override
        public boolean persist() {
            // Returning true has PlaceholderAPI keep this expansion when it reloads its
            // expansions.
            return true;
        }

        @Override
        public String onPlaceholderRequest(Player player, @NotNull String params) {
            // The split is only at the first underscore. For example, "balance_top_1" tries
            // placeholder "balance" with params "top_1", and if that gives null, "balance_top_1"
            // with empty params.
            String[] subParts = params.split("_", 2);
            String placeholder = subParts[0];
            String additionalParams = subParts.length > 1 ? subParts[1] : "";

            String result = getPlaceholder(identifier, placeholder, player, additionalParams);

            if (result != null) {
                return result;
            }

            return getPlaceholder(identifier, params, player, "");
        }
    }
}
