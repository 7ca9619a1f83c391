/*
 * Keeps bunker mode on for a configured number of minutes, then ends it by calling stop(), which
 * cancels the countdown and tells alerted players the bunker is off. ConnectionService can also
 * stop it early once traffic falls. The task id marks whether it is running.
 */
package me.noproxy.bukkit.util.service;

import me.noproxy.bukkit.NoProxy;
import me.noproxy.bukkit.util.ConfigCache;
import me.noproxy.bukkit.util.statistic.StatisticManager;
import me.noproxy.shared.service.Service;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class BunkerService implements Service {

	private NoProxy plugin = NoProxy.getPlugin(NoProxy.class);
	private int id = -1;
	private int timer = ConfigCache.getInstance().getBunkerTime();
	
	@Override
	public boolean start() {
		try {
			// Re-read on each start, so every activation gets a fresh full countdown.
			timer = ConfigCache.getInstance().getBunkerTime();
			id = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> 
			{
				/*
				 * Shutdown timer
				 */
				timer--;
				// The first run is at tick 0, so with a bunker time of 3 the count goes 2, 1, 0 at
				// ticks 0, 1200 and 2400, and the bunker ends about two minutes after start.
				if(timer == 0)
				{
					stop();
				}
			}, 0, 60*20);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean stop() {
		Bukkit.getScheduler().cancelTask(id);
		for(Player p : plugin.getServer().getOnlinePlayers())
		{
			if(p.hasPermission("noproxy.alert"))
			{
				p.sendTitle(ChatColor.GREEN + "Bunker Deactivated!", ChatColor.DARK_GREEN + String.valueOf(StatisticManager.getInstance().getConnections().get()) + " connections/second", 20, 100, 20);
			}
		}
		id = -1;
		return true;
	}

	@Override
	public boolean isRunning() {
		return !(id == -1);
	}
	
	@Override
	public String toString()
	{
		return "BUNKER_SERVICE";
	}
	
	public int getTimer()
	{
		return timer;
	}
}
