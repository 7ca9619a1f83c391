// Stand-in for the Bukkit/Spigot API (org.bukkit.configuration.file.YamlConfiguration), written for NoProxy.
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A {@link FileConfiguration} read from and written to YAML with snakeyaml. */
public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        // Dumps only the values, with no header or comments, both of which Bukkit's saveToString
        // also writes.
        if (getRoot().isEmpty()) {
            return "";
        }
        DumperOptions options = new DumperOptions();
        options.setIndent(2);
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setAllowUnicode(true);
        return new Yaml(options).dump(getRoot());
    }

    @Override
    public void loadFromString(String contents) {
        Object loaded;
        try {
            loaded = new Yaml().load(contents);
        } catch (RuntimeException e) {
            // Bad YAML and a top level that is not a map give IllegalArgumentException in this
            // stub, where Bukkit throws the checked InvalidConfigurationException.
            throw new IllegalArgumentException("Invalid YAML: " + e.getMessage(), e);
        }
        if (loaded != null && !(loaded instanceof Map)) {
            throw new IllegalArgumentException("Top level is not a Map.");
        }
        clear();
        if (loaded != null) {
            getRoot().putAll(toSection((Map<?, ?>) loaded));
        }
    }

    /** Loads the file; a missing file gives an empty configuration, a bad one is logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (!file.exists()) {
                throw new FileNotFoundException(file.getPath());
            }
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // an empty configuration, as the real one gives
        } catch (IOException | IllegalArgumentException e) {
            log("Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        StringBuilder text = new StringBuilder();
        try (BufferedReader in = new BufferedReader(reader)) {
            String line;
            while ((line = in.readLine()) != null) {
                text.append(line).append('\n');
            }
            config.loadFromString(text.toString());
        } catch (IOException | IllegalArgumentException e) {
            log("Cannot load configuration from stream", e);
        }
        return config;
    }

    private static void log(String message, Exception e) {
        if (Bukkit.getServer() != null) {
            Bukkit.getLogger().log(Level.SEVERE, message, e);
        } else {
            e.printStackTrace();
        }
    }
}
