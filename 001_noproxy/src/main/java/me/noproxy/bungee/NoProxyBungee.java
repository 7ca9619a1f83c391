package me.noproxy.bungee;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import me.noproxy.bungee.commands.CommandNoProxy;
import me.noproxy.bungee.listener.PlayerListener;
import me.noproxy.bungee.mysql.BanUser;
import me.noproxy.bungee.mysql.MySQL;
import me.noproxy.bungee.mysql.PardonUser;
import me.noproxy.bungee.util.AntiProxyConfig;
import me.noproxy.bungee.util.PardonedCache;
import me.noproxy.shared.CacheUtil;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public final class NoProxyBungee extends Plugin {
	/*
	 * Config Cache
	 */
	public AntiProxyConfig c;
	/*
	 * Connection
	 */
	public MySQL mysql = null;
	public PardonUser pu = null;
	public PardonedCache pc = null;
	public BanUser bu = null;

	@Override
	public void onEnable() {
		createConfig();
		getProxy().getPluginManager().registerCommand(this, new CommandNoProxy());
		getProxy().getPluginManager().registerListener(this, new PlayerListener(this));
		c = new AntiProxyConfig(getConfig());
		/*
		 * A key of -1 means the key is bad
		 */
		if(c.getKey().equalsIgnoreCase("-1"))
		{
			getProxy().getConsole().sendMessage("[NoProxyFree]" + ChatColor.RED + "BAD KEY! PLEASE UPDATE IMMEDIATELY!");
		}
		if(c.getMySQLEnabled())
		{
			mysql = new MySQL(c.getMySQLAddress(), c.getMySQLPort(), c.getDatabaseName(), c.getMySQLUsername(), c.getMySQLPassword());
			pu = new PardonUser();
			bu = new BanUser();
			if(mysql.connect())
			{
				getProxy().getConsole().sendMessage(ChatColor.GREEN + "Successfully connected to the database.");
				/*
				 * Initialize the tables
				 */
				pu.initializePardonTable();
				bu.initializeBanTable();
				getProxy().getConsole().sendMessage(ChatColor.YELLOW + "Caching pardoned users. . .");
				pc = new PardonedCache(pu);
				pc.populateCache();
				getProxy().getConsole().sendMessage(ChatColor.YELLOW + "Done!");
			}
			else
			{
				getProxy().getConsole().sendMessage(ChatColor.RED + "Failed to connected to the database.");
			}
		}
		updateCache(c.getCacheRetention());
	}

	@Override
	public void onDisable() {
		if(mysql != null)
		{
			mysql.closeConnection();
		}
	}

	private void createConfig()
	{
		if(!getDataFolder().exists())
		{
			getDataFolder().mkdir();
		}
		File configFile = new File(getDataFolder(), "config_bungee.yml");
		if(!configFile.exists())
		{
			try
			{
				configFile.createNewFile();
				try(InputStream is = getResourceAsStream("config_bungee.yml"); OutputStream os = new FileOutputStream(configFile))
				{
					ByteStreams.copy(is, os);
				}
			}
			catch(IOException e)
			{
				throw new RuntimeException("Unable to create configuration file", e);
			}
		}
	}

	private void updateCache(long time) 
	{ 
		TaskScheduler scheduler = getProxy().getScheduler();
		scheduler.schedule(this, () -> CacheUtil.getInstance().removeIP(CacheUtil.getInstance().getLastIP()), 0, time, TimeUnit.MINUTES );
	}
	
	public Configuration getConfig()
	{
		try 
		{ 
			return ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(getDataFolder(), "config_bungee.yml")); 
		} 
		catch (IOException e) { e.printStackTrace(); } 
		return null; 
	}
}
