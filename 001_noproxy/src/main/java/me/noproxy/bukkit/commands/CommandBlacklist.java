package me.noproxy.bukkit.commands;

import java.util.ArrayList;

import me.noproxy.bukkit.NoProxy;
import me.noproxy.bukkit.commands.util.CommandInterface;
import me.noproxy.bukkit.util.ConfigCache;
import me.noproxy.bukkit.util.ListUtil;
import me.noproxy.shared.Callable;
import me.noproxy.shared.action;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandBlacklist implements CommandInterface {

	private NoProxy plugin = ((NoProxy) NoProxy.getPlugin(NoProxy.class));

	@Override
	public boolean onCommand(final CommandSender sender, Command cmd, String commandLabel, String[] args) {

		Player p = (Player) sender;

		if (p.hasPermission("noproxy.list")) {
			if (args.length > 1) {
				if (args[1].equalsIgnoreCase("add")) {
					if (p.hasPermission("noproxy.list.add")) {
						if (plugin.b.quickValidate(args[2])) {
							plugin.b.add(args[2]);
							plugin.b.getCache().add(args[2]);
							p.sendMessage(ChatColor.GREEN + "Successfully blacklisted IP: " + ChatColor.RED + args[2]);
						} else {
							if (Bukkit.getServer().getPlayer(args[2]) != null) {
								final String IP = Bukkit.getServer().getPlayer(args[2]).getAddress().toString().substring(1).split(":")[0].replaceAll("/", "");
								plugin.b.asyncFileContains(IP, new Callable<String>() {
									@Override
									public void onSuccess(String done) {
										if (done.equalsIgnoreCase("yes")) {
											p.sendMessage(ChatColor.RED + "IP of this player is already in the blacklist.");
										} else {
											plugin.b.add(IP);
											plugin.b.getCache().add(IP);
											p.sendMessage(ChatColor.GREEN + "Successfully added IP of player " + ChatColor.RED + args[2] + ChatColor.GREEN + " to blacklist.");
										}
									}

									@Override
									public void onFailure(Throwable cause) {
									}
								});
							} else {
								p.sendMessage(ChatColor.RED + "Please supply a valid IP!");
							}
						}
					}
				} else if (args[1].equalsIgnoreCase("remove")) {
					if (p.hasPermission("noproxy.list.remove")) {
						if (plugin.b.getCache().contains(args[2])) {
							for (int i = plugin.b.getCache().size() - 1; i >= 0; i--) {
								if (plugin.b.getCache().get(i).equalsIgnoreCase(args[2])) {
									plugin.b.getCache().remove(i);
								}
							}
							p.sendMessage(ChatColor.GREEN + "Successfully removed IP: " + ChatColor.RED + args[2] + ChatColor.GREEN + " from the blacklist.");
						} else {
							p.sendMessage(ChatColor.GREEN + "This IP has not been blacklisted yet.");
						}
					} else {
						p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
					}
				} else if (args[1].equalsIgnoreCase("clear")) {
					if (p.hasPermission("noproxy.list.clear")) {
						plugin.b.getCache().clear();
						p.sendMessage(ChatColor.GREEN + "The blacklist cache has been successfully cleared!");
						plugin.b.clear();
						p.sendMessage(ChatColor.GREEN + "Blacklist.txt has been successfully cleared!");
					} else {
						p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
					}
				} else if (args[1].equalsIgnoreCase("cache")) {
					plugin.b.cache();
					p.sendMessage(ChatColor.GREEN + "Successfully cached blacklist!");
				} else if (args[1].equalsIgnoreCase("list")) {
					if (p.hasPermission("noproxy.list.list")) {
						if (args.length == 2) {
							int currentPage = 1;
							p.sendMessage(org.bukkit.ChatColor.LIGHT_PURPLE + "NoProxy:" + org.bukkit.ChatColor.WHITE + " Blacklist Page " + currentPage);
							ListUtil listUtil = new ListUtil("blacklist");
							ArrayList<String> pagelist = plugin.b.getCache();
							listUtil.parseListResponseByPage(pagelist, currentPage);
							p.sendMessage(listUtil.readResponse());
							if (currentPage <= listUtil.getNumberOfPages()) {
								BaseComponent bc = new TextComponent(org.bukkit.ChatColor.YELLOW + "• Click to load the next 10");
								bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy blacklist list " + (currentPage + 1)));
								p.spigot().sendMessage(bc);
							}
							listUtil.clearReadResponse();
							currentPage++;
						} else if (args.length > 2) {
							int currentPage = Integer.valueOf(args[2]);
							p.sendMessage(org.bukkit.ChatColor.LIGHT_PURPLE + "NoProxy:" + org.bukkit.ChatColor.WHITE + " Blacklist Page " + currentPage);
							ListUtil listUtil = new ListUtil("blacklist");
							listUtil.sendReadRequest(action.LIST);
							ArrayList<String> pagelist = plugin.b.getCache();
							listUtil.parseListResponseByPage(pagelist, currentPage);
							p.sendMessage(listUtil.readResponse());
							if (Integer.valueOf(args[2]) <= listUtil.getNumberOfPages()) {
								BaseComponent bc = new TextComponent(org.bukkit.ChatColor.YELLOW + "• Click to load the next 10");
								bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy blacklist list " + (currentPage + 1)));
								p.spigot().sendMessage(bc);
							}
							listUtil.clearReadResponse();
						}
					}
				} else {
					p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
				}
			} else {
				p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Blacklist Commands:");
				p.spigot()
						.sendMessage(
								new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy blacklist add - " + ChatColor.WHITE + "Add an IP to your blacklist (so it is not checked).")
										.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy blacklist add ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
												new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.blacklist.add")
														.create()))
										.create());
				p.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy blacklist remove - " + ChatColor.GRAY + "Remove an IP from your blacklist (so it is checked).")
						.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy blacklist remove ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
								new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.blacklist.remove").create()))
						.create());
				p.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy blacklist list - " + ChatColor.WHITE + "List all the IPs that are currently on your blacklist.")
						.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy blacklist list ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
								new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.blacklist.list").create()))
						.create());
				p.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy blacklist clear - " + ChatColor.GRAY + "Clear all IPs that are currently on your blacklist.")
						.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy blacklist clear ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
								new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.blacklist.clear").create()))
						.create());
			}
		} else {
			p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
		}
		return false;
	}
}
