/*
 * Schedules tasks on either Folia or a plain Bukkit server, chosen once by checking for a
 * Folia-only class. Each method sends the work to Folia's global, async, region or entity
 * scheduler, or else to the Bukkit scheduler. The result is wrapped in MrLibTask so callers cancel
 * and query tasks the same way on both. On Bukkit, the region and entity variants run on the main
 * thread and ignore their location, entity and retired arguments.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.scheduler;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class MrLibScheduler {

    /**
     * Worked out once when the class loads; every scheduling call branches on it.
     */
    private static final boolean IS_FOLIA = isFolia();

    private static boolean isFolia() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public interface MrLibTask {
        /**
         * Cancels the task through whichever scheduler created it.
         */
        void cancel();
        boolean isCancelled();
        int getTaskId();
    }

    private static class BukkitMrLibTask implements MrLibTask {
        private final BukkitTask task;

        public BukkitMrLibTask(BukkitTask task) {
            this.task = task;
        }

        @Override
        public void cancel() {
            task.cancel();
        }

        @Override
        public boolean isCancelled() {
            return task.isCancelled();
        }

        @Override
        public int getTaskId() {
            return task.getTaskId();
        }
    }

    private static class FoliaMrLibTask implements MrLibTask {
        private final ScheduledTask task;

        public FoliaMrLibTask(ScheduledTask task) {
            this.task = task;
        }

        @Override
        public void cancel() {
            // An entity scheduler gives no task for an entity that is already removed.
            if (task != null) task.cancel();
        }

        @Override
        public boolean isCancelled() {
            return task == null || task.isCancelled();
        }

        @Override
        public int getTaskId() {
            return -1; // Folia ne používa task ID
        }
    }

    public static MrLibTask runTask(Plugin plugin, Runnable runnable) {
        if (IS_FOLIA) {
            // Folia's schedulers pass the ScheduledTask to a Consumer, so the Runnable is wrapped
            // in a lambda that drops it.
            return new FoliaMrLibTask(Bukkit.getGlobalRegionScheduler().run(plugin, task -> runnable.run()));
        } else {
            return new BukkitMrLibTask(Bukkit.getScheduler().runTask(plugin, runnable));
        }
    }

    public static MrLibTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        if (IS_FOLIA) {
            return new FoliaMrLibTask(Bukkit.getAsyncScheduler().runNow(plugin, task -> runnable.run()));
        } else {
            return new BukkitMrLibTask(Bukkit.getScheduler().runTaskAsynchronously(plugin, runnable));
        }
    }

    /**
     * Delay is in ticks on both servers. Folia takes a delay of at least 1, so 0 or negative
     * delays become 1 tick there, as for the timers.
     */
    public static MrLibTask runTaskLater(Plugin plugin, Runnable runnable, long delayTicks) {
        if (IS_FOLIA) {
            return new FoliaMrLibTask(Bukkit.getGlobalRegionScheduler().runDelayed(plugin, task -> runnable.run(), delayTicks < 1 ? 1 : delayTicks));
        } else {
            return new BukkitMrLibTask(Bukkit.getScheduler().runTaskLater(plugin, runnable, delayTicks));
        }
    }

    public static MrLibTask runTaskLaterAsynchronously(Plugin plugin, Runnable runnable, long delayTicks) {
        if (IS_FOLIA) {
            // The Folia async scheduler takes wall-clock time, so ticks become milliseconds at 50
            // ms per tick (20 ticks per second). For example, 40 ticks becomes 2000 ms.
            return new FoliaMrLibTask(Bukkit.getAsyncScheduler().runDelayed(plugin, task -> runnable.run(), delayTicks * 50L, TimeUnit.MILLISECONDS));
        } else {
            return new BukkitMrLibTask(Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, runnable, delayTicks));
        }
    }

    public static MrLibTask runTaskTimer(Plugin plugin, Runnable runnable, long delayTicks, long periodTicks) {
        if (IS_FOLIA) {
            // Only the start delay is raised to at least 1; periodTicks goes through unchanged.
            return new FoliaMrLibTask(Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, task -> runnable.run(), delayTicks < 1 ? 1 : delayTicks, periodTicks));
        } else {
            return new BukkitMrLibTask(Bukkit.getScheduler().runTaskTimer(plugin, runnable, delayTicks, periodTicks));
        }
    }

    public static MrLibTask runTaskTimerAsynchronously(Plugin plugin, Runnable runnable, long delayTicks, long periodTicks) {
        if (IS_FOLIA) {
            // Both delay and period are converted at 50 ms per tick. For example, a 20-tick period
            // repeats every 1000 ms.
            return new FoliaMrLibTask(Bukkit.getAsyncScheduler().runAtFixedRate(plugin, task -> runnable.run(), delayTicks * 50L, periodTicks * 50L, TimeUnit.MILLISECONDS));
        } else {
            return new BukkitMrLibTask(Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, runnable, delayTicks, periodTicks));
        }
    }

    public static MrLibTask runTaskForRegion(Plugin plugin, Location location, Runnable runnable) {
        if (IS_FOLIA) {
            // On Folia, the task runs on the region that owns the location.
            return new FoliaMrLibTask(Bukkit.getRegionScheduler().run(plugin, location, task -> runnable.run()));
        } else {
            return new BukkitMrLibTask(Bukkit.getScheduler().runTask(plugin, runnable));
        }
    }

    public static MrLibTask runTaskLaterForRegion(Plugin plugin, Location location, Runnable runnable, long delayTicks) {
        if (IS_FOLIA) {
            return new FoliaMrLibTask(Bukkit.getRegionScheduler().runDelayed(plugin, location, task -> runnable.run(), delayTicks < 1 ? 1 : delayTicks));
        } else {
            return new BukkitMrLibTask(Bukkit.getScheduler().runTaskLater(plugin, runnable, delayTicks));
        }
    }

    public static MrLibTask runTaskTimerForRegion(Plugin plugin, Location location, Runnable runnable, long delayTicks, long periodTicks) {
        if (IS_FOLIA) {
            return new FoliaMrLibTask(Bukkit.getRegionScheduler().runAtFixedRate(plugin, location, task -> runnable.run(), delayTicks < 1 ? 1 : delayTicks, periodTicks));
        } else {
            return new BukkitMrLibTask(Bukkit.getScheduler().runTaskTimer(plugin, runnable, delayTicks, periodTicks));
        }
    }

    /**
     * On Folia, retired runs instead of runnable if the entity is removed before the task can run.
     */
    public static MrLibTask runTaskForEntity(Plugin plugin, Entity entity, Runnable runnable, Runnable retired) {
        if (IS_FOLIA) {
            return new FoliaMrLibTask(entity.getScheduler().run(plugin, task -> runnable.run(), retired));
        } else {
            return new BukkitMrLibTask(Bukkit.getScheduler().runTask(plugin, runnable));
        }
    }
}
