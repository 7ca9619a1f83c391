// Stand-in for BungeeCord's TaskScheduler (net.md_5.bungee.api.scheduler), written for NoProxy: every task
// runs on a thread of a shared pool, waiting out its delay and then its period until cancelled.
package me.noproxy.stubs.bungee;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInScheduler implements TaskScheduler {
    private final StandInProxy proxy;
    private final AtomicInteger ids = new AtomicInteger();
    private final AtomicInteger threads = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "StandIn Scheduler #" + threads.incrementAndGet());
        t.setDaemon(true);
        return t;
    });
    /** Tasks that are due now or running (periodic tasks waiting for their next run are not counted). */
    private final Object idleLock = new Object();
    private int busy;

    StandInScheduler(StandInProxy proxy) {
        this.proxy = proxy;
    }

    private final class Task implements ScheduledTask, Runnable {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable task;
        final long delay;
        final long period;
        volatile boolean cancelled;

        Task(Plugin owner, Runnable task, long delay, long period) {
            this.owner = owner;
            this.task = task;
            this.delay = delay;
            this.period = period;
        }

        @Override public int getId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public Runnable getTask() { return task; }
        @Override public void cancel() { StandInScheduler.this.cancel(this); }

        /** Waits ms unless cancelled first; true when the wait ran out. */
        private synchronized boolean pause(long ms) throws InterruptedException {
            long end = System.currentTimeMillis() + ms;
            for (long left = ms; !cancelled && left > 0; left = end - System.currentTimeMillis()) {
                wait(left);
            }
            return !cancelled;
        }

        synchronized void wake() {
            notifyAll();
        }

        @Override
        public void run() {
            boolean counted = delay <= 0; // counted as busy when scheduled
            long wait = delay;
            try {
                while (true) {
                    if (!counted) {
                        if (!pause(wait)) {
                            break;
                        }
                        changeBusy(1);
                    }
                    counted = false;
                    try {
                        if (!cancelled) {
                            task.run();
                        }
                    } catch (Throwable t) {
                        proxy.getLogger().log(Level.WARNING, "Task " + id + " encountered an exception", t);
                    } finally {
                        changeBusy(-1);
                    }
                    if (period <= 0 || cancelled) {
                        break;
                    }
                    wait = period;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                if (counted) {
                    changeBusy(-1);
                }
                tasks.remove(id);
            }
        }
    }

    private void changeBusy(int delta) {
        synchronized (idleLock) {
            busy += delta;
            idleLock.notifyAll();
        }
    }

    /** Waits until no task is due or running, at most timeoutMs; true if idle. */
    public boolean awaitIdle(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (idleLock) {
            for (long left = timeoutMs; busy > 0 && left > 0; left = end - System.currentTimeMillis()) {
                idleLock.wait(left);
            }
            return busy == 0;
        }
    }

    @Override
    public void cancel(int id) {
        Task task = tasks.remove(id);
        if (task != null) {
            task.cancelled = true;
            task.wake();
        }
    }

    @Override
    public void cancel(ScheduledTask task) {
        if (task != null) {
            cancel(task.getId());
        }
    }

    @Override
    public int cancel(Plugin plugin) {
        int n = 0;
        for (Task task : tasks.values()) {
            if (task.owner == plugin) {
                cancel(task.id);
                n++;
            }
        }
        return n;
    }

    @Override
    public ScheduledTask runAsync(Plugin owner, Runnable task) {
        return schedule(owner, task, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
        return schedule(owner, task, delay, 0, unit);
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
        if (owner == null || task == null) {
            throw new NullPointerException("owner and task must not be null");
        }
        Task t = new Task(owner, task, unit.toMillis(delay), unit.toMillis(period));
        tasks.put(t.id, t);
        if (t.delay <= 0) {
            changeBusy(1);
        }
        try {
            pool.execute(t);
        } catch (RuntimeException e) { // pool shut down
            tasks.remove(t.id);
            if (t.delay <= 0) {
                changeBusy(-1);
            }
            throw e;
        }
        return t;
    }

    @Override
    public Unsafe unsafe() {
        // The plugin argument is ignored and every plugin gets the one shared pool, while
        // BungeeCord returns each plugin's own executor service.
        return plugin -> pool;
    }

    /** Cancels every task and stops the pool. */
    void shutdown() {
        for (Integer id : tasks.keySet()) {
            cancel(id);
        }
        pool.shutdown();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
