/*
 * Sends action-bar text to players, either once or on every tick for a set number of ticks. Each
 * player has at most one running ActionBarTask, kept in the tasks map under the player's UUID.
 * Every show method first cancels the previous task through clearTask, so a newer message replaces
 * an older one. Tasks are scheduled each tick through MrLibScheduler and remove their own map
 * entry when their ticks run out or the player goes offline.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.actionbar;

import eu.fenvilix.mrsellchests.mrultimatelibrary.scheduler.MrLibScheduler;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibColors;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class MrLibActionBar {
    
    private final JavaPlugin plugin;
    /**
     * One entry per player UUID; entries leave through clearTask, clearAll, or the task itself
     * when it finishes.
     */
    private final Map<UUID, ActionBarTask> tasks;
    
    public MrLibActionBar(JavaPlugin plugin) {
        this.plugin = plugin;
        this.tasks = new HashMap<>();
    }
    
    public void show(Player player, String message) {
        // Cancelling the running task first stops it from overwriting this one-shot message on the
        // next tick.
        clearTask(player);
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, 
            TextComponent.fromLegacyText(MrLibColors.colorize(message, player)));
    }
    
    public void showTicks(Player player, String message, long ticks) {
        clearTask(player);
        ActionBarTask task = new ActionBarTask(player, message, ticks, false);
        tasks.put(player.getUniqueId(), task);
        task.start(plugin);
    }
    
    public void showSeconds(Player player, String message, int seconds) {
        // Converts at 20 ticks per second, for example 3 seconds becomes 60 ticks.
        showTicks(player, message, seconds * 20L);
    }
    
    /**
     * The provider is called on every tick, so the text can change while it is shown.
     */
    public void showDynamic(Player player, Function<Player, String> messageProvider, long durationTicks) {
        clearTask(player);
        ActionBarTask task = new ActionBarTask(player, messageProvider, durationTicks);
        tasks.put(player.getUniqueId(), task);
        task.start(plugin);
    }
    
    public void clear(Player player) {
        clearTask(player);
        // Sends empty text so the current bar is blanked, which clearAll does not do.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, 
            TextComponent.fromLegacyText(""));
    }
    
    public void clearAll() {
        tasks.values().forEach(ActionBarTask::cancel);
        tasks.clear();
    }
    
    private void clearTask(Player player) {
        ActionBarTask task = tasks.remove(player.getUniqueId());
        if (task != null) {
            task.cancel();
        }
    }
    
    private class ActionBarTask implements Runnable {
        private final Player player;
        private String staticMessage;
        private Function<Player, String> dynamicMessage;
        /**
         * Decremented once per run; with 60 ticks the message is sent 60 times and the 61st run
         * cancels the task.
         */
        private long remainingTicks;
        private MrLibScheduler.MrLibTask task;
        
        public ActionBarTask(Player player, String message, long ticks, boolean countdown) {
            this.player = player;
            this.staticMessage = message;
            this.remainingTicks = ticks;
        }
        
        public ActionBarTask(Player player, Function<Player, String> messageProvider, long ticks) {
            this.player = player;
            this.dynamicMessage = messageProvider;
            this.remainingTicks = ticks;
        }
        
        public void start(JavaPlugin plugin) {
            this.task = MrLibScheduler.runTaskTimer(plugin, this, 0L, 1L);
        }
        
        @Override
        public void run() {
            // The task cancels its own timer and drops its map entry; show methods have already
            // removed any older task for this player, so the entry is normally this task's.
            if (!player.isOnline() || remainingTicks <= 0) {
                cancel();
                tasks.remove(player.getUniqueId());
                return;
            }
            
            // Each constructor sets only one of the two fields, so a provider is used whenever one
            // was given.
            String message = dynamicMessage != null ? dynamicMessage.apply(player) : staticMessage;
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                TextComponent.fromLegacyText(MrLibColors.colorize(message, player)));
            remainingTicks--;
        }
        
        public void cancel() {
            if (task != null) {
                task.cancel();
            }
        }
    }
}
