/*
 * Shows one boss bar per player in one of four modes: a full bar with no timer, a bar that fills
 * over a duration, a countdown that empties and fills %time% with whole seconds, or a bar whose
 * title and progress come from callbacks. activeBars maps each player's UUID to an ActiveBar
 * holding the bar, its mode, its tick counters and the Bukkit task id. Every show method calls
 * remove first, so a player never keeps two bars. The timed modes each run one repeating task per
 * bar every tick, which updates the bar by mode and calls remove when the duration ends or the
 * player goes offline.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.bossbar;

import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibColors;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class MrLibBossBar {
    
    private final JavaPlugin plugin;
    private final Map<UUID, ActiveBar> activeBars;
    
    public MrLibBossBar(JavaPlugin plugin) {
        this.plugin = plugin;
        this.activeBars = new HashMap<>();
    }
    
    // Permanent Bossbar
    public void showPermanent(Player player, String message, BarColor color, BarStyle style) {
        remove(player);
        BossBar bar = createBar(message, player, color, style, 1.0);
        bar.addPlayer(player);
        
        // No task is started, so this bar stays until remove or removeAll is called.
        ActiveBar activeBar = new ActiveBar(bar, BarMode.PERMANENT);
        activeBars.put(player.getUniqueId(), activeBar);
    }
    
    // Filling bar over time
    public void showFilling(Player player, String message, BarColor color, BarStyle style, long durationTicks) {
        remove(player);
        BossBar bar = createBar(message, player, color, style, 0.0);
        bar.addPlayer(player);
        
        ActiveBar activeBar = new ActiveBar(bar, BarMode.FILLING);
        // Progress is currentTick divided by totalTicks; with 100 ticks it reads 0.25 after 25
        // runs, and the bar is removed on the 100th run.
        activeBar.totalTicks = durationTicks;
        activeBar.currentTick = 0;
        activeBars.put(player.getUniqueId(), activeBar);
        
        startTask(player, activeBar);
    }
    
    // Countdown timer
    public void showCountdown(Player player, String message, BarColor color, BarStyle style, long durationTicks) {
        remove(player);
        BossBar bar = createBar(message, player, color, style, 1.0);
        bar.addPlayer(player);
        
        ActiveBar activeBar = new ActiveBar(bar, BarMode.COUNTDOWN);
        activeBar.totalTicks = durationTicks;
        // Counts down from the full duration; with 200 ticks the first run leaves 199, progress
        // 0.995 and %time% shown as 9.
        activeBar.currentTick = durationTicks;
        activeBar.baseMessage = message; // Store for time substitution
        activeBars.put(player.getUniqueId(), activeBar);
        
        startTask(player, activeBar);
    }
    
    // Dynamic update support
    public void showDynamic(Player player, 
                            Function<Player, String> messageProvider,
                            Function<Player, Double> progressProvider,
                            BarColor color, 
                            BarStyle style, 
                            long durationTicks) {
        remove(player);
        // Starts with an empty title; the first run fills it from messageProvider.
        BossBar bar = createBar("", player, color, style, 0.0);
        bar.addPlayer(player);
        
        ActiveBar activeBar = new ActiveBar(bar, BarMode.DYNAMIC);
        activeBar.messageProvider = messageProvider;
        activeBar.progressProvider = progressProvider;
        activeBar.totalTicks = durationTicks;
        activeBar.currentTick = 0;
        activeBars.put(player.getUniqueId(), activeBar);
        
        startTask(player, activeBar);
    }
    
    public void remove(Player player) {
        ActiveBar activeBar = activeBars.remove(player.getUniqueId());
        if (activeBar != null) {
            // The timer is cancelled before players are detached, so no further update touches the
            // bar.
            activeBar.cancel();
            activeBar.bar.removeAll();
        }
    }
    
    public void removeAll() {
        activeBars.values().forEach(bar -> {
            bar.cancel();
            bar.bar.removeAll();
        });
        activeBars.clear();
    }
    
    private void startTask(Player player, ActiveBar activeBar) {
        // The stored id lets ActiveBar.cancel stop this timer; delay 0 and period 1 make the first
        // update happen on the next tick.
        activeBar.taskId = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!player.isOnline()) {
                remove(player);
                return;
            }
            
            switch (activeBar.mode) {
                case FILLING:
                    activeBar.currentTick++;
                    // Math.min keeps progress from passing 1.0.
                    double fillProgress = Math.min(1.0, (double) activeBar.currentTick / activeBar.totalTicks);
                    activeBar.bar.setProgress(fillProgress);
                    if (activeBar.currentTick >= activeBar.totalTicks) {
                        remove(player);
                    }
                    break;
                    
                case COUNTDOWN:
                    activeBar.currentTick--;
                    double countProgress = Math.max(0.0, (double) activeBar.currentTick / activeBar.totalTicks);
                    activeBar.bar.setProgress(countProgress);
                    
                    // Substitute remaining seconds for %time% in the title
                    if (activeBar.baseMessage != null && activeBar.baseMessage.contains("%time%")) {
                        // Integer division truncates: 39 remaining ticks show 1, and 19 show 0.
                        int seconds = (int) (activeBar.currentTick / 20);
                        String updated = activeBar.baseMessage.replace("%time%", String.valueOf(seconds));
                        activeBar.bar.setTitle(MrLibColors.colorize(updated, player));
                    }
                    
                    if (activeBar.currentTick <= 0) {
                        remove(player);
                    }
                    break;
                    
                case DYNAMIC:
                    activeBar.currentTick++;
                    if (activeBar.messageProvider != null) {
                        String msg = activeBar.messageProvider.apply(player);
                        activeBar.bar.setTitle(MrLibColors.colorize(msg, player));
                    }
                    if (activeBar.progressProvider != null) {
                        // Clamped to the 0 to 1 range because Bukkit's setProgress throws
                        // IllegalArgumentException outside it.
                        double progress = Math.max(0.0, Math.min(1.0, activeBar.progressProvider.apply(player)));
                        activeBar.bar.setProgress(progress);
                    }
                    // Clear only when duration is reached
                    if (activeBar.currentTick >= activeBar.totalTicks) {
                        remove(player);
                    }
                    break;
            }
        }, 0L, 1L).getTaskId();
    }
    
    private BossBar createBar(String message, Player player, BarColor color, BarStyle style, double progress) {
        BossBar bar = Bukkit.createBossBar(MrLibColors.colorize(message, player), color, style);
        bar.setProgress(progress);
        bar.setVisible(true);
        return bar;
    }
    
    private static class ActiveBar {
        BossBar bar;
        BarMode mode;
        /**
         * -1 means no timer was scheduled, as for PERMANENT bars, so cancel does not call the
         * scheduler.
         */
        int taskId = -1;
        long totalTicks;
        long currentTick;
        /**
         * Only set for COUNTDOWN bars; the %time% placeholder is replaced in a copy on each run so
         * it stays available.
         */
        String baseMessage;
        Function<Player, String> messageProvider;
        Function<Player, Double> progressProvider;
        
        ActiveBar(BossBar bar, BarMode mode) {
            this.bar = bar;
            this.mode = mode;
        }
        
        void cancel() {
            if (taskId != -1) {
                Bukkit.getScheduler().cancelTask(taskId);
            }
        }
    }
    
    private enum BarMode {
        PERMANENT,
        FILLING,
        COUNTDOWN,
        DYNAMIC
    }
}
