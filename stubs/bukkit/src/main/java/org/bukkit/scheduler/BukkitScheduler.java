// Stand-in for the Bukkit/Spigot API (org.bukkit.scheduler.BukkitScheduler), written for NoProxy.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Runs tasks on the main server thread (sync, 20 ticks a second) or on a thread pool (async).
 * Delays and periods are in ticks; a delay of 0 means the next tick. Plugins must be enabled.
 */
public interface BukkitScheduler {

    /** @return the task id, to pass to {@link #cancelTask(int)} */
    int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);

    void cancelTask(int taskId);

    void cancelTasks(Plugin plugin);

    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);
}
