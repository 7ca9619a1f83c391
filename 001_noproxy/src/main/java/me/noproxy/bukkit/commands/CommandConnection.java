package me.noproxy.bukkit.commands;

import me.noproxy.bukkit.NoProxy;
import me.noproxy.bukkit.commands.util.CommandInterface;
import me.noproxy.bukkit.util.ConfigCache;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandConnection implements CommandInterface {
	private NoProxy plugin = (NoProxy) NoProxy.getPlugin(NoProxy.class);


	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		Player p = (Player) sender;
		if (p.hasPermission("noproxy.connections")) {
			p.sendMessage(ChatColor.GREEN + "There are currently " + ChatColor.RED + plugin.cps.getConnections() + ChatColor.GREEN + " connections/second being sent to the server.");
			p.sendMessage(ChatColor.GREEN + "Connections per second over the last five seconds: " + ChatColor.RED + plugin.cps.getHistory().toString());
			p.sendMessage(ChatColor.GREEN + "Average connections per second over the last five seconds: " + ChatColor.RED + plugin.cps.average());
		} else {
			p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
		}
		return false;
	}
}
