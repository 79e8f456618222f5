/*
 * Shows titles to players in four ways: a single title, a title resent on a timer from provider
 * functions, a seconds countdown, or a chain of titles played one after another. Each public show
 * method first calls clearTitle, so a new request cancels the player's running timed title and
 * wipes what is on screen. Timed titles are TitleTask objects kept in activeTitles by player UUID.
 * Each task is scheduled through MrLibScheduler and removes itself once its duration runs out or
 * the player goes offline. Sequences are not kept in that map; each step schedules the next one
 * after its full fade and stay time.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.title;

import eu.fenvilix.mrsellchests.mrultimatelibrary.scheduler.MrLibScheduler;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibColors;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class MrLibTitle {

    private final JavaPlugin plugin;
    /**
     * Holds at most one task per player, because every put follows a clearTitle that removed the
     * player's earlier entry.
     */
    private final Map<UUID, TitleTask> activeTitles = new HashMap<>();

    public MrLibTitle(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void show(Player player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // Cancelling first stops a running repeating or countdown task from overwriting this title
        // on its next tick.
        clearTitle(player);

        player.sendTitle(
            MrLibColors.colorize(title, player),
            MrLibColors.colorize(subtitle, player),
            fadeIn, stay, fadeOut
        );
    }

    public void showRepeating(Player player, Function<Player, String> titleProvider, 
                             Function<Player, String> subtitleProvider, long intervalTicks, long durationTicks) {
        clearTitle(player);

        TitleTask task = new TitleTask(player, titleProvider, subtitleProvider, intervalTicks, durationTicks);
        activeTitles.put(player.getUniqueId(), task);
        task.start(plugin);
    }

    public void showCountdown(Player player, String titleFormat, String subtitle, int seconds) {
        clearTitle(player);

        // A one-element array lets the title lambda read a count that onTick changes, since
        // captured locals must be effectively final.
        int[] remaining = {seconds};

        // The title is resent every 20 ticks (one second) for seconds*20 ticks. For seconds=3 it
        // shows 3, 2 and 1, and the run at zero remaining ticks ends the task, so 0 is never
        // shown.
        TitleTask task = new TitleTask(player, 
            p -> titleFormat.replace("%time%", String.valueOf(remaining[0])), 
            p -> subtitle, 
            20L, seconds * 20L);
        // run calls onTick after sending the title, so each value is shown before it is
        // decremented.
        task.onTick = () -> remaining[0]--;

        activeTitles.put(player.getUniqueId(), task);
        task.start(plugin);
    }

    public void showSequence(Player player, TitleSequence... sequences) {
        clearTitle(player);

        showNextSequence(player, sequences, 0);
    }

    private void showNextSequence(Player player, TitleSequence[] sequences, int index) {
        // Ends the chain after the last entry, or as soon as the player has left.
        if (index >= sequences.length || !player.isOnline()) {
            return;
        }

        TitleSequence seq = sequences[index];
        show(player, seq.title, seq.subtitle, seq.fadeIn, seq.stay, seq.fadeOut);

        if (index + 1 < sequences.length) {
            // Delay in ticks until this title has fully faded. With the defaults from
            // TitleSequence.of that is 10+70+20 = 100 ticks.
            long delay = seq.fadeIn + seq.stay + seq.fadeOut;
            MrLibScheduler.runTaskLater(plugin, () -> showNextSequence(player, sequences, index + 1), delay);
        }
    }

    public void clearTitle(Player player) {
        // Removing before cancelling means a task that ends itself later finds no entry left to
        // remove.
        TitleTask task = activeTitles.remove(player.getUniqueId());
        if (task != null) {
            task.cancel();
        }
        // Runs even when no task was active, so a one-off title from show is cleared too.
        player.resetTitle();
    }

    /**
     * Cancels and forgets every timed task but does not reset titles already on players' screens.
     */
    public void clearAll() {
        activeTitles.values().forEach(TitleTask::cancel);
        activeTitles.clear();
    }

    private class TitleTask implements Runnable {
        private final Player player;
        private final Function<Player, String> titleProvider;
        private final Function<Player, String> subtitleProvider;
        private final long intervalTicks;
        /**
         * Starts at the full duration and drops by intervalTicks after each send.
         */
        private long remainingTicks;
        private MrLibScheduler.MrLibTask task;
        private Runnable onTick;

        public TitleTask(Player player, Function<Player, String> titleProvider, 
                        Function<Player, String> subtitleProvider, long intervalTicks, long durationTicks) {
            this.player = player;
            this.titleProvider = titleProvider;
            this.subtitleProvider = subtitleProvider;
            this.intervalTicks = intervalTicks;
            this.remainingTicks = durationTicks;
        }

        public void start(JavaPlugin plugin) {
            // First run is immediate (delay 0), then one run every intervalTicks.
            task = MrLibScheduler.runTaskTimer(plugin, this, 0L, intervalTicks);
        }

        @Override
        public void run() {
            // With interval 20 and duration 50, sends happen at 50, 30 and 10 remaining, and the
            // run at -10 ends the task, so the duration is rounded up to whole intervals.
            if (!player.isOnline() || remainingTicks <= 0) {
                cancel();
                activeTitles.remove(player.getUniqueId());
                return;
            }

            String title = titleProvider.apply(player);
            // A null subtitle provider gives an empty subtitle. The title provider has no such
            // check.
            String subtitle = subtitleProvider != null ? subtitleProvider.apply(player) : "";

            // Stay equals the interval so each title lasts until the next send replaces it, with
            // 5-tick fades.
            player.sendTitle(
                MrLibColors.colorize(title, player),
                MrLibColors.colorize(subtitle, player),
                5, (int) intervalTicks, 5
            );

            if (onTick != null) {
                onTick.run();
            }

            remainingTicks -= intervalTicks;
        }

        public void cancel() {
            if (task != null) {
                task.cancel();
            }
        }
    }

    /**
     * One step of a chain, with all timings in ticks. The fields are package-private and read
     * directly by showNextSequence.
     */
    public static class TitleSequence {
        String title;
        String subtitle;
        int fadeIn;
        int stay;
        int fadeOut;

        public TitleSequence(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
            this.title = title;
            this.subtitle = subtitle;
            this.fadeIn = fadeIn;
            this.stay = stay;
            this.fadeOut = fadeOut;
        }

        public static TitleSequence of(String title, String subtitle) {
            return new TitleSequence(title, subtitle, 10, 70, 20);
        }
    }
}
