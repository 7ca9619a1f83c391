// Stand-in for the Bukkit/Spigot API (org.bukkit.plugin.PluginManager), written for NoProxy.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

/** Knows the loaded plugins and passes events to their listeners. */
public interface PluginManager {

    Plugin getPlugin(String name);

    Plugin[] getPlugins();

    boolean isPluginEnabled(String name);

    boolean isPluginEnabled(Plugin plugin);

    /** Calls the registered @EventHandler methods for the event, by priority, LOWEST first. */
    void callEvent(Event event) throws IllegalStateException;

    /** Registers every @EventHandler method of the listener; the plugin must be enabled. */
    void registerEvents(Listener listener, Plugin plugin);

    void enablePlugin(Plugin plugin);

    /** Disables the plugin, cancels its tasks and unregisters its listeners. */
    void disablePlugin(Plugin plugin);

    void disablePlugins();
}
