// Stand-in for the Bukkit/Spigot API (org.bukkit.plugin.java.JavaPlugin), written for NoProxy.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.PluginLogger;

/**
 * Base class of a plugin's main class. The {@link JavaPluginLoader} gives it its description, data folder and
 * server while it is being constructed, so these work in field initializers; getServer() falls back to
 * Bukkit.getServer() for a plugin made another way.
 */
public abstract class JavaPlugin implements Plugin {

    private boolean isEnabled = false;
    private PluginLoader loader;
    private Server server;
    private File file;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private FileConfiguration newConfig;
    private File configFile;
    private Logger logger;

    public JavaPlugin() {
        // Without a pending loader this stub leaves every field null and still builds the plugin,
        // while Bukkit's constructor throws IllegalStateException unless the class was loaded by
        // its PluginClassLoader.
        Object[] pending = JavaPluginLoader.PENDING.get();
        if (pending != null) {
            init((PluginLoader) pending[0], (Server) pending[1], (PluginDescriptionFile) pending[2],
                    (File) pending[3], (File) pending[4], (ClassLoader) pending[5]);
        }
    }

    final void init(PluginLoader loader, Server server, PluginDescriptionFile description, File dataFolder,
            File file, ClassLoader classLoader) {
        this.loader = loader;
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
        this.classLoader = classLoader;
        this.configFile = new File(dataFolder, "config.yml");
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final PluginLoader getPluginLoader() {
        return loader;
    }

    @Override
    public final Server getServer() {
        return server != null ? server : Bukkit.getServer();
    }

    @Override
    public final boolean isEnabled() {
        return isEnabled;
    }

    /** The plugin's jar, or null for a plugin loaded from a class path. */
    protected File getFile() {
        return file;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public FileConfiguration getConfig() {
        if (newConfig == null) {
            reloadConfig();
        }
        return newConfig;
    }

    /** Reads dataFolder/config.yml, with the config.yml inside the plugin as its defaults. */
    @Override
    public void reloadConfig() {
        newConfig = YamlConfiguration.loadConfiguration(configFile);
        InputStream defConfigStream = getResource("config.yml");
        if (defConfigStream != null) {
            newConfig.setDefaults(YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defConfigStream, StandardCharsets.UTF_8)));
        }
    }

    @Override
    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException ex) {
            getLogger().log(Level.SEVERE, "Could not save config to " + configFile, ex);
        }
    }

    /** Copies config.yml from inside the plugin to the data folder unless it is there already. */
    @Override
    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            saveResource("config.yml", false);
        }
    }

    @Override
    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) {
            throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        }
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in "
                    + (file != null ? file : getName()));
        }
        File outFile = new File(dataFolder, resourcePath);
        try (InputStream input = in) {
            if (!outFile.exists() || replace) {
                outFile.getAbsoluteFile().getParentFile().mkdirs();
                Files.copy(input, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                getLogger().log(Level.WARNING, "Could not save " + outFile.getName() + " to " + outFile + " because "
                        + outFile.getName() + " already exists.");
            }
        } catch (IOException ex) {
            getLogger().log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, ex);
        }
    }

    /** A file from inside the plugin (its class loader), or null. */
    @Override
    public InputStream getResource(String filename) {
        try {
            URL url = getClassLoader().getResource(filename);
            if (url == null) {
                return null;
            }
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException ex) {
            return null;
        }
    }

    protected final ClassLoader getClassLoader() {
        // Falls back to the class's own loader in this stub, while Bukkit returns only the loader
        // the plugin was given.
        return classLoader != null ? classLoader : getClass().getClassLoader();
    }

    /** Calls onEnable or onDisable when the state changes. */
    protected final void setEnabled(boolean enabled) {
        if (isEnabled != enabled) {
            isEnabled = enabled;
            if (isEnabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    /** The command of this plugin with that name or alias (declared in plugin.yml), or null. */
    public PluginCommand getCommand(String name) {
        String alias = name.toLowerCase(Locale.ENGLISH);
        PluginCommand command = getServer().getPluginCommand(alias);
        if (command == null || command.getPlugin() != this) {
            command = getServer().getPluginCommand(getName().toLowerCase(Locale.ENGLISH) + ":" + alias);
        }
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public Logger getLogger() {
        if (logger == null) {
            logger = new PluginLogger(this);
        }
        return logger;
    }

    @Override
    public final String getName() {
        // With no description this stub gives the simple class name here and the full class name
        // in toString, while Bukkit reads the description in both.
        return description != null ? description.getName() : getClass().getSimpleName();
    }

    @Override
    public String toString() {
        return description != null ? description.getFullName() : getClass().getName();
    }

    /** The loaded plugin whose main class is clazz (or a subclass of it). */
    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        // This stub returns the first plugin on the server that is an instance of clazz, while
        // Bukkit takes the plugin owning clazz's PluginClassLoader and throws
        // IllegalStateException when that plugin is not yet constructed.
        Server server = Bukkit.getServer();
        if (server != null) {
            for (Plugin plugin : server.getPluginManager().getPlugins()) {
                if (clazz.isInstance(plugin)) {
                    return clazz.cast(plugin);
                }
            }
        }
        throw new IllegalArgumentException(clazz + " is not the main class of a loaded plugin");
    }
}
