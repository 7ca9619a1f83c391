/*
 * Shows a player the plugin's query statistics, gated by the noproxy.queries permission, as five
 * chat lines: a header, queries today, the daily limit, total queries and the account tier.
 */
package me.noproxy.bukkit.commands;

import me.noproxy.bukkit.NoProxy;
import me.noproxy.bukkit.commands.util.CommandInterface;
import me.noproxy.bukkit.util.ConfigCache;
import me.noproxy.bukkit.util.StatisticsUtil;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandQueries implements CommandInterface {
	private NoProxy plugin = NoProxy.getPlugin(NoProxy.class);

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// As in the help command, a sender that is not a player makes this cast throw
		// ClassCastException.
		Player p = (Player) sender;
		if (args.length > 1) {
			return false;
		} else if (p.hasPermission("noproxy.queries")) {
			// A new StatisticsUtil is built on each call, and parseUsage is given the getUsage
			// result before any of the four getters is read.
			StatisticsUtil statistics = new StatisticsUtil(this.plugin);
			String usage = statistics.getUsage();
			statistics.parseUsage(usage);
			p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy:" + ChatColor.WHITE + " Query Statistics");
			p.sendMessage(ChatColor.AQUA + "Queries Today: " + ChatColor.WHITE + statistics.getQueriesToday());
			p.sendMessage(ChatColor.AQUA + "Daily Limit: " + ChatColor.WHITE + statistics.getDailyLimit());
			p.sendMessage(ChatColor.AQUA + "Queries Total: " + ChatColor.WHITE + statistics.getQueriesTotal());
			p.sendMessage(ChatColor.AQUA + "Account Tier: " + ChatColor.WHITE + statistics.getAccountTier());
		} else {
			p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
		}
		return false;
	}
}
