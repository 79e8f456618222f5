// Stand-in of the server's scheduler: 20 ticks a second, but time moves only when tick() runs (the console's "wait").
package standin;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler, GlobalRegionScheduler, RegionScheduler, AsyncScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in async task");
        t.setDaemon(true);
        return t;
    });
    private long currentTick;
    private int nextId = 1;

    public final class Task implements BukkitTask, ScheduledTask {
        private final int id;
        private final Plugin plugin;
        private final boolean sync;
        private final long period;
        private final Consumer<? super Task> body;
        private long nextRun;
        private volatile boolean cancelled;

        private Task(int id, Plugin plugin, boolean sync, long nextRun, long period, Consumer<? super Task> body) {
            this.id = id;
            this.plugin = plugin;
            this.sync = sync;
            this.nextRun = nextRun;
            this.period = period;
            this.body = body;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        private void runNow() {
            try {
                body.accept(this);
            } catch (Throwable t) {
                plugin.getLogger().log(Level.WARNING, "Task #" + id + " for " + plugin.getDescription().getFullName() + " generated an exception", t);
            }
        }
    }

    /** The first run is delay ticks ahead (at least the next tick); a period above 0 repeats it. */
    private synchronized Task add(Plugin plugin, boolean sync, long delay, long period, Consumer<? super Task> body) {
        // A null or disabled plug-in gives IllegalStateException here; Bukkit's scheduler throws
        // IllegalArgumentException for null and IllegalPluginAccessException for disabled.
        if (plugin == null || !plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled: " + plugin);
        Task task = new Task(nextId++, plugin, sync, currentTick + Math.max(1, delay), period, body);
        tasks.add(task);
        return task;
    }

    /** Runs one tick: the due sync tasks on this thread, then each due async one on a worker, waiting up to 10 s for it. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Iterator<Task> it = tasks.iterator(); it.hasNext(); ) {
                Task task = it.next();
                if (task.cancelled) {
                    it.remove();
                } else if (task.nextRun <= currentTick) {
                    due.add(task);
                    if (task.period > 0) task.nextRun += task.period; else it.remove();
                }
            }
        }
        for (Task task : due) {
            if (task.sync && !task.cancelled) task.runNow();
        }
        for (Task task : due) {
            if (task.sync || task.cancelled) continue;
            try {
                // Each async task runs alone and the tick waits up to 10 s for it before the next
                // one starts; in Bukkit async tasks run side by side and the main thread does not
                // wait.
                workers.submit(task::runNow).get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                Bukkit.getLogger().warning("Async task #" + task.id + " is still running after 10 s; the tick goes on");
            }
        }
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        for (Task task : tasks) if (task.id == taskId) task.cancel();
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        for (Task task : tasks) if (task.plugin == plugin) task.cancel();
    }

    private static Consumer<Task> of(Runnable runnable) {
        return task -> runnable.run();
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return add(plugin, true, 0, 0, of(task));
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(plugin, true, delay, 0, of(task));
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, true, delay, period == 0 ? 1 : period, of(task));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return add(plugin, false, 0, 0, of(task));
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return add(plugin, false, delay, 0, of(task));
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, false, delay, period == 0 ? 1 : period, of(task));
    }

    @Override
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
        return add(plugin, true, 0, 0, task);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
        return add(plugin, true, delayTicks, 0, task);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        return add(plugin, true, initialDelayTicks, periodTicks, task);
    }

    @Override
    public ScheduledTask run(Plugin plugin, Location location, Consumer<ScheduledTask> task) {
        return run(plugin, task);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Location location, Consumer<ScheduledTask> task, long delayTicks) {
        return runDelayed(plugin, task, delayTicks);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Location location, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        return runAtFixedRate(plugin, task, initialDelayTicks, periodTicks);
    }

    @Override
    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        // Paper's runNow starts the task at once on another thread; here it waits for the next
        // tick().
        return add(plugin, false, 0, 0, task);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) {
        // Wall-clock delays become whole ticks of 50 ms, rounded down, so they pass only as tick()
        // runs, not in real time as in Paper; 120 ms gives 2 ticks.
        return add(plugin, false, unit.toMillis(delay) / 50, 0, task);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period, TimeUnit unit) {
        return add(plugin, false, unit.toMillis(initialDelay) / 50, Math.max(1, unit.toMillis(period) / 50), task);
    }
}
