// Stand-in for the Bukkit/Spigot API (org.bukkit.plugin.java.JavaPluginLoader), written for NoProxy.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;

/** Makes plugins from their main class and turns them on and off, logging their errors as a server does. */
public final class JavaPluginLoader implements PluginLoader {

    static final ThreadLocal<Object[]> PENDING = new ThreadLocal<>();

    private final Server server;

    public JavaPluginLoader(Server server) {
        this.server = server;
    }

    /**
     * Stand-in addition: constructs the description's main class from classLoader.
     * @param file the plugin's jar, or null
     */
    public JavaPlugin loadPlugin(ClassLoader classLoader, PluginDescriptionFile description, File dataFolder, File file)
            throws ReflectiveOperationException {
        Class<?> main = Class.forName(description.getMain(), true, classLoader);
        if (!JavaPlugin.class.isAssignableFrom(main)) {
            throw new IllegalArgumentException("main class `" + description.getMain() + "' does not extend JavaPlugin");
        }
        PENDING.set(new Object[] {this, server, description, dataFolder, file, classLoader});
        try {
            return (JavaPlugin) main.getDeclaredConstructor().newInstance();
        } finally {
            PENDING.remove();
        }
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
            try {
                ((JavaPlugin) plugin).setEnabled(true);
            } catch (Throwable ex) {
                // as in Spigot, the plugin stays marked enabled
                server.getLogger().log(Level.SEVERE, "Error occurred while enabling "
                        + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            }
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
            try {
                ((JavaPlugin) plugin).setEnabled(false);
            } catch (Throwable ex) {
                server.getLogger().log(Level.SEVERE, "Error occurred while disabling "
                        + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            }
        }
    }
}
