/*
 * Bukkit plugin entry point that runs the whole startup sequence in onEnable and tears down the
 * list filters in onDisable. Startup creates the data files, builds the config wrappers and shared
 * singletons, and stops early with the plugin disabled if the configured API key is "-1". It then
 * applies config-driven features: ban-on-attempt, ipset, cache mode, black/whitelist services and
 * the update check. Last, it always starts the connection service, attaches a log filter and
 * routes every subcommand through one "noproxy" executor. The static instance and TaskChain
 * factory are shared with other classes, so both are valid only while the plugin is enabled.
 */
package me.noproxy.bukkit;

import co.aikar.taskchain.BukkitTaskChainFactory;
import co.aikar.taskchain.TaskChain;
import co.aikar.taskchain.TaskChainFactory;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.charset.Charset;

import me.noproxy.bukkit.commands.CommandBanned;
import me.noproxy.bukkit.commands.CommandBlacklist;
import me.noproxy.bukkit.commands.CommandCache;
import me.noproxy.bukkit.commands.CommandConfig;
import me.noproxy.bukkit.commands.CommandConnection;
import me.noproxy.bukkit.commands.CommandHelp;
import me.noproxy.bukkit.commands.CommandQueries;
import me.noproxy.bukkit.commands.CommandService;
import me.noproxy.bukkit.commands.CommandWhitelist;
import me.noproxy.bukkit.commands.util.CommandHandler;
import me.noproxy.bukkit.listener.JoinListener;
import me.noproxy.bukkit.util.ConfigCache;
import me.noproxy.bukkit.util.ListFilter;
import me.noproxy.bukkit.util.LoginFilter;
import me.noproxy.bukkit.util.NoProxyConfig;
import me.noproxy.bukkit.util.SilentKickUtil;
import me.noproxy.bukkit.util.service.ServiceManager;
import me.noproxy.shared.CacheUtil;
import me.noproxy.shared.ConsoleMessage;
import me.noproxy.shared.Debug;
import me.noproxy.shared.service.IPTablesService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public final class NoProxy extends JavaPlugin {

    /**
     * Assigned first thing in onEnable and reset to null in onDisable, so other classes see null
     * outside the enabled lifetime.
     */
    public static NoProxy instance;

    private Gson gson = new Gson();
    /**
     * Filled only by checkForUpdate; stays null, and updateAvailable stays false, when update
     * notification is off or the lookup throws.
     */
    public String latestVersion;
    public boolean updateAvailable;
    private ConfigCache config;

    /**
     * Evaluated at construction from the server implementation's class name (for 1_8) or package
     * string (for 1_7, 1_6, 1_5), so a package containing "v1_7_R4" yields true.
     */
    private boolean minecraft18 = getServer().getClass().getName().contains("1_8") || getServer().getClass().getPackage().toString().contains("1_7") || getServer().getClass().getPackage().toString().contains("1_6") || getServer().getClass().getPackage().toString().contains("1_5");

    public NoProxyConfig noProxyConfig;
    public SilentKickUtil sk;
    public ListFilter whitelist;
    public ListFilter blacklist;

    private static TaskChainFactory taskChainFactory;

    /**
     * Precondition: onEnable must already have assigned taskChainFactory, otherwise this throws
     * NullPointerException.
     */
    public static <T> TaskChain<T> newChain() {
        return taskChainFactory.newChain();
    }

    @Override
    public void onEnable() {
        instance = this;
        taskChainFactory = BukkitTaskChainFactory.create(this);
        long startTime = System.currentTimeMillis();
        // Setup configs
        createConfig();
        // Creating empty files here guarantees that ListFilter.initialize further down has a file
        // to open on first run.
        createBlacklist();
        createWhitelist();
        // Register events
        getServer().getPluginManager().registerEvents(new JoinListener(this), this);
        // Setup config
        noProxyConfig = new NoProxyConfig(getConfig());
        sk = new SilentKickUtil();
        config = ConfigCache.getInstance();
        Debug.getInstance();
        // Setup singletons
        CacheUtil.getInstance();
        ServiceManager.getInstance();
        ConsoleMessage.getInstance();
        // Debug output
        Debug.getInstance().m(ChatColor.RED+getServer().getClass().getName());
        Debug.getInstance().m(ChatColor.RED+"Using 1.8 (or below): "+minecraft18);
        // Specific warnings
        if(config.getKey().equalsIgnoreCase("-1")) {
            ConsoleMessage.getInstance().m(ChatColor.RED+"INVALID API KEY FOUND, DISABLING...");
            getPluginLoader().disablePlugin(this);
            return;
        }
        // Enabling banned countries forces a zero check-ASN setting up to 1; any non-zero value is
        // left as it is.
        if(config.isBannedCountriesEnabled() && config.getCheckASN() == 0) {
            config.setCheckASN(1);
        }
        // Successfully finished initializing background services
        ConsoleMessage.getInstance().m(ChatColor.GREEN+"Successfully initialized all background services.");

        whitelist = new ListFilter();
        blacklist = new ListFilter();

        whitelist.initialize(new File(getDataFolder(), "whitelist.txt"));
        // Stores the hash computed right after initialize as the old hash, giving later
        // comparisons a starting value.
        whitelist.setOldHash(whitelist.hash());

        blacklist.initialize(new File(getDataFolder(), "blacklist.txt"));
        blacklist.setOldHash(blacklist.hash());

        // Optional features
        if(config.isBanOnAttempt()) {
            ConsoleMessage.getInstance().m(ChatColor.RED+"BanIP on connect is enabled. ["+config.getValidateIPMode().toUpperCase()+"]");
            ServiceManager.getInstance().getBanListService().start();
        }
        // If quickInitialize fails, the IPTable flag is switched off in the config cache, so later
        // code that checks isIPTableEnabled, such as the banned command, skips ipset calls.
        if(config.isIPTableEnabled()) {
            if(IPTablesService.getInstance().quickInitialize()) {
                ConsoleMessage.getInstance().m(ChatColor.GREEN+"ipset successfully initialized!");
                try { IPTablesService.getInstance().initializeChain(); }
                catch (IOException e) { e.printStackTrace(); }
            } else {
                ConsoleMessage.getInstance().m(ChatColor.RED+"ipset unable to initialize! (are you running as root?)");
                config.setIPTableEnabled(false);
            }
        }
        // The check ignores case: "accurate" passes and is printed upper-cased, while something
        // like "slow" is replaced with "FAST".
        if(!config.getCacheMode().equalsIgnoreCase("FAST") && !config.getCacheMode().equalsIgnoreCase("ACCURATE")) {
            ConsoleMessage.getInstance().m(ChatColor.RED + "ERROR: INVALID CACHE-MODE SET! DEFAULTING TO 'FAST'");
            config.setCacheMode("FAST");
        } else {
            ConsoleMessage.getInstance().m(ChatColor.RED+"Cache mode is set to ["+config.getCacheMode().toUpperCase()+"]");
        }
        // Start services
        if(config.isBlackWhitelistEnabled()) {
            ServiceManager.getInstance().getWhitelistService().start();
            ServiceManager.getInstance().getBlacklistService().start();
            whitelist.cacheFromFile();
            blacklist.cacheFromFile();
        }
        // Start update check
        if(config.isUpdateNotify()) {
            checkForUpdate();
        }
        // Start /connections
        ServiceManager.getInstance().getConnectionService().start();
        // Start LoginFilter
        try {
            // Casts to the log4j core Logger; if the root logger is another type, the
            // ClassCastException is caught and startup continues without the filter.
            Logger logger = (Logger) LogManager.getRootLogger();
            logger.addFilter(new LoginFilter());
            ConsoleMessage.getInstance().m(ChatColor.GREEN+"Successfully applied LoginFilter!");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Commands
        registerCommands();

        // Measured from the start of onEnable, so the figure includes the synchronous update
        // check.
        long totalTime = System.currentTimeMillis() - startTime;
        ConsoleMessage.getInstance().m(ChatColor.GRAY+"Took "+ChatColor.RED+totalTime+ChatColor.GRAY+"ms to start.");
    }

    @Override
    public void onDisable() {
        // whitelist and blacklist are assigned together, so checking one covers both; both are
        // null when onEnable returned at the API key check.
        if (whitelist != null) {
            whitelist.disable();
            blacklist.disable();
        }
        instance = null;
    }

    /**
     * Subcommands are registered by name on a single handler, which receives every invocation of
     * the one "noproxy" command.
     */
    private void registerCommands() {
        CommandHandler commandHandler = new CommandHandler();
        commandHandler.register("noproxy", new CommandHelp());
        commandHandler.register("queries", new CommandQueries());
        commandHandler.register("banned", new CommandBanned());
        commandHandler.register("config", new CommandConfig());
        commandHandler.register("cache", new CommandCache());
        commandHandler.register("whitelist", new CommandWhitelist());
        commandHandler.register("blacklist", new CommandBlacklist());
        commandHandler.register("service", new CommandService());
        commandHandler.register("connections", new CommandConnection());
        // getCommand returns null if "noproxy" is not declared in the plugin description, and this
        // call would then throw.
        getCommand("noproxy").setExecutor(commandHandler);
    }

    /**
     * Creates the data folder if needed and writes the default config only when none exists;
     * exceptions are printed and startup continues.
     */
    private void createConfig() {
        try {
            if (!getDataFolder().exists()) {
                getDataFolder().mkdirs();
            }
            File file = new File(getDataFolder(), "config.yml");
            if (!file.exists() ) {
                getLogger().info("config.yml not found, creating!");
                // saveDefaultConfig copies the config.yml bundled in the jar, so an existing user
                // file is never overwritten on this path.
                saveDefaultConfig();
            } else {
                getLogger().info("config.yml found, loading!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ensures an empty blacklist.txt exists; an existing file is kept as it is, and failures are
     * printed, not rethrown.
     */
    private void createBlacklist() {
        try {
            if (!getDataFolder().exists()) {
                getDataFolder().mkdirs();
            }
            File file = new File(getDataFolder(), "blacklist.txt");

            if (!file.exists()) {
                getLogger().info("blacklist.txt not found, creating!");
                file.createNewFile();
            } else {
                getLogger().info("blacklist.txt found, loading!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as createBlacklist, for whitelist.txt.
     */
    private void createWhitelist() {
        try {
            if (!getDataFolder().exists()) {
                getDataFolder().mkdirs();
            }
            File file = new File(getDataFolder(), "whitelist.txt");

            if (!file.exists()) {
                getLogger().info("whitelist.txt not found, creating!");
                file.createNewFile();
            } else {
                getLogger().info("whitelist.txt found, loading!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Fetches the latest version record over the network on the calling thread; any failure,
     * whether network, JSON or a missing "name" field, is only printed.
     */
    private void checkForUpdate() {
        try {
            String latestVersionInfo = readFrom("https://api.spiget.org/v2/resources/57814/versions/latest");
            Type jsonType = new TypeToken<JsonObject>() { }.getType();

            JsonObject jsonObject = gson.fromJson(latestVersionInfo, jsonType);
            // A "0" is prepended before comparing with the plugin's own version: a remote name
            // "1.5" becomes "01.5", and updateAvailable is true unless the description version
            // equals exactly that.
            latestVersion = "0"+jsonObject.get("name").getAsString();
            updateAvailable = !latestVersion.equals(getDescription().getVersion());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads the whole response body as UTF-8 into a string; try-with-resources closes the
     * underlying stream even when reading throws.
     */
    private String readFrom(String url) throws IOException {
        try (InputStream is = new URL(url).openStream()) {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            int cp;
            // Reads one char at a time until read() returns -1 at end of stream.
            while ((cp = rd.read()) != -1) {
                sb.append((char) cp);
            }
            return sb.toString();
        }
    }

    public boolean isMinecraft18() {
        return minecraft18;
    }
}
