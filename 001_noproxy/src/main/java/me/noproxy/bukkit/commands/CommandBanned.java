package me.noproxy.bukkit.commands;

import java.util.ArrayList;
import java.util.List;

import me.noproxy.bukkit.NoProxy;
import me.noproxy.bukkit.commands.util.CommandInterface;
import me.noproxy.bukkit.util.BanListUtil;
import me.noproxy.bukkit.util.ConfigCache;
import me.noproxy.shared.CacheUtil;
import me.noproxy.shared.Callable;
import me.noproxy.shared.service.IPTablesService;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandBanned implements CommandInterface{

	private NoProxy plugin = (NoProxy) NoProxy.getPlugin(NoProxy.class);
	
	// banned add 1.1.1.1
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		Player player = (Player) sender;
		
		if (player.hasPermission("noproxy.banned")) {
			
			if (ConfigCache.getInstance().isBanOnAttempt()) {
				
				final BanListUtil banListUtil = new BanListUtil(player);
				
				if (args.length == 1) {
					player.spigot().sendMessage(new ComponentBuilder( ChatColor.LIGHT_PURPLE + 
							"NoProxy: " + ChatColor.WHITE + "Banned Help:").create());
					
					player.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy banned add <IP> - " + ChatColor.WHITE + "Ban an IP from the server.")
							.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy banned add "))
							.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.banned.add").create()))
							.create());
					
					player.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy banned list - " + ChatColor.GRAY + "List all banned IPs.")
							.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy banned list"))
							.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.banned.list").create()))
							.create());
					
					player.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy banned - " + ChatColor.WHITE + "Show this message.")
							.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy banned "))
							.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.banned").create()))
							.create());
					
					player.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy banned remove <IP> - " + ChatColor.GRAY + "Remove a banned IP from the server.")
							.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy banned remove "))
							.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n " + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.banned.remove").create()))
							.create());
					
					player.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy banned clear - " + ChatColor.GRAY + "Pardon all banned proxies.")
							.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy banned clear "))
							.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n " + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.banned.clear").create()))
							.create());
					
				} else if (args.length > 1) {
					
					if (args[1].equalsIgnoreCase("clear")) {
						if (player.hasPermission("noproxy.banned.clear")) {
							
							player.sendMessage(ChatColor.GREEN + "Clearing all banned proxies...");
							banListUtil.clearBannedIPProxies(new Callable<String>() {
								
								@Override
								public void onSuccess(String v) {
									if (v.equalsIgnoreCase("done")) {
										if (ConfigCache.getInstance().isIPTableEnabled()) {
											player.sendMessage(ChatColor.GREEN + "Flushing ipset chain...");
											IPTablesService.getInstance().quickClear(null);
										}	
										player.sendMessage(ChatColor.GREEN + "Success!");
									}
								}
								
								@Override
								public void onFailure(Throwable ex) {}
							});
						} else {
							player.sendMessage(ConfigCache.getInstance().getPermissionDenied());
						}
					} else if (args[1].equalsIgnoreCase("list")) {
						if (player.hasPermission("noproxy.banned.list")) {
							if (args.length == 2) {
								
								
								final int x[] = {1};
								banListUtil.listBannedIPProxies(new Callable<List<String>>() {

									@Override
									public void onSuccess(List<String> v) {
										
										banListUtil.parseListResponseByPage((ArrayList<String>) v, x[0]);
										
										player.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy:" + ChatColor.WHITE + " Page " + x[0]);
										player.sendMessage(banListUtil.getReadResponse());
										
										if (x[0] <= banListUtil.getNumberOfPages()) {
											BaseComponent bc = new TextComponent(org.bukkit.ChatColor.YELLOW + "" + "• Click to load the next 10");
											bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy banned list " + (x[0] + 1))); 
											player.spigot().sendMessage(bc);
										}
										
										banListUtil.clearReadResponse();
										x[0] += 1;
										
									}

									@Override
									public void onFailure(Throwable ex) {}
									
								});
								
								
							} else if (args.length > 2) {
								
							   final int x[] = new int[1];
							   
							   try {
								   x[0] = Integer.valueOf(args[2]);
							   } catch (Exception e) {
								   player.sendMessage(ChatColor.RED + "Please supply a valid page number.");
								   return true;
							   } 
							   
							   banListUtil.listBannedIPProxies(new Callable<List<String>>() {

									@Override
									public void onSuccess(List<String> v) {
										
										banListUtil.parseListResponseByPage((ArrayList<String>) v, x[0]);
										player.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy:" + ChatColor.WHITE + " Page " + x[0]);
										player.sendMessage(banListUtil.getReadResponse());
										
										if (x[0] <= banListUtil.getNumberOfPages()) {
											BaseComponent bc = new TextComponent(org.bukkit.ChatColor.YELLOW + "" + "• Click to load the next 10");
											bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy banned list " + (x[0] + 1))); 
											player.spigot().sendMessage(bc);
										}
										
										banListUtil.clearReadResponse();
										x[0] += 1;
									}

									@Override
									public void onFailure(Throwable ex) {}
								});
							   
							}
							
						} else {
							player.sendMessage(ConfigCache.getInstance().getPermissionDenied());
						}
					} else if (args[1].equalsIgnoreCase("add")) {
						//do ban ip
						if (player.hasPermission("noproxy.banned.add")) {
							if (args.length == 3) {
								banListUtil.addBanIP(args[2]);
							} else {
								player.sendMessage(ChatColor.RED + "Please supply an IP");
							}
						} else {
							player.sendMessage(ChatColor.RED + "You don't have permission to do this.");
						}
					} else if (args[1].equalsIgnoreCase("remove")) {
						if (player.hasPermission("noproxy.banned.remove")) {
							if (args.length == 3) {
								banListUtil.removeBanIP("/" + args[2]);
							} else {
								player.sendMessage(ChatColor.RED + "Please supply an IP");
							}
						} else {
							player.sendMessage(ConfigCache.getInstance().getPermissionDenied());
						}
					} else if (args[1].equalsIgnoreCase("size")) {
						if (player.hasPermission("noproxy.banned.size")) {
							player.sendMessage(ChatColor.GREEN + "There are currently " 
									+ ChatColor.RED + CacheUtil.getInstance().getCacheBlacklist().size() + ChatColor.GREEN + " proxies banned.");
						}
					}
				}
				
			} else {
				player.sendMessage(ChatColor.RED + "You must enable 'banip-on-attempt' in NoProxyBungee's config.yml to use this command!");
			}
			
		} else {
			player.sendMessage(ConfigCache.getInstance().getPermissionDenied());
		}
		
		return false;
	}

}
