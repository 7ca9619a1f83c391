/*
 * Checks the blacklist on a fixed interval and reloads its cache from file only when it reports an
 * edit, logging either outcome through Debug. Running state is the scheduler task id, -1 when
 * stopped.
 */
package me.noproxy.bukkit.util.service;

import me.noproxy.bukkit.NoProxy;
import me.noproxy.bukkit.util.ConfigCache;
import me.noproxy.shared.Debug;
import me.noproxy.shared.service.Service;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class BlacklistService implements Service {

	private NoProxy plugin = NoProxy.getPlugin(NoProxy.class);
	private int id = -1;
	
	@Override
	public boolean start() {
		try {
			id = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> 
			{
				if(plugin.blacklist.isEdited())
				{
					Debug.getInstance().m(ChatColor.GREEN + "Blacklist edited, updating cache!");
					plugin.blacklist.cacheFromFile();
				}
				else
				{
					Debug.getInstance().m(ChatColor.RED + "Blacklist unedited, doing nothing.");
				}
			}, 0, 60L*20*ConfigCache.getInstance().getBlackWhitelistRefresh());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean stop() {
		Bukkit.getScheduler().cancelTask(id);
		// Resetting the id after cancelling is what makes isRunning() report false.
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
		return "BLACKLIST_SERVICE";
	}

}
