// Stand-in server for the Bukkit/Spigot API, written for NoProxy: the scheduler (main-thread ticks and a thread pool).
package me.noproxy.stubs.bukkit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Sync tasks run on the server thread when {@link #heartbeat()} reaches their tick; async ones run on a
 * cached thread pool ("Craft Scheduler Thread - n"), at once or, with a delay or period, when their tick comes.
 */
final class StandInScheduler implements BukkitScheduler {

    private final AtomicInteger ids = new AtomicInteger();
    private final AtomicInteger threads = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final PriorityQueue<Task> timed = new PriorityQueue<>(
            Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Craft Scheduler Thread - " + threads.incrementAndGet());
        t.setDaemon(true);
        return t;
    });
    private volatile long currentTick;

    /** One tick of the server thread: runs the sync tasks that are due and hands due async ones to the pool. */
    void heartbeat() {
        long tick = ++currentTick;
        List<Task> due = new ArrayList<>();
        synchronized (timed) {
            while (!timed.isEmpty() && timed.peek().nextRun <= tick) {
                due.add(timed.poll());
            }
        }
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            if (task.period > 0) {
                task.nextRun = tick + task.period;
                synchronized (timed) {
                    timed.add(task);
                }
            }
            if (task.sync) {
                task.run();
            } else {
                pool.execute(task);
            }
        }
    }

    void shutdown() {
        for (Integer id : new ArrayList<>(tasks.keySet())) {
            cancelTask(id);
        }
        pool.shutdown();
        try {
            if (!pool.awaitTermination(5, TimeUnit.SECONDS)) {
                pool.shutdownNow();
            }
        } catch (InterruptedException e) {
            pool.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    private Task schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (plugin == null || runnable == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        }
        if (period == 0L) {
            period = 1L;
        } else if (period < -1L) {
            period = -1L;
        }
        Task task = new Task(ids.incrementAndGet(), plugin, runnable, sync, period);
        tasks.put(task.id, task);
        // Async tasks with no delay and no period go to the pool at once here, while CraftBukkit's
        // scheduler holds them until its next heartbeat.
        if (!sync && delay <= 0 && period == -1L) {
            pool.execute(task);
        } else {
            task.nextRun = currentTick + Math.max(1L, delay);
            synchronized (timed) {
                timed.add(task);
            }
        }
        return task;
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period).id;
    }

    @Override
    public void cancelTask(int taskId) {
        Task task = tasks.remove(taskId);
        if (task != null) {
            task.cancelled = true;
            synchronized (timed) {
                timed.remove(task);
            }
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task task : new ArrayList<>(tasks.values())) {
            if (task.plugin == plugin) {
                cancelTask(task.id);
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0L, -1L);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0L, -1L);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1L);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, period);
    }

    private final class Task implements BukkitTask, Runnable {
        final int id;
        final Plugin plugin;
        final Runnable runnable;
        final boolean sync;
        final long period;
        volatile long nextRun;
        volatile boolean cancelled;

        Task(int id, Plugin plugin, Runnable runnable, boolean sync, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } catch (Throwable t) {
                String name = plugin.getDescription().getFullName();
                plugin.getLogger().log(Level.WARNING, sync
                        ? String.format("Task #%s for %s generated an exception", id, name)
                        : String.format("Plugin %s generated an exception while executing task %s", name, id), t);
            } finally {
                if (period <= 0) {
                    tasks.remove(id, this);
                }
            }
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return plugin;
        }

        @Override
        public boolean isSync() {
            return sync;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }
    }
}
