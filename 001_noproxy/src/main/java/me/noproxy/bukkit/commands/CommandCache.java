package me.noproxy.bukkit.commands;

import java.util.ArrayList;

import me.noproxy.bukkit.NoProxy;
import me.noproxy.bukkit.commands.util.CommandInterface;
import me.noproxy.bukkit.util.ConfigCache;
import me.noproxy.bukkit.util.ListUtil;
import me.noproxy.shared.CacheUtil;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandCache implements CommandInterface {
	private NoProxy plugin = ((NoProxy) NoProxy.getPlugin(NoProxy.class));

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		Player p = (Player) sender;

		if (p.hasPermission("noproxy.cache")) {
			if (args.length > 1) {
				if (args[1].equalsIgnoreCase("list") && p.hasPermission("noproxy.cache.list")) {
					if (args.length == 2) {
						// No page specified
						int currentPage = 1;
						p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy:" + ChatColor.WHITE + " Cache Page " + currentPage);
						ListUtil listUtil = new ListUtil("cache");
						// Generate arraylist
						ArrayList<String> ips = new ArrayList<>();
						for (String ip : CacheUtil.getInstance().getCacheBlacklist().keySet()) {
							ips.add(ip);
						}
						listUtil.parseListResponseByPage(ips, currentPage);
						p.sendMessage(listUtil.readResponse());
						if (currentPage <= listUtil.getNumberOfPages()) {
							BaseComponent bc = new TextComponent(ChatColor.YELLOW + "• Click to load the next 10");
							bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy cache list " + (currentPage + 1)));
							p.spigot().sendMessage(bc);
						}
						listUtil.clearReadResponse();
						currentPage++;
					} else if (args.length > 2) {
						// Page as 3rd argument
						int currentPage = Integer.valueOf(args[2]);
						p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy:" + ChatColor.WHITE + " Cache Page " + currentPage);
						ListUtil listUtil = new ListUtil("cache");
						// Generate arraylist
						ArrayList<String> ips = new ArrayList<>();
						for (String ip : CacheUtil.getInstance().getCacheBlacklist().keySet()) {
							ips.add(ip);
						}
						listUtil.parseListResponseByPage(ips, Integer.valueOf(args[2]));
						p.sendMessage(listUtil.readResponse());
						if (Integer.valueOf(args[2]) <= listUtil.getNumberOfPages()) {
							BaseComponent bc = new TextComponent(ChatColor.YELLOW + "• Click to load the next 10");
							bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy cache list " + (currentPage + 1)));
							p.spigot().sendMessage(bc);
						}
						listUtil.clearReadResponse();
					}
				} else if (args[1].equalsIgnoreCase("clear") && p.hasPermission("noproxy.cache.clear")) {
					CacheUtil.getInstance().clearCacheBlacklist();
					p.sendMessage(ChatColor.AQUA + "Successfully cleared cache.");
				}
			} else {
				p.spigot().sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "NoProxy: " + net.md_5.bungee.api.ChatColor.WHITE + "Cache Help:").create());
				p.spigot().sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.WHITE + "• " + net.md_5.bungee.api.ChatColor.AQUA + "/noproxy cache list - " + net.md_5.bungee.api.ChatColor.WHITE + "List all the IPs that are currently in the cache.")
						.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy cache list ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
								new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Permission Node: " + net.md_5.bungee.api.ChatColor.AQUA + "noproxy.cache.list").create()))
						.create());
				p.spigot().sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.WHITE + "• " + net.md_5.bungee.api.ChatColor.AQUA + "/noproxy cache clear - " + net.md_5.bungee.api.ChatColor.GRAY + "Clear all IPs that are currently cached.")
						.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy cache clear ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
								new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Permission Node: " + net.md_5.bungee.api.ChatColor.AQUA + "noproxy.cache.clear").create()))
						.create());
				p.spigot().sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.WHITE + "• " + net.md_5.bungee.api.ChatColor.AQUA + "/noproxy cache - " + net.md_5.bungee.api.ChatColor.WHITE + "View this help page.")
						.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy cache ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
								new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Permission Node: " + net.md_5.bungee.api.ChatColor.AQUA + "noproxy.cache").create()))
						.create());
			}
		} else {
			p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
		}
		return false;
	}

}
