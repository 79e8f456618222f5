/*
 * Sends operators and players with the "*" permission a chat list of registered plugins whose
 * installed version differs from their latest stable version, when they join. Each join is first
 * checked against a map of player UUID to last notification time, shared through JVM system
 * properties. The player's time is recorded, then permission and the "update-notifier" setting are
 * checked. Each plugin entry is then classed with compareVersions as older (with an optional
 * Modrinth link) or as an unreleased build.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.listeners;

import eu.fenvilix.mrsellchests.mrultimatelibrary.MrLibRegisterPlugin;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibColors;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class MrLibUpdateListener implements Listener {
    private final JavaPlugin host;

    public MrLibUpdateListener(JavaPlugin host) {
        this.host = host;
    }

    /**
     * The map lives in the JVM-wide system properties, so each copy of this listener reading the
     * same key shares it. It is created and stored on first use, or when the entry holds something
     * other than a Map.
     */
    private Map<UUID, Long> getNotificationBridge() {
        Object bridge = System.getProperties().get("mrlib.notification.bridge");
        if (!(bridge instanceof Map)) {
            bridge = new ConcurrentHashMap<UUID, Long>();
            System.getProperties().put("mrlib.notification.bridge", bridge);
        }
        return (Map<UUID, Long>) bridge;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();

        Map<UUID, Long> bridge = getNotificationBridge();
        // A join under 5000 ms after the last recorded one for this UUID is ignored, so only the
        // first handler of a join goes on. For example, stamps at 10000 and 13000 are 3000 ms
        // apart, so the second returns.
        if (bridge.containsKey(uuid) && now - bridge.get(uuid) < 5000L) {
            return;
        }
        // The time is stored before the permission and config checks, so joins of players who get
        // no message are recorded too.
        bridge.put(uuid, now);

        if (!player.isOp() && !player.hasPermission("*")) return;
        if (!MrLibConfig.getConfig().getBoolean("update-notifier", true)) return;

        Map<String, Map<String, String>> plugins = MrLibRegisterPlugin.getSharedPluginsData();
        boolean foundUpdate = false;

        for (Map<String, String> data : plugins.values()) {
            String name = data.get("name");
            String version = data.get("version");
            String latest = data.get("latestStableVersion");
            String slug = data.get("modrinthSlug");

            // A null installed version passes this test, makes compareVersions throw, gets 0 back
            // and is skipped.
            if (latest == null || latest.equalsIgnoreCase(version)) continue;

            int comparison = compareVersions(version, latest);
            // Versions that differ only in form, such as "1.2" and "1.2.0", are the same release.
            if (comparison == 0) continue;

            // The header is sent once, before the first listed plugin, and only if some plugin
            // qualifies.
            if (!foundUpdate) {
                player.sendMessage("");
                player.sendMessage(MrLibColors.colorize("{#8B5CF6}[MrLib] &7Plugin update notifications:"));
                foundUpdate = true;
            }

            // Positive means the installed version is above the latest stable one. For example,
            // 1.3.0 against 1.2.5 differs at the second part, and 3 > 2.
            if (comparison > 0) {
                TextComponent msg = new TextComponent(MrLibColors.colorize("  &8• &e" + name + " &7v" + version + " &8» &6&lUNRELEASED "));
                msg.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        new ComponentBuilder(MrLibColors.colorize(
                                "&c&lWARNING: &7You are using an unreleased dev build.\n&7Not recommended for production servers."
                        )).create()));
                player.spigot().sendMessage(msg);
            } else {
                TextComponent msg = new TextComponent(MrLibColors.colorize("  &8• &e" + name + " &7v" + version + " &8» &a&lv" + latest + " "));
                // Without a slug, only the version line is sent, with no link.
                if (slug != null) {
                    TextComponent click = new TextComponent(MrLibColors.colorize("&b&l[CLICK]"));
                    click.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://modrinth.com/plugin/" + slug));
                    click.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                            new ComponentBuilder(ChatColor.GRAY + "Click to open Modrinth page").create()));
                    msg.addExtra(click);
                }
                player.spigot().sendMessage(msg);
            }
        }

        if (foundUpdate) {
            player.sendMessage(MrLibColors.colorize("  &7Check &f/mrlib status &7for more details."));
            player.sendMessage("");
        }
    }

    /**
     * Compares dot-separated versions numerically; missing parts count as 0, so "1.2" equals
     * "1.2.0" and "1.10" is above "1.9". Any failure returns 0 and is treated as the same.
     */
    private int compareVersions(String v1, String v2) {
        try {
            String[] parts1 = v1.split("\\.");
            String[] parts2 = v2.split("\\.");
            int length = Math.max(parts1.length, parts2.length);
            for (int i = 0; i < length; i++) {
                int p1 = i < parts1.length ? parseSafe(parts1[i]) : 0;
                int p2 = i < parts2.length ? parseSafe(parts2[i]) : 0;
                if (p1 > p2) return 1;
                if (p1 < p2) return -1;
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Only the digits of a part are parsed, so "2-beta" reads as 2 and "1rc2" as 12. A part with
     * no digits, or too many for an int, throws and counts as 0.
     */
    private int parseSafe(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
