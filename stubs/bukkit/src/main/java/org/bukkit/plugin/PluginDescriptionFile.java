// Stand-in for the Bukkit/Spigot API (org.bukkit.plugin.PluginDescriptionFile), written for NoProxy.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** The contents of a plugin's plugin.yml (name, main, version, description, commands). */
public final class PluginDescriptionFile {

    private final String name;
    private final String main;
    private final String version;
    private final String description;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    public PluginDescriptionFile(InputStream stream) {
        this(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(Reader reader) {
        // This stub reads only name, main, version, description and commands and throws
        // IllegalArgumentException, while Bukkit's constructor throws InvalidDescriptionException
        // and also reads fields such as authors, depend, softdepend and api-version.
        Object loaded = new Yaml().load(reader);
        if (!(loaded instanceof Map)) {
            throw new IllegalArgumentException("plugin.yml is not a map");
        }
        Map<?, ?> map = (Map<?, ?>) loaded;
        name = required(map, "name").replace(' ', '_');
        if (!name.matches("^[A-Za-z0-9 _.-]+$")) {
            throw new IllegalArgumentException("name '" + name + "' contains invalid characters.");
        }
        main = required(map, "main");
        if (main.startsWith("org.bukkit.")) {
            throw new IllegalArgumentException("main may not be within the org.bukkit namespace");
        }
        version = required(map, "version");
        description = map.get("description") == null ? null : map.get("description").toString();
        if (map.get("commands") instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) map.get("commands")).entrySet()) {
                Map<String, Object> values = new LinkedHashMap<>();
                if (e.getValue() instanceof Map) {
                    for (Map.Entry<?, ?> v : ((Map<?, ?>) e.getValue()).entrySet()) {
                        values.put(v.getKey().toString(), v.getValue());
                    }
                }
                commands.put(e.getKey().toString(), values);
            }
        }
    }

    private static String required(Map<?, ?> map, String key) {
        Object value = map.get(key);
        if (value == null) {
            throw new IllegalArgumentException(key + " is not defined in plugin.yml");
        }
        return value.toString();
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public String getDescription() {
        return description;
    }

    /** Command name to its plugin.yml values (description, usage, aliases, permission, permission-message). */
    public Map<String, Map<String, Object>> getCommands() {
        return Collections.unmodifiableMap(commands);
    }

    /** "name vversion", as used in the server's messages. */
    public String getFullName() {
        return name + " v" + version;
    }
}
