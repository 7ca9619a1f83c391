// Stand-in for the Bukkit/Spigot API (org.bukkit.scheduler.BukkitTask), written for NoProxy.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** A task handed to the {@link BukkitScheduler}. */
public interface BukkitTask {

    int getTaskId();

    Plugin getOwner();

    boolean isSync();

    boolean isCancelled();

    void cancel();
}
