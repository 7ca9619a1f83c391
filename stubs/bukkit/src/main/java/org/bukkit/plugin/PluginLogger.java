// Stand-in for the Bukkit/Spigot API (org.bukkit.plugin.PluginLogger), written for NoProxy.
package org.bukkit.plugin;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** A plugin's java.util.logging logger: puts "[PluginName] " before each message, logs through the server's. */
public class PluginLogger extends Logger {

    private final String pluginName;

    public PluginLogger(Plugin context) {
        super(context.getClass().getCanonicalName(), null);
        pluginName = "[" + context.getName() + "] ";
        if (context.getServer() != null) {
            setParent(context.getServer().getLogger());
        }
        setLevel(Level.ALL);
    }

    @Override
    public void log(LogRecord logRecord) {
        logRecord.setMessage(pluginName + logRecord.getMessage());
        super.log(logRecord);
    }
}
