// Stand-in for the Bukkit/Spigot API (org.bukkit.plugin.PluginLoader), written for NoProxy.
package org.bukkit.plugin;

/** Enables and disables plugins. */
public interface PluginLoader {

    /** Calls onEnable if the plugin is not enabled; errors are logged (the plugin stays marked enabled, as in Spigot). */
    void enablePlugin(Plugin plugin);

    /** Calls onDisable if the plugin is enabled and marks it disabled; errors in onDisable are logged. */
    void disablePlugin(Plugin plugin);
}
