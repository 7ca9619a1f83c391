// Stand-in for the Bukkit/Spigot API (org.bukkit.event.Cancellable), written for NoProxy.
package org.bukkit.event;

/** An event that listeners can cancel. */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
