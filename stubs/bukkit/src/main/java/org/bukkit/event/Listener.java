// Stand-in for the Bukkit/Spigot API (org.bukkit.event.Listener), written for NoProxy.
package org.bukkit.event;

/** Marks a class whose {@link EventHandler} methods receive events. */
public interface Listener {
}
