/*
 * Checks the connection counter once per second and drives the bunker or attack service from it.
 * When the current count is above the start threshold and the matching service is idle, alerted
 * players get a title and that service starts. When average() falls to the release threshold, a
 * running service is stopped. If bunker mode is enabled, no attack alerts are raised. The counter
 * is reset after every check, so get() reflects one check period.
 */
package me.noproxy.bukkit.util.service;

import me.noproxy.bukkit.NoProxy;
import me.noproxy.bukkit.util.ConfigCache;
import me.noproxy.bukkit.util.statistic.StatisticManager;
import me.noproxy.shared.service.Service;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ConnectionService implements Service {

	private NoProxy plugin = NoProxy.getPlugin(NoProxy.class);
	private int id = -1;
	
	@Override
	public boolean start() {
		try {
			id = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> 
			{
				/*
				 * Bunker
				 */
				if(ConfigCache.getInstance().isBunkerEnabled())
				{
					// Start compares get(), the count since the last reset, while release below
					// compares average(), so the two decisions use different measures.
					if(StatisticManager.getInstance().getConnections().get() > ConfigCache.getInstance().getBunkerThresholdConnections())
					{
						if(!ServiceManager.getInstance().getBunkerService().isRunning())
						{
							for(Player p : plugin.getServer().getOnlinePlayers())
							{
								if(p.hasPermission("noproxy.alert"))
								{
									p.sendTitle(ChatColor.DARK_RED + "Bunker Activated!", ChatColor.RED + String.valueOf(StatisticManager.getInstance().getConnections().get()) + " connections/second", 20, 100, 20);
								}
							}
							// The isRunning() check above keeps this from restarting, and
							// re-announcing, an active bunker every second.
							ServiceManager.getInstance().getBunkerService().start();
						}
					}
					else
					{
						// Both conditions must hold, so a release-level average does nothing when
						// the bunker is already off.
						if(StatisticManager.getInstance().getConnections().average() <= ConfigCache.getInstance().getBunkerReleaseThreshold() && ServiceManager.getInstance().getBunkerService().isRunning())
						{
							ServiceManager.getInstance().getBunkerService().stop();
						}
					}
				}
				/*
				 * Attack only
				 */
				else
				{
					if(StatisticManager.getInstance().getConnections().get() > ConfigCache.getInstance().getAttackThresholdConnections())
					{
						if(!ServiceManager.getInstance().getAttackService().isRunning())
						{
							for(Player p : plugin.getServer().getOnlinePlayers())
							{
								if(p.hasPermission("noproxy.alert"))
								{
									p.sendTitle(ChatColor.DARK_RED + "Attack Started!", ChatColor.RED + String.valueOf(StatisticManager.getInstance().getConnections().get()) + " connections/second", 20, 100, 20);
								}
							}
							ServiceManager.getInstance().getAttackService().start();
						}
					}
					else
					{
						if(StatisticManager.getInstance().getConnections().average() <= ConfigCache.getInstance().getAttackReleaseThreshold() && ServiceManager.getInstance().getAttackService().isRunning())
						{
							ServiceManager.getInstance().getAttackService().stop();
						}
					}
				}
				// Resetting here, after both checks, is what makes get() cover a single 20-tick
				// period on the next run.
				StatisticManager.getInstance().getConnections().reset();
			}, 0, 20);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean stop() {
		Bukkit.getScheduler().cancelTask(id);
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
		return "CONNECTION_SERVICE";
	}

}
