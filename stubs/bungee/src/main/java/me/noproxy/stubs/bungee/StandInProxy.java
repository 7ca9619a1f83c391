// Stand-in for the BungeeCord proxy (net.md_5.bungee.api.ProxyServer), written for NoProxy. It runs over the
// real bungeecord-api: its PluginManager loads and enables plugins, dispatches events and commands. Players
// arrive and act through input lines (stdin in main, line(...) in tests); see line(String) for the syntax.
package me.noproxy.stubs.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.AsyncEvent;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;
import net.md_5.bungee.api.plugin.PluginManager;

public class StandInProxy extends ProxyServer {
    private static final long LOGIN_TIMEOUT_MS = 30_000;
    private static final long SETTLE_TIMEOUT_MS = 60_000;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final File folder;
    private final List<String> output = new ArrayList<>();
    private final Logger logger;
    private final StandInScheduler scheduler;
    private final PluginManager pluginManager;
    private final CommandSender console = new Console();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>(); // lower-case name -> player
    private final Set<String> channels = Collections.synchronizedSet(new HashSet<>());
    private final Object lineLock = new Object();
    private ConfigurationAdapter configurationAdapter;
    private ReconnectHandler reconnectHandler;
    private int nextPort = 50000;
    private volatile boolean stopped;

    /** A proxy whose home is folder (plugins live in folder/plugins); it becomes ProxyServer.getInstance(). */
    public StandInProxy(File folder) {
        this.folder = folder.getAbsoluteFile();
        this.logger = new Logger("BungeeCord", null) { };
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.INFO);
        logger.addHandler(new ConsoleHandler());
        this.scheduler = new StandInScheduler(this);
        getPluginsFolder().mkdirs();
        replaceInstance(this);
        this.pluginManager = new PluginManager(this);
    }

    /** ProxyServer.setInstance refuses a second instance; a stopped stand-in may be replaced. */
    private static void replaceInstance(StandInProxy proxy) {
        ProxyServer old = ProxyServer.getInstance();
        if (old != null) {
            if (old instanceof StandInProxy && !((StandInProxy) old).stopped) {
                throw new IllegalStateException("another StandInProxy is running: stop() it first");
            }
            try {
                Field instance = ProxyServer.class.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        ProxyServer.setInstance(proxy);
    }

    // ---- output ---------------------------------------------------------------------------------

    /** Prints a line on stdout and records it. */
    void print(String line) {
        synchronized (output) {
            output.add(line);
            System.out.println(line);
            System.out.flush();
        }
    }

    /** Every line printed so far: log lines, what players received, kicks, joins, echoed input. */
    public List<String> output() {
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    static String plain(String legacy) {
        return legacy == null ? "" : ChatColor.stripColor(legacy);
    }

    static String plain(BaseComponent... components) {
        return components == null ? "" : ChatColor.stripColor(BaseComponent.toLegacyText(components));
    }

    /** Log lines as "[HH:mm:ss LEVEL]: message", one printed line per line of text. */
    private final class ConsoleHandler extends Handler {
        ConsoleHandler() {
            setFormatter(new Formatter() {
                @Override
                public String format(LogRecord record) {
                    String time = LocalTime.now().format(TIME);
                    StringBuilder s = new StringBuilder("[" + time + " " + record.getLevel().getName() + "]: ");
                    s.append(plain(formatMessage(record)));
                    if (record.getThrown() != null) {
                        StringWriter trace = new StringWriter();
                        record.getThrown().printStackTrace(new PrintWriter(trace));
                        s.append('\n').append(trace.toString().trim());
                    }
                    return s.toString();
                }
            });
        }

        @Override
        public void publish(LogRecord record) {
            if (isLoggable(record)) {
                for (String line : getFormatter().format(record).split("\r?\n")) {
                    print(line);
                }
            }
        }

        @Override public void flush() { }
        @Override public void close() { }
    }

    /** The proxy console: messages go to the proxy logger; it has every permission. */
    private final class Console implements CommandSender {
        @Override public String getName() { return "CONSOLE"; }
        @Override public void sendMessage(String message) { logger.info(plain(message)); }
        @Override public void sendMessages(String... messages) { for (String m : messages) sendMessage(m); }
        @Override public void sendMessage(BaseComponent... message) { logger.info(plain(message)); }
        @Override public void sendMessage(BaseComponent message) { logger.info(plain(message)); }
        @Override public Collection<String> getGroups() { return Collections.emptySet(); }
        @Override public void addGroups(String... groups) { throw new UnsupportedOperationException("console has no groups"); }
        @Override public void removeGroups(String... groups) { throw new UnsupportedOperationException("console has no groups"); }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public void setPermission(String permission, boolean value) { throw new UnsupportedOperationException("console has every permission"); }
        @Override public Collection<String> getPermissions() { return Collections.emptySet(); }
    }

    // ---- plugins --------------------------------------------------------------------------------

    /** Finds the plugin jars in dir and loads them (onLoad) with the real PluginManager. */
    public void loadPlugins(File dir) {
        pluginManager.detectPlugins(dir);
        pluginManager.loadPlugins();
    }

    /**
     * Loads the plugin described by the bungee.yml that classLoader finds, without a jar: the main class comes
     * from classLoader (BungeeCord's Plugin() constructor only accepts its own jar class loader, so the instance
     * is made without running constructors, then initialised as BungeeCord does), registered in the
     * PluginManager, and onLoad is called. Its data folder is getPluginsFolder()/name.
     */
    public Plugin loadPluginFromClasspath(ClassLoader classLoader) {
        URL url = classLoader.getResource("bungee.yml");
        if (url == null) {
            throw new IllegalArgumentException("no bungee.yml on the given class loader");
        }
        try (InputStream in = url.openStream()) {
            Map<?, ?> yml = (Map<?, ?>) new Yaml().load(in);
            PluginDescription desc = new PluginDescription();
            desc.setName(String.valueOf(yml.get("name")));
            desc.setMain(String.valueOf(yml.get("main")));
            desc.setVersion(yml.get("version") == null ? null : String.valueOf(yml.get("version")));
            desc.setAuthor(yml.get("author") == null ? null : String.valueOf(yml.get("author")));
            desc.setDescription(yml.get("description") == null ? null : String.valueOf(yml.get("description")));
            // Only name, main, version, author and description are read from the bungee.yml. In
            // this stub, depends and softdepends are always set empty, so the PluginManager sees
            // no dependencies for a plugin loaded this way.
            desc.setDepends(new HashSet<>());
            desc.setSoftDepends(new HashSet<>());
            // The description's file names a jar under the plugins folder that this method neither
            // creates nor reads. The classes come from classLoader alone.
            desc.setFile(new File(getPluginsFolder(), desc.getName() + ".jar"));

            Class<? extends Plugin> main = Class.forName(desc.getMain(), true, classLoader).asSubclass(Plugin.class);
            @SuppressWarnings("restriction")
            Plugin plugin = (Plugin) sun.reflect.ReflectionFactory.getReflectionFactory()
                    .newConstructorForSerialization(main, Object.class.getDeclaredConstructor())
                    .newInstance();
            Method init = Plugin.class.getDeclaredMethod("init", ProxyServer.class, PluginDescription.class);
            init.setAccessible(true);
            init.invoke(plugin, this, desc);
            Field plugins = PluginManager.class.getDeclaredField("plugins");
            plugins.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, Plugin> map = (Map<String, Plugin>) plugins.get(pluginManager);
            map.put(desc.getName(), plugin);
            plugin.onLoad();
            logger.log(Level.INFO, "Loaded plugin {0} version {1} by {2} (from the classpath)",
                    new Object[] { desc.getName(), desc.getVersion(), desc.getAuthor() });
            return plugin;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("could not load the plugin from " + url, e);
        }
    }

    /** Enables every loaded plugin (call once), then waits for the work they started to settle. */
    public void enablePlugins() {
        pluginManager.enablePlugins();
        settle();
    }

    // ---- input lines ----------------------------------------------------------------------------

    /**
     * Handles one input line, exactly as the stdin loop does, and returns once the work it started is done
     * (scheduler tasks due now and the common ForkJoin pool are idle). Lines:
     *   join <name> <ip> [op | <permission> ...]   a client connects: PreLoginEvent, LoginEvent, PostLoginEvent
     *   cmd <name> <command line>                  the player (or "console") runs a proxy command
     *   quit <name>                                the player leaves (PlayerDisconnectEvent)
     *   wait <seconds>                             lets time pass (fractions allowed)
     *   stop                                       stops the proxy
     * Blank lines and lines starting with # are ignored. Each handled line is echoed as "> line".
     */
    public void line(String input) {
        String line = input == null ? "" : input.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        synchronized (lineLock) {
            print("> " + line);
            String[] w = line.split("\\s+");
            String verb = w[0].toLowerCase(Locale.ROOT);
            if (stopped && !verb.equals("stop")) {
                print("The proxy is stopped.");
                return;
            }
            switch (verb) {
                case "join":
                    if (w.length < 3) {
                        print("Usage: join <name> <ip> [op | <permission> ...]");
                    } else {
                        join(w[1], w[2], Arrays.asList(w).subList(3, w.length));
                    }
                    break;
                case "cmd":
                    if (w.length < 3) {
                        print("Usage: cmd <name> <command line>");
                    } else {
                        command(w[1], line.split("\\s+", 3)[2]);
                    }
                    break;
                case "quit":
                    if (w.length < 2) {
                        print("Usage: quit <name>");
                    } else {
                        quit(w[1]);
                    }
                    break;
                case "wait":
                    try {
                        Thread.sleep((long) (Double.parseDouble(w.length > 1 ? w[1] : "x") * 1000));
                    } catch (NumberFormatException e) {
                        print("Usage: wait <seconds>");
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    break;
                case "stop":
                    stop();
                    return;
                default:
                    print("Unknown input: " + line);
            }
            settle();
        }
    }

    private void join(String name, String ip, List<String> extras) {
        if (getPlayer(name) != null) {
            print(name + " kicked: You are already connected to this proxy!");
            return;
        }
        InetAddress address;
        try {
            address = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            print("Bad address: " + ip);
            return;
        }
        StandInConnection connection = new StandInConnection(this, name, new InetSocketAddress(address, nextPort++));
        logger.log(Level.INFO, "{0} has connected", connection);

        PreLoginEvent pre = fire(connection, callback -> new PreLoginEvent(connection, callback));
        if (pre == null || pre.isCancelled()) {
            refuse(connection, pre == null ? null : pre.getCancelReasonComponents());
            return;
        }
        if (connection.getUniqueId() == null) {
            connection.setUniqueId(StandInConnection.offlineUuid(name));
        }
        LoginEvent login = fire(connection, callback -> new LoginEvent(connection, callback));
        if (login == null || login.isCancelled()) {
            refuse(connection, login == null ? null : login.getCancelReasonComponents());
            return;
        }
        StandInPlayer player = new StandInPlayer(this, connection, extras.contains("op"), extras);
        synchronized (players) {
            players.put(name.toLowerCase(Locale.ROOT), player);
        }
        print(name + " joined");
        pluginManager.callEvent(new PostLoginEvent(player));
    }

    /** Calls an event that plugins may hold up with intents and waits for its completion callback. */
    private <E extends AsyncEvent<E>> E fire(StandInConnection connection, Function<Callback<E>, E> make) {
        if (!connection.isConnected()) {
            return null;
        }
        CompletableFuture<E> done = new CompletableFuture<>();
        E event = make.apply((result, error) -> done.complete(result));
        pluginManager.callEvent(event);
        try {
            return done.get(LOGIN_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            kick(connection, "Timed out");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error waiting for " + event.getClass().getSimpleName(), e);
            kick(connection, "Internal error");
        }
        return null;
    }

    private void refuse(StandInConnection connection, BaseComponent[] reason) {
        kick(connection, reason == null ? getTranslation("kick_message") : plain(reason));
    }

    /** Ends a connection (pending or online): prints "<name> kicked: <reason>". */
    void kick(StandInConnection connection, String reason) {
        if (connection.close()) {
            print(connection.getName() + " kicked: " + reason);
            leave(connection);
        }
    }

    private void quit(String name) {
        StandInPlayer player = (StandInPlayer) getPlayer(name);
        if (player == null) {
            print("No such player: " + name);
        } else if (((StandInConnection) player.getPendingConnection()).close()) {
            print(player.getName() + " left");
            leave((StandInConnection) player.getPendingConnection());
        }
    }

    private void leave(StandInConnection connection) {
        StandInPlayer player;
        synchronized (players) {
            String key = connection.getName().toLowerCase(Locale.ROOT);
            player = players.get(key);
            if (player != null && player.getPendingConnection() == connection) {
                players.remove(key);
            } else {
                player = null;
            }
        }
        if (player != null) {
            pluginManager.callEvent(new PlayerDisconnectEvent(player));
        }
        logger.log(Level.INFO, "{0} has disconnected", connection);
    }

    private void command(String name, String commandLine) {
        CommandSender sender = name.equalsIgnoreCase("console") ? console : getPlayer(name);
        if (sender == null) {
            print("No such player: " + name);
            return;
        }
        String command = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        if (!pluginManager.dispatchCommand(sender, command)) {
            sender.sendMessage("Unknown command.");
        }
    }

    /** Waits (up to a minute) until no scheduler task is due or running and the common ForkJoin pool is idle. */
    private void settle() {
        long end = System.currentTimeMillis() + SETTLE_TIMEOUT_MS;
        try {
            int calm = 0;
            while (calm < 2) { // idle twice in a row, a few ms apart
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    print("[StandInProxy] tasks still running after " + SETTLE_TIMEOUT_MS / 1000 + " s; going on");
                    return;
                }
                boolean idle = scheduler.awaitIdle(left) && ForkJoinPool.commonPool().isQuiescent();
                calm = idle ? calm + 1 : 0;
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- ProxyServer ----------------------------------------------------------------------------

    @Override public String getName() { return "BungeeCord"; }
    /**
     * This is a fixed string in this stub. BungeeCord reports the version of the build it is
     * running.
     */
    @Override public String getVersion() { return "1.16-R0.4 (NoProxy stand-in)"; }
    @Override public Logger getLogger() { return logger; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public StandInScheduler getScheduler() { return scheduler; }
    @Override public CommandSender getConsole() { return console; }
    @Override public File getPluginsFolder() { return new File(folder, "plugins"); }
    /**
     * The game version and the protocol number 754 are fixed here. BungeeCord derives both from
     * the protocol versions it supports, and its game version names a range of releases rather
     * than one.
     */
    @Override public String getGameVersion() { return "1.16.5"; }
    @Override public int getProtocolVersion() { return 754; }
    @Override public Title createTitle() { return new StandInTitle(); }

    /**
     * This stub knows only these three keys. Any other name gives the "<translation ... missing>"
     * text, where BungeeCord would usually find the message in its full message bundle.
     */
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();
    static {
        TRANSLATIONS.put("no_permission", "You do not have permission to execute this command!");
        TRANSLATIONS.put("kick_message", "You have been kicked off the proxy.");
        TRANSLATIONS.put("restart", "Proxy restarting.");
    }

    @Override
    public String getTranslation(String name, Object... args) {
        String pattern = TRANSLATIONS.get(name);
        return pattern == null ? "<translation '" + name + "' missing>" : MessageFormat.format(pattern, args);
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        synchronized (players) {
            return Collections.unmodifiableList(new ArrayList<>(players.values()));
        }
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        synchronized (players) {
            return name == null ? null : players.get(name.toLowerCase(Locale.ROOT));
        }
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        for (ProxiedPlayer p : getPlayers()) {
            if (p.getUniqueId().equals(uuid)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String partialName) {
        ProxiedPlayer exact = getPlayer(partialName);
        if (exact != null) {
            return Collections.singletonList(exact);
        }
        List<ProxiedPlayer> found = new ArrayList<>();
        for (ProxiedPlayer p : getPlayers()) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(partialName.toLowerCase(Locale.ROOT))) {
                found.add(p);
            }
        }
        return found;
    }

    @Override public int getOnlineCount() { return getPlayers().size(); }

    @Override
    public void broadcast(String message) {
        for (ProxiedPlayer p : getPlayers()) {
            p.sendMessage(message);
        }
        console.sendMessage(message);
    }

    @Override
    public void broadcast(BaseComponent... message) {
        broadcast(BaseComponent.toLegacyText(message));
    }

    @Override
    public void broadcast(BaseComponent message) {
        broadcast(new BaseComponent[] { message });
    }

    @Override
    public ProxyConfig getConfig() {
        // Each call builds a new dynamic proxy. In this stub, every method not listed returns
        // false, 0 or null, whatever the setting, whereas BungeeCord's config returns the values
        // read from its config.yml. Servers and disabled commands are always empty here, and so
        // are listeners.
        return (ProxyConfig) java.lang.reflect.Proxy.newProxyInstance(ProxyConfig.class.getClassLoader(),
                new Class<?>[] { ProxyConfig.class }, (self, method, args) -> {
                    switch (method.getName()) {
                        case "isLogCommands": return true;
                        case "getTimeout": return 30000;
                        case "getPlayerLimit": return -1;
                        case "getDisabledCommands": return getDisabledCommands();
                        case "getServers": return getServers();
                        case "getListeners": return Collections.emptyList();
                        case "toString": return "StandInProxyConfig";
                        case "hashCode": return System.identityHashCode(self);
                        case "equals": return self == args[0];
                        default:
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? Boolean.FALSE : type == int.class ? (Object) 0 : null;
                    }
                });
    }

    /**
     * In this stub, no command is ever disabled, there are no servers, and getServerInfo gives
     * null for every name. In BungeeCord these come from the configuration.
     */
    @Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
    @Override public Map<String, ServerInfo> getServers() { return Collections.emptyMap(); }
    @Override public ServerInfo getServerInfo(String name) { return null; }
    @Override public ConfigurationAdapter getConfigurationAdapter() { return configurationAdapter; }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { this.configurationAdapter = adapter; }
    @Override public ReconnectHandler getReconnectHandler() { return reconnectHandler; }
    @Override public void setReconnectHandler(ReconnectHandler handler) { this.reconnectHandler = handler; }
    @Override public void registerChannel(String channel) { channels.add(channel); }
    @Override public void unregisterChannel(String channel) { channels.remove(channel); }
    @Override public Collection<String> getChannels() { return new ArrayList<>(channels); }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        // Both overloads throw in this stub, while BungeeCord builds a ServerInfo for the given
        // name and address.
        throw new UnsupportedOperationException("the stand-in proxy has no backend servers");
    }

    @Override
    public ServerInfo constructServerInfo(String name, java.net.SocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException("the stand-in proxy has no backend servers");
    }

    /** Stops the proxy: kicks the players, disables the plugins, stops the scheduler. */
    @Override
    public void stop() {
        stop(getTranslation("restart"));
    }

    @Override
    public void stop(String reason) {
        // In this stub, shutdown runs on the calling thread and returns once it is done.
        // BungeeCord shuts down on its own thread and ends by exiting the JVM, which is left to
        // main here.
        synchronized (this) {
            if (stopped) {
                return;
            }
            stopped = true;
        }
        for (ProxiedPlayer p : getPlayers()) {
            p.disconnect(reason);
        }
        for (Plugin plugin : pluginManager.getPlugins()) {
            try {
                plugin.onDisable();
                logger.log(Level.INFO, "Disabled plugin {0}", plugin.getDescription().getName());
            } catch (Throwable t) {
                logger.log(Level.WARNING, "Exception disabling plugin " + plugin.getDescription().getName(), t);
            }
            scheduler.cancel(plugin);
        }
        scheduler.shutdown();
        logger.info("Thank you and goodbye");
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Runs a proxy in args[0] (default: the current directory) with the plugins in its plugins folder. */
    public static void main(String[] args) throws IOException {
        StandInProxy proxy = new StandInProxy(new File(args.length > 0 ? args[0] : "."));
        proxy.loadPlugins(proxy.getPluginsFolder());
        proxy.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!proxy.isStopped() && (line = in.readLine()) != null) {
            proxy.line(line);
        }
        proxy.stop();
        System.exit(0);
    }
}
