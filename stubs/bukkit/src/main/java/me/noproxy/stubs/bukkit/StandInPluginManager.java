// Stand-in server for the Bukkit/Spigot API, written for NoProxy: plugins, event dispatch and plugin commands.
package me.noproxy.stubs.bukkit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/** Calls @EventHandler methods by priority and keeps the commands that plugins declare in plugin.yml. */
final class StandInPluginManager implements PluginManager {

    private final StandInServer server;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();

    StandInPluginManager(StandInServer server) {
        this.server = server;
    }

    void addPlugin(Plugin plugin) {
        if (getPlugin(plugin.getName()) != null) {
            throw new IllegalArgumentException("Ambiguous plugin name `" + plugin.getName() + "'");
        }
        plugins.add(plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equals(name.replace(' ', '_'))) {
                return plugin;
            }
        }
        return null;
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return isPluginEnabled(getPlugin(name));
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugins.contains(plugin) && plugin.isEnabled();
    }

    @Override
    public void callEvent(Event event) {
        if (event.isAsynchronous() && server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName()
                    + " cannot be triggered asynchronously from primary server thread.");
        } else if (!event.isAsynchronous() && !server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
        }
        List<Handler> matching = new ArrayList<>();
        for (Handler handler : handlers) {
            if (handler.eventClass.isInstance(event)) {
                matching.add(handler);
            }
        }
        matching.sort(Comparator.comparingInt(h -> h.priority.getSlot()));
        for (Handler handler : matching) {
            if (!handler.plugin.isEnabled()) {
                continue;
            }
            if (handler.ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + handler.plugin.getDescription().getFullName(), e.getCause());
            } catch (IllegalAccessException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + handler.plugin.getDescription().getFullName(), e);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                server.getLogger().severe(plugin.getDescription().getFullName()
                        + " attempted to register an invalid EventHandler method signature \""
                        + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            handlers.add(new Handler(listener, method, params[0], annotation.priority(),
                    annotation.ignoreCancelled(), plugin));
        }
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            // Commands from plugin.yml are registered inside enablePlugin here; on a real server
            // the server's own enable step registers them before it calls the plugin manager, so
            // the manager's enablePlugin alone adds none there.
            registerCommands(plugin);
            plugin.getPluginLoader().enablePlugin(plugin);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            try {
                plugin.getPluginLoader().disablePlugin(plugin);
            } catch (Throwable ex) {
                server.getLogger().log(Level.SEVERE, "Error occurred (in the plugin loader) while disabling "
                        + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            }
            // Besides cancelling tasks and dropping event handlers, a real server also unregisters
            // the plugin's services and its plugin messaging channels at this point.
            server.getScheduler().cancelTasks(plugin);
            handlers.removeIf(h -> h.plugin == plugin);
        }
    }

    @Override
    public void disablePlugins() {
        List<Plugin> reversed = new ArrayList<>(plugins);
        Collections.reverse(reversed);
        for (Plugin plugin : reversed) {
            disablePlugin(plugin);
        }
    }

    private void registerCommands(Plugin plugin) {
        String prefix = plugin.getName().toLowerCase(Locale.ENGLISH) + ":";
        for (Map.Entry<String, Map<String, Object>> e : plugin.getDescription().getCommands().entrySet()) {
            String name = e.getKey().toLowerCase(Locale.ENGLISH);
            if (name.contains(":") || commands.get(prefix + name) != null) {
                continue;
            }
            Map<String, Object> values = e.getValue();
            PluginCommand command = new PluginCommand(e.getKey(), plugin);
            if (values.get("description") != null) {
                command.setDescription(values.get("description").toString());
            }
            if (values.get("usage") != null) {
                command.setUsage(values.get("usage").toString());
            }
            List<String> aliases = new ArrayList<>();
            Object a = values.get("aliases");
            if (a instanceof List) {
                for (Object alias : (List<?>) a) {
                    aliases.add(String.valueOf(alias).toLowerCase(Locale.ENGLISH));
                }
            } else if (a != null) {
                aliases.add(a.toString().toLowerCase(Locale.ENGLISH));
            }
            command.setAliases(aliases);
            commands.put(prefix + name, command);
            commands.putIfAbsent(name, command);
            for (String alias : aliases) {
                commands.put(prefix + alias, command);
                commands.putIfAbsent(alias, command);
            }
        }
    }

    PluginCommand getCommand(String label) {
        return commands.get(label.toLowerCase(Locale.ENGLISH));
    }

    /** Runs "label args..." for the sender; false if no command has that label. Errors come as CommandException. */
    boolean dispatch(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ");
        if (args.length == 0 || args[0].isEmpty()) {
            return false;
        }
        String label = args[0].toLowerCase(Locale.ENGLISH);
        PluginCommand target = getCommand(label);
        if (target == null) {
            return false;
        }
        target.execute(sender, label, Arrays.copyOfRange(args, 1, args.length));
        return true;
    }

    private static final class Handler {
        final Listener listener;
        final Method method;
        final Class<?> eventClass;
        final EventPriority priority;
        final boolean ignoreCancelled;
        final Plugin plugin;

        Handler(Listener listener, Method method, Class<?> eventClass, EventPriority priority,
                boolean ignoreCancelled, Plugin plugin) {
            this.listener = listener;
            this.method = method;
            this.eventClass = eventClass;
            this.priority = priority;
            this.ignoreCancelled = ignoreCancelled;
            this.plugin = plugin;
        }
    }
}
