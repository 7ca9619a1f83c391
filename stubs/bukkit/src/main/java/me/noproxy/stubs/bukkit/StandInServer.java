// Stand-in server for the Bukkit/Spigot API, written for NoProxy: a small working server driven by console lines.
package me.noproxy.stubs.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A small Bukkit server without a network: players, commands and time come from console lines
 * (see {@link #line(String)}). It has one main thread ("Server thread") ticking 20 times a second for the
 * scheduler's sync tasks and the main-thread events, a thread pool for async tasks, IP and name ban lists
 * (banned-ips.txt, banned-players.txt), plugins from plugins/*.jar or from a class loader, and a console
 * whose log lines go through log4j's root logger.
 * <p>
 * Everything printed goes to stdout and to {@link #output()}: log lines as "[HH:mm:ss LEVEL]: text",
 * what a player receives as "name: text", the echo of each console line as "> line", and the outcome of a
 * login as "name joined" or "name kicked: message". Colour codes are stripped.
 */
public final class StandInServer implements Server {

    private final File folder;
    private final PrintStream out;
    private final PrintStream err;
    private final List<String> output = new ArrayList<>();
    private final StandInConsole console = new StandInConsole(this);
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final JavaPluginLoader loader = new JavaPluginLoader(this);
    private final StandInBanList ipBans;
    private final StandInBanList nameBans;
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final LinkedBlockingQueue<Runnable> mainQueue = new LinkedBlockingQueue<>();
    private final Thread mainThread;
    private final AtomicBoolean stopping = new AtomicBoolean();
    private final AtomicInteger ports = new AtomicInteger(50000);
    private final AtomicInteger logins = new AtomicInteger();
    private volatile boolean running = true;

    /**
     * Starts a server in the folder (plugins go to folder/plugins/NAME/). Only one server can run in a JVM
     * at a time; after {@link #stop()} another can be made.
     */
    public StandInServer(File folder) {
        Bukkit.setServer(this);
        this.folder = folder.getAbsoluteFile();
        new File(this.folder, "plugins").mkdirs();
        out = System.out;
        err = System.err;
        ipBans = new StandInBanList(this, BanList.Type.IP, new File(this.folder, "banned-ips.txt"));
        nameBans = new StandInBanList(this, BanList.Type.NAME, new File(this.folder, "banned-players.txt"));
        mainThread = new Thread(this::mainLoop, "Server thread");
        mainThread.setDaemon(true);
        try {
            StandInLog.install(this, out);
            ipBans.load();
            nameBans.load();
        } catch (RuntimeException | Error e) {
            StandInLog.uninstall(out, err);
            Bukkit.setServer(null);
            throw e;
        }
        mainThread.start();
    }

    /** Reads lines from stdin until EOF or "stop". args[0]: the server folder (default: the current one). */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "."));
        server.loadPlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.stopping.get() && (line = in.readLine()) != null) {
            try {
                server.line(line);
            } catch (RuntimeException e) {
                server.getLogger().log(java.util.logging.Level.SEVERE, "Failed to handle console line: " + line, e);
            }
        }
        server.stop();
        System.exit(0);
    }

    // ---- the main thread

    private void mainLoop() {
        long nextTick = System.nanoTime();
        while (running) {
            long now = System.nanoTime();
            if (now >= nextTick) {
                scheduler.heartbeat();
                nextTick += TimeUnit.MILLISECONDS.toNanos(50);
                if (System.nanoTime() - nextTick > TimeUnit.SECONDS.toNanos(2)) {
                    nextTick = System.nanoTime();
                }
                continue;
            }
            try {
                Runnable work = mainQueue.poll(nextTick - now, TimeUnit.NANOSECONDS);
                if (work != null) {
                    work.run();
                }
            } catch (InterruptedException e) {
                break;
            } catch (Throwable t) {
                getLogger().log(java.util.logging.Level.SEVERE, "Exception on the server thread", t);
            }
        }
        Runnable rest;
        while ((rest = mainQueue.poll()) != null) {
            rest.run();
        }
    }

    /** Runs the work on the main thread and waits for it (at once if already on it or stopped). */
    private <T> T onMain(Callable<T> work) {
        if (isPrimaryThread() || !running) {
            try {
                return work.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        FutureTask<T> task = new FutureTask<>(work);
        mainQueue.add(task);
        try {
            return task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            } else if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        }
    }

    private void onMain(Runnable work) {
        onMain(() -> {
            work.run();
            return null;
        });
    }

    // ---- output

    /** Prints one line to stdout and keeps it for {@link #output()}. */
    void print(String line) {
        synchronized (output) {
            out.println(line);
            output.add(line);
        }
    }

    /** Logs through log4j's root logger (where plugins' filters apply). */
    void log(Level level, String message, Throwable thrown) {
        try {
            LogManager.getRootLogger().log(level, message, thrown);
        } catch (Throwable t) {
            t.printStackTrace(err);
        }
    }

    private void info(String message) {
        log(Level.INFO, message, null);
    }

    /** All lines printed so far. */
    public List<String> output() {
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    /** Waits until a printed line contains the text; false if none did within the time. */
    public boolean awaitOutput(String text, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            for (String line : output()) {
                if (line.contains(text)) {
                    return true;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    // ---- plugins

    /** Loads every plugins/*.jar (by its plugin.yml), then enables them; used by {@link #main}. */
    public void loadPlugins() {
        long start = System.nanoTime();
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        List<JavaPlugin> loaded = new ArrayList<>();
        if (jars != null) {
            // Jars load in file-name order here; a real server orders them by the depend,
            // softdepend and loadbefore entries of their plugin.yml.
            Arrays.sort(jars);
            for (File jar : jars) {
                try {
                    URLClassLoader classLoader = new URLClassLoader(new URL[] {jar.toURI().toURL()},
                            StandInServer.class.getClassLoader());
                    URL description = classLoader.findResource("plugin.yml");
                    if (description == null) {
                        throw new IllegalArgumentException("Jar does not contain plugin.yml");
                    }
                    loaded.add(load(classLoader, description, jar));
                } catch (Throwable e) {
                    getLogger().log(java.util.logging.Level.SEVERE, "Could not load 'plugins" + File.separator
                            + jar.getName() + "' in folder 'plugins'", e);
                }
            }
        }
        for (JavaPlugin plugin : loaded) {
            enable(plugin);
        }
        info(String.format(Locale.ROOT, "Done (%.3fs)! For help, type \"help\"", (System.nanoTime() - start) / 1e9));
    }

    /**
     * Loads and enables the plugin whose plugin.yml the class loader finds (e.g. the test class path):
     * constructs its main class, calls onLoad, then enables it on the main thread.
     */
    public JavaPlugin loadPlugin(ClassLoader classLoader) {
        URL description = classLoader.getResource("plugin.yml");
        if (description == null) {
            throw new IllegalArgumentException("No plugin.yml on the class loader " + classLoader);
        }
        JavaPlugin plugin;
        try {
            plugin = load(classLoader, description, null);
        } catch (Exception e) {
            throw new IllegalStateException("Could not load plugin from " + description, e);
        }
        enable(plugin);
        return plugin;
    }

    private JavaPlugin load(ClassLoader classLoader, URL descriptionUrl, File jar) throws Exception {
        PluginDescriptionFile description;
        URLConnection connection = descriptionUrl.openConnection();
        connection.setUseCaches(false);
        try (InputStream in = connection.getInputStream()) {
            description = new PluginDescriptionFile(in);
        }
        File dataFolder = new File(new File(folder, "plugins"), description.getName());
        JavaPlugin plugin = onMain(() -> loader.loadPlugin(classLoader, description, dataFolder, jar));
        pluginManager.addPlugin(plugin);
        plugin.getLogger().info("Loading " + description.getFullName());
        onMain(() -> {
            try {
                plugin.onLoad();
            } catch (Throwable t) {
                getLogger().log(java.util.logging.Level.SEVERE, t.getMessage() + " initializing "
                        + description.getFullName() + " (Is it up to date?)", t);
            }
        });
        return plugin;
    }

    private void enable(JavaPlugin plugin) {
        onMain(() -> {
            try {
                pluginManager.enablePlugin(plugin);
            } catch (Throwable t) {
                getLogger().log(java.util.logging.Level.SEVERE, t.getMessage() + " loading "
                        + plugin.getDescription().getFullName() + " (Is it up to date?)", t);
            }
        });
    }

    // ---- console lines

    /**
     * Handles one console line and returns when it is done:
     * <ul>
     * <li>{@code join <name> <ip> [op | <permission> ...]}: a player logs in (AsyncPlayerPreLoginEvent on a
     * login thread, then PlayerLoginEvent and PlayerJoinEvent on the main thread); prints "name joined" or
     * "name kicked: message".</li>
     * <li>{@code cmd <name> <command line>}: the player runs /command line on the main thread.</li>
     * <li>{@code console <command line>}: the console runs it.</li>
     * <li>{@code quit <name>}: the player leaves (PlayerQuitEvent); prints "name quit".</li>
     * <li>{@code wait <seconds>}: sleeps (fractions allowed) while the scheduler goes on.</li>
     * <li>{@code stop}: {@link #stop()}. Blank lines and lines starting with # are ignored.</li>
     * </ul>
     * Must not be called on the server thread.
     */
    public void line(String input) {
        if (isPrimaryThread()) {
            throw new IllegalStateException("line() cannot be called on the server thread");
        }
        String line = input.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        print("> " + line);
        String[] words = line.split("\\s+");
        String verb = words[0].toLowerCase(Locale.ENGLISH);
        if (stopping.get()) {
            print("The server is stopped");
            return;
        }
        switch (verb) {
            case "join":
                if (words.length < 3) {
                    print("Usage: join <name> <ip> [op | <permission> ...]");
                } else {
                    join(words[1], words[2], Arrays.asList(words).subList(3, words.length));
                }
                break;
            case "cmd":
                if (words.length < 3) {
                    print("Usage: cmd <name> <command line>");
                } else {
                    String rest = line.substring(verb.length()).trim();
                    playerCommand(words[1], rest.substring(words[1].length()).trim());
                }
                break;
            case "console":
                if (words.length < 2) {
                    print("Usage: console <command line>");
                } else {
                    String commandLine = stripSlash(line.substring(verb.length()).trim());
                    onMain(() -> runCommand(console, commandLine));
                }
                break;
            case "quit":
                if (words.length != 2) {
                    print("Usage: quit <name>");
                } else {
                    quit(words[1]);
                }
                break;
            case "wait":
                try {
                    Thread.sleep((long) (Double.parseDouble(words.length > 1 ? words[1] : "") * 1000));
                } catch (NumberFormatException e) {
                    print("Usage: wait <seconds>");
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                break;
            case "stop":
                stop();
                break;
            default:
                print("Unknown input: " + line + " (join, cmd, console, quit, wait, stop)");
        }
    }

    private static String stripSlash(String commandLine) {
        return commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
    }

    private void join(String name, String ip, List<String> extras) {
        InetAddress address;
        try {
            address = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            print("Unknown address: " + ip);
            return;
        }
        Thread login = new Thread(() -> {
            try {
                login(name, address, extras);
            } catch (Throwable t) {
                getLogger().log(java.util.logging.Level.SEVERE, "Error while " + name + " logged in", t);
            }
        }, "User Authenticator #" + logins.incrementAndGet());
        login.start();
        try {
            login.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs on the login thread, as the real server's authenticator does. */
    private void login(String name, InetAddress address, List<String> extras) {
        // This is always the offline-mode UUID, as a server with online-mode off gives; an
        // online-mode server uses the account's UUID from authentication.
        UUID uuid = StandInPlayer.offlineUuid(name);
        InetSocketAddress socket = new InetSocketAddress(address, ports.incrementAndGet());
        info("UUID of player " + name + " is " + uuid);
        AsyncPlayerPreLoginEvent preLogin = new AsyncPlayerPreLoginEvent(name, address, uuid);
        pluginManager.callEvent(preLogin);
        if (preLogin.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            refuse(name, uuid, socket, preLogin.getKickMessage());
            return;
        }
        onMain(() -> loginOnMain(new StandInPlayer(this, name, uuid, socket), extras));
    }

    private void loginOnMain(StandInPlayer player, List<String> extras) {
        String name = player.getName();
        InetSocketAddress socket = player.getAddress();
        for (String extra : extras) {
            if (extra.equalsIgnoreCase("op")) {
                player.setOp(true);
            } else {
                player.addPermission(extra);
            }
        }
        PlayerLoginEvent event;
        // Only name and IP bans are checked; a real server also checks the whitelist and the
        // player limit, which can give KICK_WHITELIST or KICK_FULL.
        BanEntry nameBan = nameBans.isBanned(name) ? nameBans.getBanEntry(name) : null;
        String ip = socket.getAddress().getHostAddress();
        BanEntry ipBan = ipBans.isBanned(ip) ? ipBans.getBanEntry(ip) : null;
        if (nameBan != null) {
            // The hostname is fixed here; a real server passes the address the client said it
            // connected to.
            event = new PlayerLoginEvent(player, "localhost:25565", socket.getAddress(),
                    PlayerLoginEvent.Result.KICK_BANNED, banMessage("You are banned from this server!", nameBan));
        } else if (ipBan != null) {
            event = new PlayerLoginEvent(player, "localhost:25565", socket.getAddress(),
                    PlayerLoginEvent.Result.KICK_BANNED, banMessage("Your IP address is banned from this server!", ipBan));
        } else {
            event = new PlayerLoginEvent(player, "localhost:25565", socket.getAddress());
        }
        pluginManager.callEvent(event);
        if (event.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            refuse(name, player.getUniqueId(), socket, event.getKickMessage());
            return;
        }
        StandInPlayer old = (StandInPlayer) getPlayerExact(name);
        if (old != null) {
            kick(old, "You logged in from another location");
        }
        synchronized (players) {
            players.put(name.toLowerCase(Locale.ENGLISH), player);
        }
        player.online = true;
        info(name + "[" + socket + "] logged in with entity id " + (ports.get() - 50000) + " at ([world]0.5, 64.0, 0.5)");
        PlayerJoinEvent join = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
        pluginManager.callEvent(join);
        if (!player.isOnline()) {
            return;
        }
        if (join.getJoinMessage() != null && !join.getJoinMessage().isEmpty()) {
            broadcastMessage(join.getJoinMessage());
        }
        print(name + " joined");
    }

    private static String banMessage(String first, BanEntry entry) {
        String message = first + "\nReason: " + entry.getReason();
        if (entry.getExpiration() != null) {
            message += "\nYour ban will be removed on " + entry.getExpiration();
        }
        return message;
    }

    /** A login that was not allowed: logged as the real server does, and printed. */
    private void refuse(String name, UUID uuid, InetSocketAddress socket, String message) {
        info("Disconnecting com.mojang.authlib.GameProfile@" + Integer.toHexString(name.hashCode()) + "[id=" + uuid
                + ",name=" + name + ",properties={},legacy=false] (" + socket + "): " + message);
        print(name + " kicked: " + oneLine(message));
    }

    private static String oneLine(String message) {
        return ChatColor.stripColor(message == null ? "" : message).replace("\r", "").replace('\n', ' ');
    }

    /** Player.kickPlayer: PlayerKickEvent, then the player leaves (PlayerQuitEvent with the leave message). */
    void kick(StandInPlayer player, String reason) {
        // Off the main thread the kick is queued here; Spigot instead throws from its async
        // catcher when a player is kicked off the main thread.
        if (!isPrimaryThread() && running) {
            mainQueue.add(() -> kick(player, reason));
            return;
        }
        if (!player.online || player.disconnecting) {
            return;
        }
        PlayerKickEvent event = new PlayerKickEvent(player, reason == null ? "" : reason,
                ChatColor.YELLOW + player.getName() + " left the game");
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        player.disconnecting = true;
        print(player.getName() + " kicked: " + oneLine(event.getReason()));
        info(player.getName() + " lost connection: " + event.getReason());
        disconnect(player, event.getLeaveMessage());
    }

    private void disconnect(StandInPlayer player, String quitMessage) {
        PlayerQuitEvent event = new PlayerQuitEvent(player, quitMessage);
        pluginManager.callEvent(event);
        synchronized (players) {
            players.remove(player.getName().toLowerCase(Locale.ENGLISH), player);
        }
        player.online = false;
        if (event.getQuitMessage() != null && !event.getQuitMessage().isEmpty()) {
            broadcastMessage(event.getQuitMessage());
        }
    }

    private void quit(String name) {
        onMain(() -> {
            StandInPlayer player = (StandInPlayer) getPlayerExact(name);
            if (player == null) {
                print("No player named " + name + " is online");
                return;
            }
            player.disconnecting = true;
            info(player.getName() + " lost connection: Disconnected");
            disconnect(player, ChatColor.YELLOW + player.getName() + " left the game");
            print(player.getName() + " quit");
        });
    }

    private void playerCommand(String name, String commandLine) {
        onMain(() -> {
            Player player = getPlayerExact(name);
            if (player == null) {
                print("No player named " + name + " is online");
                return;
            }
            info(player.getName() + " issued server command: /" + stripSlash(commandLine));
            runCommand(player, stripSlash(commandLine));
        });
    }

    /** Dispatches on the main thread; a failing command is logged and the sender told, as a real server does. */
    private void runCommand(CommandSender sender, String commandLine) {
        try {
            dispatchCommand(sender, commandLine);
        } catch (CommandException ex) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            getLogger().log(java.util.logging.Level.SEVERE, ex.getMessage(), ex);
        }
    }

    // ---- stopping

    /**
     * Disables the plugins (on the main thread), disconnects the players ("Server closed"), saves the ban
     * lists, stops the scheduler and the main thread, and gives System.out / System.err back. Does not exit
     * the JVM (main() does).
     */
    public void stop() {
        if (!stopping.compareAndSet(false, true)) {
            return;
        }
        info("Stopping server");
        onMain(() -> {
            pluginManager.disablePlugins();
            for (Player player : getOnlinePlayers()) {
                kick((StandInPlayer) player, "Server closed");
            }
        });
        ipBans.save();
        nameBans.save();
        running = false;
        mainQueue.add(() -> { });
        if (!isPrimaryThread()) {
            try {
                mainThread.join(10000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        scheduler.shutdown();
        StandInLog.uninstall(out, err);
        Bukkit.setServer(null);
    }

    public boolean isStopped() {
        return stopping.get();
    }

    public File getFolder() {
        return folder;
    }

    // ---- org.bukkit.Server

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "git-StandIn-NoProxy (MC: 1.16.5)";
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            // A copy is taken under the lock, so the result does not follow later joins and quits;
            // a real server returns a live read-only view.
            return Collections.unmodifiableList(new ArrayList<>(players.values()));
        }
    }

    @Override
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) {
            return found;
        }
        String lower = name.toLowerCase(Locale.ENGLISH);
        int delta = Integer.MAX_VALUE;
        for (Player player : getOnlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ENGLISH).startsWith(lower)) {
                int current = player.getName().length() - lower.length();
                if (current < delta) {
                    found = player;
                    delta = current;
                }
            }
        }
        return found;
    }

    @Override
    public Player getPlayerExact(String name) {
        synchronized (players) {
            return players.get(name.toLowerCase(Locale.ENGLISH));
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public BanList getBanList(BanList.Type type) {
        return type == BanList.Type.IP ? ipBans : nameBans;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public int broadcastMessage(String message) {
        int count = 1;
        // Every online player gets the message here; a real server sends it only to senders with
        // the bukkit.broadcast.user permission.
        for (Player player : getOnlinePlayers()) {
            player.sendMessage(message);
            count++;
        }
        console.sendMessage(message);
        return count;
    }

    /** Runs the command line (without "/"); tells the sender about an unknown command. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (pluginManager.dispatch(sender, commandLine)) {
            return true;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return pluginManager.getCommand(name);
    }

    @Override
    public Logger getLogger() {
        return StandInLog.julLogger();
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }
}
