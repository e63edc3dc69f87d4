// Stand-in of the Minecraft server (CraftBukkit), written for this project: the scheduler, running tasks on server ticks.
package org.bukkit.craftbukkit.v1_20_R3;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

// Every task, sync or async, comes due on a tick: tick() runs due sync tasks on the ticking thread in
// order (due tick, then scheduling order), and hands due async tasks to one background thread. Like a
// server at full speed, it runs 20 ticks a second at most, so timers in milliseconds see the ticks' time.
public final class CraftScheduler implements BukkitScheduler {
    private static final long TICK_NANOS = 50_000_000L;
    private final PriorityQueue<CraftTask> queue = new PriorityQueue<>(
            Comparator.comparingLong((CraftTask task) -> task.nextRun).thenComparingInt(task -> task.id));
    /**
     * A single background thread, so async tasks run one after another and a slow one holds back
     * the rest; CraftBukkit runs them on a pool of threads.
     */
    private final ExecutorService async = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Scheduler async");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;
    private long lastTickStart = System.nanoTime() - TICK_NANOS;
    private int nextId = 1;

    public synchronized long getCurrentTick() {
        return currentTick;
    }

    // Advances n ticks; a task scheduled while a tick runs comes due on a later tick.
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            long wait = lastTickStart + TICK_NANOS - System.nanoTime();
            if (wait > 0) {
                try {
                    TimeUnit.NANOSECONDS.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            lastTickStart = System.nanoTime();
            long now;
            synchronized (this) {
                now = ++currentTick;
            }
            CraftTask task;
            while ((task = nextDue(now)) != null) {
                if (task.async) {
                    async.execute(task::run);
                } else {
                    task.run();
                }
            }
        }
    }

    private synchronized CraftTask nextDue(long now) {
        CraftTask task = queue.peek();
        if (task == null || task.nextRun > now) {
            return null;
        }
        queue.poll();
        if (task.period > 0) {
            task.nextRun += task.period;
            queue.add(task);
        }
        return task;
    }

    private synchronized CraftTask schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean async) {
        CraftTask task = new CraftTask(nextId++, plugin, runnable, async, period <= 0 ? 0 : period);
        task.nextRun = currentTick + Math.max(1, delay);
        queue.add(task);
        return task;
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0, false).id;
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
        return scheduleSyncDelayedTask(plugin, task, 0);
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period), false).id;
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        for (CraftTask task : new ArrayList<>(queue)) {
            if (task.id == taskId) {
                task.cancel();
            }
        }
    }

    // Cancels every task of the plugin (the plugin manager calls it when disabling a plugin).
    public synchronized void cancelTasks(Plugin plugin) {
        for (CraftTask task : new ArrayList<>(queue)) {
            if (task.plugin == plugin) {
                task.cancel();
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0, false);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0, false);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period becomes 1, so the task repeats every tick. CraftBukkit treats a
        // negative period as a task that runs only once.
        return schedule(plugin, task, delay, Math.max(1, period), false);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period), true);
    }

    // Waits for the async tasks already handed on, then stops the background thread.
    public void shutdown() {
        synchronized (this) {
            queue.clear();
        }
        async.shutdown();
        try {
            async.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private final class CraftTask implements BukkitTask {
        private final int id;
        private final Plugin plugin;
        private final Runnable runnable;
        private final boolean async;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;

        private CraftTask(int id, Plugin plugin, Runnable runnable, boolean async, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.async = async;
            this.period = period;
        }

        private void run() {
            if (cancelled) {
                return;
            }
            try {
                runnable.run();
            } catch (Throwable t) {
                Bukkit.getServer().getLogger().log(Level.WARNING, "Task #" + id + " for " + plugin + " generated an exception", t);
            }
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
            synchronized (CraftScheduler.this) {
                cancelled = true;
                queue.remove(this);
            }
        }
    }
}
