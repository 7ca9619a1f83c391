/*
 * Plugin entry point for the BungeeCord proxy. onEnable creates the data folder and default files,
 * then loads the configuration and creates the singletons. It can connect to MySQL and set up
 * ipset, then loads the whitelist and blacklist files and starts the list and connection services.
 * It also registers the player listener and the noproxy command with its subcommands, and installs
 * a filter on the proxy logger. onDisable disables both lists and closes the database connection
 * if one was made. Other classes, such as the subcommands, read the public fields directly.
 */
package me.noproxy.bungee;

import co.aikar.taskchain.BungeeTaskChainFactory;
import co.aikar.taskchain.TaskChain;
import co.aikar.taskchain.TaskChainFactory;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Filter;

import me.noproxy.bungee.commands.CommandNoProxyBungee;
import me.noproxy.bungee.commands.SubcommandBan;
import me.noproxy.bungee.commands.SubcommandBlacklist;
import me.noproxy.bungee.commands.SubcommandCache;
import me.noproxy.bungee.commands.SubcommandConfig;
import me.noproxy.bungee.commands.SubcommandConnection;
import me.noproxy.bungee.commands.SubcommandHelp;
import me.noproxy.bungee.commands.SubcommandPardon;
import me.noproxy.bungee.commands.SubcommandQueries;
import me.noproxy.bungee.commands.SubcommandService;
import me.noproxy.bungee.commands.SubcommandUnban;
import me.noproxy.bungee.commands.SubcommandUnpardon;
import me.noproxy.bungee.commands.SubcommandWhitelist;
import me.noproxy.bungee.listener.PlayerListener;
import me.noproxy.bungee.mysql.BanUser;
import me.noproxy.bungee.mysql.MySQL;
import me.noproxy.bungee.mysql.PardonUser;
import me.noproxy.bungee.util.AntiProxyConfig;
import me.noproxy.bungee.util.ConfigCache;
import me.noproxy.bungee.util.IPTablesService;
import me.noproxy.bungee.util.ListFilter;
import me.noproxy.bungee.util.PardonedCache;
import me.noproxy.bungee.util.service.ServiceManager;
import me.noproxy.bungee.util.verbose.ConsoleMessage;
import me.noproxy.bungee.util.verbose.Debug;
import me.noproxy.shared.CacheUtil;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public final class NoProxyBungee extends Plugin {

    public AntiProxyConfig antiProxyConfig;     //Config file
    public ListFilter whitelist;                //Whitelist file
    public ListFilter blacklist;                //Blacklist file
    /**
     * mysql, pu and bu stay null unless MySQL is enabled. pc stays null unless the connection also
     * succeeds.
     */
    public MySQL mysql = null;                  //MySQL instance
    public PardonUser pu = null;                //Pardoned user table
    public PardonedCache pc = null;             //Pardoned user cache
    public BanUser bu = null;                   //Banned user table

    /**
     * The factory is static so that newChain can be called without a plugin reference. It is only
     * set in onEnable, so newChain must not be called before that.
     */
    private static TaskChainFactory taskChainFactory;

    /**
     * Creates a new task chain.
     */
    public static <T> TaskChain<T> newChain() {
        return taskChainFactory.newChain();
    }

    /**
     * This function is executed when the plugin enabled.
     */
    @Override
    public void onEnable() {
        // The factory is created first, so task chains are available to everything started later
        // in enable.
        taskChainFactory = BungeeTaskChainFactory.create(this);
        //Make config from file if it's not exist
        createConfig();
        // The list files are created before anything loads them, and createConfig runs before
        // getConfig reads config_bungee.yml from disk.
        createBlacklist();
        createWhitelist();

        //Load AntiProxy configurations
        antiProxyConfig = new AntiProxyConfig(getConfig());

        ConfigCache config = ConfigCache.getInstance();
        // These getInstance calls are made only to create each singleton before later code uses
        // it.
        Debug.getInstance();

        //Console instance
        ConsoleMessage console = ConsoleMessage.getInstance();

        ServiceManager.getInstance();
        CacheUtil.getInstance();

        //Warn user if he not set up the key
        if (config.getKey().equalsIgnoreCase("-1"))
            console.m(ChatColor.RED + "BAD KEY! PLEASE CHANGE IMMEDIATELY!");

        // When banned countries are enabled, ASN checking is switched on. The request URL's
        // "&asn=0" parameter becomes "&asn=1" so that the URL agrees with the setting.
        if(config.isBannedCountriesEnabled() && config.getCheckASN() == 0) {
            config.setCheckASN(1);
            config.setRequestURL(config.getRequestURL().replace("&asn=0", "&asn=1"));
        }

        //Create an instance of MySQL if config file wants to
        if (config.isMySQLEnabled()) {
            Debug.getInstance().m(ChatColor.RED + String.valueOf(config.getMySQLPort()));
            mysql = new MySQL(config.getMySQLAddress(), String.valueOf(config.getMySQLPort()), config.getMySQLDatabaseName(), config.getMySQLUsername(), config.getMySQLPassword());
            pu = new PardonUser();
            bu = new BanUser();
            // The pardon and ban tables are initialized, and the pardon cache is built, only after
            // a successful connection. If the connection fails, mysql, pu and bu remain set while
            // pc stays null.
            if (mysql.connect()) { //If connection was successfully, let's populate the cache
                console.m(ChatColor.GREEN + "Successfully connected to the database.");
                pu.initializePardonTable();
                bu.initializeBanTable();
                console.m(ChatColor.YELLOW + "Caching pardoned users. . .");
                pc = new PardonedCache(pu);
                pc.populateCache();
                console.m(ChatColor.YELLOW + "Done!");
            } else {                            //If connection was failed, let's give user console message
                console.m(ChatColor.RED + "Failed to connected to the database.");
            }
        }

        if (config.isIPTableEnabled()) {
            // If ipset cannot be initialized, the feature is turned off in the cached config, so
            // later checks of isIPTableEnabled see false.
            if (IPTablesService.getInstance().quickInitialize()) {
                console.m(ChatColor.GREEN + "ipset successfully initialized!");
                // An IOException from chain setup is only printed, and the feature stays enabled.
                try { IPTablesService.getInstance().initializeChain(); }
                catch (IOException e) { e.printStackTrace(); }
            } else {
                console.m(ChatColor.RED + "ipset unable to initialize! (are you running as root?)");
                config.setIPTableEnabled(false);
            }
        }

        //Load whitelist and blacklist
        whitelist = new ListFilter();
        blacklist = new ListFilter();
        whitelist.initialize(new File(getDataFolder(), "whitelist.txt"));
        // Each list's current hash is stored as the old hash, giving later comparisons against the
        // file a starting value.
        whitelist.setOldHash(whitelist.hash());
        blacklist.initialize(new File(getDataFolder(), "blacklist.txt"));
        blacklist.setOldHash(blacklist.hash());

        // The two list services are started here. The explicit cacheFromFile calls below fill both
        // caches directly as well.
        ServiceManager.getInstance().getWhitelistService().start();
        ServiceManager.getInstance().getBlacklistService().start();
        whitelist.cacheFromFile();
        blacklist.cacheFromFile();

        //Register player listener
        getProxy().getPluginManager().registerListener(this, new PlayerListener(this));

        //Register command listener
        CommandNoProxyBungee command = new CommandNoProxyBungee(this);
        // The command matches these keys case-insensitively and scans them in the order they are
        // put.
        command.getSubcommandList().put("help", new SubcommandHelp());
        command.getSubcommandList().put("ban", new SubcommandBan());
        command.getSubcommandList().put("cache", new SubcommandCache());
        command.getSubcommandList().put("pardon", new SubcommandPardon());
        command.getSubcommandList().put("queries", new SubcommandQueries());
        command.getSubcommandList().put("unban", new SubcommandUnban());
        command.getSubcommandList().put("unpardon", new SubcommandUnpardon());
        command.getSubcommandList().put("whitelist", new SubcommandWhitelist());
        command.getSubcommandList().put("blacklist", new SubcommandBlacklist());
        command.getSubcommandList().put("service", new SubcommandService());
        command.getSubcommandList().put("connections", new SubcommandConnection());
        command.getSubcommandList().put("config", new SubcommandConfig());
        getProxy().getPluginManager().registerCommand(this, command);

        // The connection service is started only after the listener and the command are
        // registered.
        ServiceManager.getInstance().getConnectionService().start();

        //Initiate logging filter
        java.util.logging.Filter filter = (logRecord) -> {
            String msg = logRecord.getMessage();
            String lv = logRecord.getLevel().getName();
            // If message contains any of those below, do not send it.
            if(msg.contains("{0} has connected")
                    || msg.contains("{0} has disconnected")
                    || msg.contains("PreLoginEvent")
                    || msg.contains("io.netty")
                    || lv.contains("SEVERE")){
                return false;
            }
            return true;
        };
        // setFilter replaces any filter already installed on the proxy logger.
        ProxyServer.getInstance().getLogger().setFilter(filter);
        ConsoleMessage.getInstance().m(ChatColor.GREEN + "Successfully applied LoginFilter!");

    }

    @Override
    public void onDisable() {
        whitelist.disable();
        blacklist.disable();
        if (mysql != null) {
            mysql.closeConnection();
        }
    }

    /**
     * The bundled config_bungee.yml is copied into the data folder only when no such file exists,
     * so user edits are kept. An IOException stops enable with a RuntimeException.
     */
    private void createConfig() {
        if (!getDataFolder().exists())
            getDataFolder().mkdir();

        File configFile = new File(getDataFolder(), "config_bungee.yml");
        if (!configFile.exists()) {
            try {
                configFile.createNewFile();
                try (InputStream is = getResourceAsStream("config_bungee.yml");
                     OutputStream os = new FileOutputStream(configFile)) {
                    ByteStreams.copy(is, os);
                }
            } catch (IOException e) {
                throw new RuntimeException("Unable to create configuration file", e);
            }
        }
    }

    /**
     * Creates an empty blacklist.txt when it is absent. Errors are printed, not thrown, so enable
     * continues.
     */
    private void createBlacklist() {
        try {
            if(!getDataFolder().exists()) {
                getDataFolder().mkdirs();
            }
            File f = new File(getDataFolder(), "blacklist.txt");
            if(!f.exists()) {
                getLogger().info("blacklist.txt not found, creating!");
                f.createNewFile();
            } else {
                getLogger().info("blacklist.txt found, loading!");
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same steps as createBlacklist, for whitelist.txt.
     */
    private void createWhitelist() {
        try {
            if(!getDataFolder().exists()) {
                getDataFolder().mkdirs();
            }
            File f = new File(getDataFolder(), "whitelist.txt");
            if(!f.exists()) {
                getLogger().info("whitelist.txt not found, creating!");
                f.createNewFile();
            } else {
                getLogger().info("whitelist.txt found, loading!");
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This function fetches the configuration
     * @return Configuration container
     */
    public Configuration getConfig() {
        // The file is read again on every call. On an IOException this returns null, and that null
        // is what onEnable then passes to AntiProxyConfig.
        try {
            return ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(getDataFolder(), "config_bungee.yml"));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
