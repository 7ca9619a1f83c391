package me.noproxy.bukkit;

import java.io.File;
import java.io.IOException;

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
import me.noproxy.bukkit.listener.PlayerListener;
import me.noproxy.bukkit.util.AntiProxyConfig;
import me.noproxy.bukkit.util.ConfigCache;
import me.noproxy.bukkit.util.ConnectionsPerSecond;
import me.noproxy.bukkit.util.ListFilter;
import me.noproxy.bukkit.util.LoginFilter;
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
	
	public AntiProxyConfig c;
	public SilentKickUtil sk;
	
	public ConnectionsPerSecond cps;
	
	public ListFilter w, b;
	
	@Override
	public void onEnable() {
		
		long time = System.currentTimeMillis();
		
		this.createConfig();
		this.createBlacklist();
		this.createWhitelist();
		
		this.registerCommands();
		this.getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
		
		this.c = new AntiProxyConfig (getConfig());
		this.sk = new SilentKickUtil();
		
		this.cps = new ConnectionsPerSecond();
		
		ConfigCache.getInstance();
		Debug.getInstance();
		CacheUtil.getInstance();;
		ServiceManager.getInstance();
		ConsoleMessage.getInstance();
				
		if (ConfigCache.getInstance().getKey().equalsIgnoreCase("-1")) {
			ConsoleMessage.getInstance().m(ChatColor.RED + "INVALID API KEY FOUND, DISABLING...");
			this.getPluginLoader().disablePlugin(this);
			return;
		}
		
		ConsoleMessage.getInstance().m(ChatColor.GREEN + "" + "Successfully initialized all background services.");
		
		this.w = new ListFilter();
		this.b = new ListFilter();
		this.w.initialize(new File(this.getDataFolder(), "whitelist.txt"));
		this.w.setOldHash(w.hash());
		
		this.b.initialize(new File(this.getDataFolder(), "blacklist.txt"));
		this.b.setOldHash(b.hash());
		
		if (ConfigCache.getInstance().isBanOnAttempt()) {
			ConsoleMessage.getInstance().m(ChatColor.RED + "" + "BanIP on connect "
					+ "is enabled. [" + ConfigCache.getInstance().getValidateIPMode().toUpperCase() + "]");
		}
		
		if (ConfigCache.getInstance().isIPTableEnabled()) {
			try { IPTablesService.getInstance().initializeChain(); } 
			catch (IOException e) { e.printStackTrace(); }
			IPTablesService.getInstance().quickInitialize();
			ConsoleMessage.getInstance().m(ChatColor.GREEN + "ipset enabled!");
		}
		
		if (ConfigCache.getInstance().isBlackWhitelistEnabled()) {
			ServiceManager.getInstance().getWhitelistService().start();
			ServiceManager.getInstance().getBlacklistService().start();
		}
		
		ServiceManager.getInstance().getConnectionService().start();
		
		try {
			final Logger logger = (Logger) LogManager.getRootLogger();
			logger.addFilter(new LoginFilter());
			ConsoleMessage.getInstance().m(ChatColor.GREEN + "Successfully applied LoginFilter!");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		time = System.currentTimeMillis() - time;
		ConsoleMessage.getInstance().m(ChatColor.GRAY + "Took " + ChatColor.RED 
				+ time + ChatColor.GRAY + "ms to start.");
		
	}
	
	@Override
	public void onDisable() {
		if (w != null) {
			w.disable();
		}
	}

	private void registerCommands() {
		final CommandHandler commandHandler = new CommandHandler();
		commandHandler.register("noproxy", new CommandHelp());
		commandHandler.register("queries", new CommandQueries());
		commandHandler.register("banned", new CommandBanned());
		commandHandler.register("config", new CommandConfig());
		commandHandler.register("cache", new CommandCache());
		commandHandler.register("whitelist", new CommandWhitelist());
		commandHandler.register("blacklist", new CommandBlacklist());
		commandHandler.register("service", new CommandService());
		commandHandler.register("connections", new CommandConnection());
		this.getCommand("noproxy").setExecutor(commandHandler);
	}

	private void createConfig() {
		 try {
			if(!getDataFolder().exists()){
	            getDataFolder().mkdirs();
	        }
	        File file = new File(getDataFolder(), "config.yml");
	        
	        if (!file.exists()) {
	            this.getLogger().info("config.yml not found, creating!");
	            saveDefaultConfig();
	        } else {
	            this.getLogger().info("config.yml found, loading!");
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	private void createBlacklist() {
		 try {
			if(!getDataFolder().exists()){
	            getDataFolder().mkdirs();
	        }
	        File file = new File(getDataFolder(), "blacklist.txt");
	        
	        if(!file.exists()) {
	            this.getLogger().info("blacklist.txt not found, creating!");
	            file.createNewFile();
	        }
	        else{
	            this.getLogger().info("blacklist.txt found, loading!");
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	private void createWhitelist() {
		 try {
			if(!getDataFolder().exists()){
	            getDataFolder().mkdirs();
	        }
	        File file = new File(getDataFolder(), "whitelist.txt");
	        
	        if(!file.exists()) {
	            this.getLogger().info("whitelist.txt not found, creating!");
	            file.createNewFile();
	        }
	        else{
	            this.getLogger().info("whitelist.txt found, loading!");
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
}
