/*
 * Spreads IP bans over time. add queues an address, and while the service is started a main-thread
 * task runs every 20 ticks, taking at most one address and adding it to the server's IP ban list.
 * An id of -1 marks the stopped state that isRunning reports.
 */
package me.noproxy.bukkit.util.service;

import java.util.concurrent.ConcurrentLinkedQueue;

import me.noproxy.bukkit.NoProxy;
import me.noproxy.shared.Debug;
import me.noproxy.shared.service.Service;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class BanListService implements Service {

	private NoProxy plugin = NoProxy.getPlugin(NoProxy.class);
	private int id = -1;
	/**
	 * A concurrent queue lets add be called from other threads, such as an asynchronous login
	 * handler.
	 */
	private ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();
	
	/*
	 * Queues an IP, the service bans one IP a second
	 */
	public void add(String IP)
	{
		queue.add(IP);
	}
	
	@Override
	public boolean start() {
		try {
			id = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> 
			{
				String IP = queue.poll();
				if(IP != null)
				{
					Bukkit.getBanList(BanList.Type.IP).addBan(IP, "NoProxyBungee - using proxy/vpn", null, null);
					Debug.getInstance().m(ChatColor.GREEN + "Banned IP " + ChatColor.RED + IP + ChatColor.GREEN + " for use of proxy/vpn.");
				}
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
		// Addresses still queued stay in the queue after stop and are banned once the service
		// starts again.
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
		return "BAN_LIST_SERVICE";
	}
}
