/*
 * Shows an "Attack Ongoing!" title to every player holding noproxy.alert, repeating while an
 * attack is flagged, and a closing title when stopped. ConnectionService starts and stops it. The
 * scheduler task id doubles as the running flag, with -1 meaning idle.
 */
package me.noproxy.bukkit.util.service;

import me.noproxy.bukkit.NoProxy;
import me.noproxy.bukkit.util.ConfigCache;
import me.noproxy.bukkit.util.statistic.StatisticManager;
import me.noproxy.shared.service.Service;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class AttackService implements Service {

	private NoProxy plugin = NoProxy.getPlugin(NoProxy.class);
	private int id = -1;
	/**
	 * Minutes between alerts, read once when the object is built; start() does not re-read it, so
	 * later config changes are not used.
	 */
	private int timer = ConfigCache.getInstance().getAttackTimeNotify();
	
	@Override
	public boolean start() {
		try {
			// Delay 0 sends the first alert at once; the period turns minutes into ticks at 20 per
			// second, so a timer of 5 gives 6000 ticks.
			id = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, this::sendAttackMessage, 0, 60L*20*timer);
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
				// The closing title shows the current per-second count from get(), while the
				// repeating alert shows average().
				p.sendTitle(ChatColor.GREEN + "Attack Finished!", ChatColor.DARK_GREEN + String.valueOf(StatisticManager.getInstance().getConnections().get()) + " connections/second", 20, 100, 20);
			}
		}
		id = -1;
		return true;
	}

	public void sendAttackMessage()
	{
		for(Player p : plugin.getServer().getOnlinePlayers())
		{
			if(p.hasPermission("noproxy.alert"))
			{
				p.sendTitle(ChatColor.DARK_RED + "Attack Ongoing!", ChatColor.RED + String.valueOf(StatisticManager.getInstance().getConnections().average()) + " connections/second", 20, 100, 20);
			}
		}
	}
	
	@Override
	public boolean isRunning() {
		return !(id == -1);
	}
	
	@Override
	public String toString()
	{
		return "ATTACK_SERVICE";
	}
	
	public int getTimer()
	{
		return timer;
	}
}
