// Stand-in for the Bukkit/Spigot API (org.bukkit.plugin.Plugin), written for NoProxy.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;
import org.bukkit.configuration.file.FileConfiguration;

/** A plugin, as the server sees it. */
public interface Plugin extends CommandExecutor {

    /**
     * Bukkit's Plugin extends TabExecutor, but this stub extends only CommandExecutor, so
     * onTabComplete is not required.
     */
    File getDataFolder();

    PluginDescriptionFile getDescription();

    FileConfiguration getConfig();

    InputStream getResource(String filename);

    void saveConfig();

    void saveDefaultConfig();

    void saveResource(String resourcePath, boolean replace);

    void reloadConfig();

    PluginLoader getPluginLoader();

    Server getServer();

    boolean isEnabled();

    void onDisable();

    void onLoad();

    void onEnable();

    Logger getLogger();

    String getName();
}
