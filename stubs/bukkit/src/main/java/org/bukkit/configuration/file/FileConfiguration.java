// Stand-in for the Bukkit/Spigot API (org.bukkit.configuration.file.FileConfiguration), written for NoProxy.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A configuration kept as nested maps, read with dotted paths ("a.b"). A value missing here is taken
 * from the defaults (see {@link #setDefaults}), as the real one does.
 */
public abstract class FileConfiguration {

    private final Map<String, Object> root = new LinkedHashMap<>();
    private FileConfiguration defaults;

    /** Serializes this configuration (not its defaults). */
    public abstract String saveToString();

    /** Replaces the contents with the parsed text; throws IllegalArgumentException for bad input. */
    public abstract void loadFromString(String contents);

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }

    public void load(File file) throws IOException {
        loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    public FileConfiguration getDefaults() {
        return defaults;
    }

    /** The top-level map (values are nested maps, lists, strings, numbers, booleans). */
    protected Map<String, Object> getRoot() {
        return root;
    }

    protected void clear() {
        root.clear();
    }

    public Object get(String path) {
        return get(path, getDefault(path));
    }

    public Object get(String path, Object def) {
        Object current = root;
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map)) {
                return def;
            }
            current = ((Map<?, ?>) current).get(part);
        }
        return current == null ? def : current;
    }

    protected Object getDefault(String path) {
        return defaults == null ? null : defaults.get(path);
    }

    /** Sets the value at the path, creating parent sections; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = section.get(parts[i]);
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                section.put(parts[i], child);
            }
            section = (Map<String, Object>) child;
        }
        String last = parts[parts.length - 1];
        if (value == null) {
            section.remove(last);
        } else {
            section.put(last, value instanceof Map ? toSection((Map<?, ?>) value) : value);
        }
    }

    /** Copies a map with any keys into one with string keys, nested maps too. */
    protected static Map<String, Object> toSection(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            Object v = e.getValue();
            result.put(String.valueOf(e.getKey()), v instanceof Map ? toSection((Map<?, ?>) v) : v);
        }
        return result;
    }

    /** True if the path has a value here or in the defaults. */
    public boolean contains(String path) {
        return get(path) != null;
    }

    /** True if the path has a value here (defaults not counted). */
    public boolean isSet(String path) {
        return get(path, null) != null;
    }

    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    public String getString(String path, String def) {
        Object val = get(path, def);
        return val != null ? val.toString() : def;
    }

    public int getInt(String path) {
        Object def = getDefault(path);
        return getInt(path, def instanceof Number ? ((Number) def).intValue() : 0);
    }

    public int getInt(String path, int def) {
        Object val = get(path, def);
        return val instanceof Number ? ((Number) val).intValue() : def;
    }

    public long getLong(String path) {
        Object def = getDefault(path);
        return getLong(path, def instanceof Number ? ((Number) def).longValue() : 0L);
    }

    public long getLong(String path, long def) {
        Object val = get(path, def);
        return val instanceof Number ? ((Number) val).longValue() : def;
    }

    public double getDouble(String path) {
        Object def = getDefault(path);
        return getDouble(path, def instanceof Number ? ((Number) def).doubleValue() : 0.0);
    }

    public double getDouble(String path, double def) {
        Object val = get(path, def);
        return val instanceof Number ? ((Number) val).doubleValue() : def;
    }

    public boolean getBoolean(String path) {
        Object def = getDefault(path);
        return getBoolean(path, def instanceof Boolean ? (Boolean) def : false);
    }

    public boolean getBoolean(String path, boolean def) {
        Object val = get(path, def);
        return val instanceof Boolean ? (Boolean) val : def;
    }

    public List<?> getList(String path) {
        Object def = getDefault(path);
        return getList(path, def instanceof List ? (List<?>) def : null);
    }

    public List<?> getList(String path, List<?> def) {
        Object val = get(path, def);
        return val instanceof List ? (List<?>) val : def;
    }

    /** The list's strings, numbers, booleans and characters as strings; an empty list if there is none. */
    public List<String> getStringList(String path) {
        List<?> list = getList(path);
        List<String> result = new ArrayList<>();
        if (list != null) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    result.add(String.valueOf(o));
                }
            }
        }
        return result;
    }
}
