/*
 * Shows connection-rate statistics from the shared StatisticManager to a sender who holds the
 * connections permission: the current value, its average and its stored history. Anyone else gets
 * the permission-denied text from ConfigCache.
 */
package me.noproxy.bungee.commands;

import me.noproxy.bukkit.util.statistic.StatisticManager;
import me.noproxy.bungee.commands.util.Subcommand;
import me.noproxy.bungee.util.ConfigCache;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;

public class SubcommandConnection implements Subcommand {

	private StatisticManager statistic = StatisticManager.getInstance();
	
	@Override
	public void execute(CommandSender sender, String[] args) {
		
		if(sender.hasPermission("noproxy.connections"))
		{
			sender.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy:" + ChatColor.WHITE + " Connection Statistics");
			sender.sendMessage(ChatColor.AQUA + "Connections/Second: " + ChatColor.WHITE + String.valueOf(statistic.getConnections().get()));
			sender.sendMessage(ChatColor.AQUA + "Average (5s): " + ChatColor.WHITE + statistic.getConnections().average() );
			// The history is printed with its own toString, so the format of this line depends on
			// the type getHistory returns.
			sender.sendMessage(ChatColor.AQUA + "History (5s): " + ChatColor.WHITE + statistic.getConnections().getHistory().toString());
		
		}
		else
		{
			sender.sendMessage(ConfigCache.getInstance().getPermissionDenied());
		}
	}
	
	public String getDescription() { return null; }

}
