// Stand-in for the Bukkit/Spigot API (org.bukkit.plugin.IllegalPluginAccessException), written for NoProxy.
package org.bukkit.plugin;

/** Thrown when a disabled plugin tries to register a task or a listener. */
public class IllegalPluginAccessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IllegalPluginAccessException(String msg) {
        super(msg);
    }
}
