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

public class CommandWhitelist implements CommandInterface{
    private NoProxy plugin;

    public CommandWhitelist(){
        plugin = NoProxy.getPlugin(NoProxy.class);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
    	Player p = (Player) sender;
        if(p.hasPermission("noproxy.list")){
            if(args.length > 1){
                if(args[1].equalsIgnoreCase("add")){
                	if(p.hasPermission("noproxy.list.add")){
    					
    						if(plugin.w.quickValidate(args[2])){
    							plugin.w.add(args[2]);
    							plugin.w.getCache().add(args[2]);
    							p.sendMessage(ChatColor.GREEN + "Successfully whitelisted IP: " + ChatColor.RED + args[2]);
    						}else{
    							if(Bukkit.getServer().getPlayer(args[2]) != null) {
    								String IP = Bukkit.getServer().getPlayer(args[2]).getAddress().toString().substring(1).split(":")[0].replaceAll("/", "");
    								plugin.w.asyncFileContains(IP, new Callable<String>() {
										
										@Override
										public void onSuccess(String done) {
											if(done.equalsIgnoreCase("yes")) {
												p.sendMessage(ChatColor.RED + "IP of this player is already in the whitelist.");
											} else {
												plugin.w.add(IP);
												plugin.w.getCache().add(IP);
												p.sendMessage(ChatColor.GREEN + "Successfully added IP of player " + ChatColor.RED + args[2] + ChatColor.GREEN + " to whitelist.");
											}
										}
										
										@Override
										public void onFailure(java.lang.Throwable cause) {
											
										}
									});
    								
                            } else {
    							
    							p.sendMessage(ChatColor.RED + "Please supply a valid IP!");
    						}
                    	}
                    }
                }else if(args[1].equalsIgnoreCase("remove")){
                	if(p.hasPermission("noproxy.list.remove")){
    						
                        	if(plugin.w.getCache().contains(args[2])){
    							for(int i = plugin.w.getCache().size()-1; i >= 0; i--){
    								if(plugin.w.getCache().get(i).equalsIgnoreCase(args[2])){
    									plugin.w.getCache().remove(i);
    								}
    							}
                    			p.sendMessage(ChatColor.GREEN + "Successfully removed IP: " + ChatColor.RED + args[2] + ChatColor.GREEN + " from the whitelist.");
                            }else{
                            	p.sendMessage(ChatColor.GREEN + "This IP has not been whitelisted yet.");
                            }
                    }else{
                    	p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                    }
                }else if(args[1].equalsIgnoreCase("clear")){
                	if(p.hasPermission("noproxy.list.clear")){
                		
                    		plugin.w.getCache().clear();
                    		p.sendMessage(ChatColor.GREEN + "The whitelist cache has been successfully cleared!");
                    		plugin.w.clear();
                    		p.sendMessage(ChatColor.GREEN + "ListFilter.txt has been successfully cleared!");
                		
                    }else{
                        p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                    }
                }else if(args[1].equalsIgnoreCase("cache")){
                	plugin.w.cache();
                	p.sendMessage(ChatColor.GREEN + "Successfully cached whitelist!");
                }
                else if (args[1].equalsIgnoreCase("list")) {
					if (p.hasPermission("noproxy.list.list")) {
						if (args.length == 2) {
							int currentPage = 1;
							// Create first page
							p.sendMessage(org.bukkit.ChatColor.LIGHT_PURPLE + "NoProxy:" + org.bukkit.ChatColor.WHITE + " Whitelist Page " + currentPage);

							// Load page 1 data
							ListUtil wu = new ListUtil("whitelist");

							// Default current page is 1

							// Load current page
							ArrayList<String> pagelist = plugin.w.getCache();
							wu.parseListResponseByPage(pagelist, currentPage);

							// Display current page
							p.sendMessage(wu.readResponse());

							// Create a component for next page
							if (currentPage <= wu.getNumberOfPages()) {
								BaseComponent bc = new TextComponent(org.bukkit.ChatColor.YELLOW + "• Click to load the next 10");
								bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy whitelist list " + (currentPage + 1)));
								p.spigot().sendMessage(bc);
							}
							wu.clearReadResponse();

							currentPage++;
						} else if (args.length > 2) {
							// Create current page format
							int currentPage = Integer.valueOf(args[2]);
							p.sendMessage(org.bukkit.ChatColor.LIGHT_PURPLE + "NoProxy:" + org.bukkit.ChatColor.WHITE + " Whitelist Page " + currentPage);

							// Load page data
							ListUtil wu = new ListUtil("whitelist");
							wu.sendReadRequest(action.LIST);

							// Load current Page
							ArrayList<String> pagelist = plugin.w.getCache();
							wu.parseListResponseByPage(pagelist, currentPage);

							// Display current page
							p.sendMessage(wu.readResponse());

							// Create a component for next page
							if (Integer.valueOf(args[2]) <= wu.getNumberOfPages()) {
								BaseComponent bc = new TextComponent(org.bukkit.ChatColor.YELLOW + "• Click to load the next 10");
								bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy whitelist list " + (currentPage + 1)));
								p.spigot().sendMessage(bc);
							}
							wu.clearReadResponse();
						}
					}
				}
                else{
                	p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                }
            }else{
                p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Whitelist Commands:");
                p.spigot().sendMessage(new ComponentBuilder(
                		ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy whitelist add - " + ChatColor.WHITE + "Add an IP to your whitelist (so it is not checked).")
                        .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy whitelist add "))
                        .event(
                            new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                            new ComponentBuilder(
                            	ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + 
                                ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.whitelist.add"
                            ).create())).create()
                );
                p.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy whitelist remove - " + ChatColor.GRAY + "Remove an IP from your whitelist (so it is checked).")
                    .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy whitelist remove "))
                    .event(
                        new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        new ComponentBuilder(
                        	ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + 
                            ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.whitelist.remove")
                        .create())
                    )
                .create());
                p.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy whitelist list - " + ChatColor.WHITE + "List all the IPs that are currently on your whitelist.")
                    .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy whitelist list "))
                    .event(
                        new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        new ComponentBuilder(
                        	ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + 
                            ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.whitelist.list")
                        .create())
                    )
                .create());
                p.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy whitelist clear - " + ChatColor.GRAY + "Clear all IPs that are currently on your whitelist.")
                    .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy whitelist clear "))
                    .event(
                        new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        new ComponentBuilder(
                        	ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + 
                            ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.whitelist.clear")
                        .create())
                    )
                .create());
            }
        }else{
            p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
        }

        return false;
    }
}
