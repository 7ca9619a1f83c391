/*
 * Handles the whitelist subcommand for a player, editing and showing an in-memory list of IP
 * strings held by the plugin's ListFilter. Everything needs noproxy.list; args[1] then picks add,
 * remove, clear, cache, list or size, each behind its own node, and with no second argument a
 * clickable help menu is printed. Add and remove change only the list from getCache(), cache hands
 * that list to cacheToFile(), and clear empties both the list and the filter. The list subcommand
 * shows one page and links to the next through a clickable command that calls back into this
 * method.
 */
package me.noproxy.bukkit.commands;

import java.util.ArrayList;

import me.noproxy.bukkit.NoProxy;
import me.noproxy.bukkit.commands.util.CommandInterface;
import me.noproxy.bukkit.util.ConfigCache;
import me.noproxy.bukkit.util.ListFilter;
import me.noproxy.shared.ListUtil;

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

public class CommandWhitelist implements CommandInterface {
	/**
	 * getPlugin looks up the loaded NoProxy instance by its class; field initializers run top to
	 * bottom, so plugin is set before the next line reads from it.
	 */
	private NoProxy plugin = NoProxy.getPlugin(NoProxy.class);
	/**
	 * Copies the reference in plugin.whitelist when this command object is built; if that field
	 * later points at a new ListFilter, this command keeps using the old one.
	 */
	private ListFilter whitelist = plugin.whitelist;

	@SuppressWarnings({ "unused", "unchecked" })
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// As in the service command, only a Player sender gets past this cast.
		Player p = (Player) sender;
		if (p.hasPermission("noproxy.list")) {
			// args[0] is the subcommand word, so the action sits in args[1] and its operand in
			// args[2].
			if (args.length > 1) {
				if (args[1].equalsIgnoreCase("add")) { // For adding ip addresses to whitelist
					if (p.hasPermission("noproxy.list.add")) {
						// The length check comes first so args[2] is read only when present; a
						// value passing quickValidate is stored as typed, otherwise args[2] is
						// tried as an online player's name.
						if (args.length > 2 && whitelist.quickValidate(args[2])) { // If IP is supplied.
							String IP = args[2]; // Get IP.
							if (whitelist.contains(IP)) { // If IP is already whitelisted
								p.sendMessage(ChatColor.RED + IP + " is already in the whitelist."); // Give message
							} else {
								whitelist.getCache().add(IP); // Add to cache
								p.sendMessage(
										ChatColor.GREEN + "Successfully added IP of player " + ChatColor.RED + args[2] + ChatColor.GREEN + " to whitelist.");
							}
						} else if (args.length > 2 && Bukkit.getServer().getPlayer(args[2]) != null) { // If player name is supplied instead of an IP address.
							String IP = Bukkit.getServer().getPlayer(args[2]).getAddress().toString() // Get IP address the long way.
									.substring(1).split(":")[0]
									.replaceAll("/", "");
							if (whitelist.contains(IP)) { // if IP of player is already whitelisted.
								p.sendMessage(ChatColor.RED + "IP of this player is already in the whitelist.");
							} else {
								whitelist.getCache().add(IP);
								p.sendMessage(
										ChatColor.GREEN + "Successfully added IP of player " + ChatColor.RED + args[2] + ChatColor.GREEN + " to whitelist.");
							}
						} else {
							p.sendMessage(ChatColor.RED + "Please supply a valid IP!");
						}
					} else {
						p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
					}
				} else if (args[1].equalsIgnoreCase("remove")) { // Removes an IP from the whitelist
					if (p.hasPermission("noproxy.list.remove")) {
						// List.contains uses exact, case-sensitive equality, so one exact match is
						// needed to enter the loop, which then also removes entries differing only
						// in letter case.
						if (args.length > 2 && whitelist.getCache().contains(args[2])) { // If the whitelist contains the IP
							// Walking from the last index down means remove(i) only shifts entries
							// already visited; for ["a","b","a"] it removes index 2, skips 1,
							// removes 0, leaving ["b"].
							for (int i = whitelist.getCache().size() - 1; i >= 0; i--) { // Clears every matching entry, duplicates included
								if (whitelist.getCache().get(i).equalsIgnoreCase(args[2])) {
									whitelist.getCache().remove(i);
								}
							}
							p.sendMessage(ChatColor.GREEN + "Successfully removed IP: " + ChatColor.RED + args[2] + ChatColor.GREEN + " from the whitelist.");
						} else {
							p.sendMessage(ChatColor.GREEN + "This IP has not been whitelisted yet.");
						}
					} else {
						p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
					}
				} else if (args[1].equalsIgnoreCase("clear")) { // Clears whitelist cache and whitelist.txt
					if (p.hasPermission("noproxy.list.clear")) {
						// The cache is emptied first, then whitelist.clear() is called on the
						// filter itself, with a success message after each step.
						whitelist.getCache().clear();
						p.sendMessage(ChatColor.GREEN + "The whitelist cache has been successfully cleared!");
						whitelist.clear();
						p.sendMessage(ChatColor.GREEN + "whitelist.txt has been successfully cleared!");
					} else {
						p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
					}
				} else if (args[1].equalsIgnoreCase("cache")) { // Writes whitelist cache to a txt file
					if (p.hasPermission("noproxy.list.cache")) {
						// The boolean from cacheToFile() alone decides between the green and red
						// reply.
						if (whitelist.cacheToFile() == true) {
							p.sendMessage(ChatColor.GREEN + "Successfully wrote whitelist cache to whitelist.txt!");
						} else {
							p.sendMessage(ChatColor.RED + "There was an error writing the whitelist cache to whitelist.txt.");
						}
					} else {
						p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
					}
				} else if (args[1].equalsIgnoreCase("list")) { // Lists the whitelist cache page by page
					// Without noproxy.list.list this branch sends no reply at all.
					if (p.hasPermission("noproxy.list.list")) {
						// With no page number the code mirrors the numbered branch below with
						// currentPage fixed at 1.
						if (args.length == 2) {
							int currentPage = 1;
							p.sendMessage(
									org.bukkit.ChatColor.LIGHT_PURPLE + "NoProxy:" + org.bukkit.ChatColor.WHITE + " Whitelist Cache Page " + currentPage);
							ArrayList<String> pagelist = whitelist.getCache();
							// The second argument is the entry count divided by 10 with integer
							// division, so 25 entries give 2 and 9 entries give 0.
							ListUtil wu = new ListUtil("whitelist", pagelist.size() / 10);
							wu.parseListResponseByPage(pagelist, currentPage);
							p.sendMessage(wu.readResponse());
							// The next-page button appears while the current page is at or below
							// getNumberOfPages(); clicking it runs "/noproxy whitelist list N+1",
							// which re-enters through the numbered branch.
							if (currentPage <= wu.getNumberOfPages()) {
								BaseComponent bc = new TextComponent(org.bukkit.ChatColor.YELLOW + "• Click to load the next 10");
								bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy whitelist list " + (currentPage + 1)));
								p.spigot().sendMessage(bc);
							}
							wu.clearReadResponse();

						} else if (args.length > 2) {
							// One to nine digits only: signs and text are refused, and 999999999
							// stays below Integer.MAX_VALUE (2147483647), so Integer.valueOf
							// cannot overflow; "0" still passes.
							if (!args[2].matches("\\d{1,9}")) {
								p.sendMessage(ChatColor.RED + "Please supply a valid page number.");
								return false;
							}
							int currentPage = Integer.valueOf(args[2]);
							p.sendMessage(
									org.bukkit.ChatColor.LIGHT_PURPLE + "NoProxy:" + org.bukkit.ChatColor.WHITE + " Whitelist Cache Page " + currentPage);
							ArrayList<String> pagelist = whitelist.getCache();
							ListUtil wu = new ListUtil("whitelist", pagelist.size() / 10);
							wu.parseListResponseByPage(pagelist, currentPage);
							p.sendMessage(wu.readResponse());
							if (Integer.valueOf(args[2]) <= wu.getNumberOfPages()) {
								BaseComponent bc = new TextComponent(org.bukkit.ChatColor.YELLOW + "• Click to load the next 10");
								bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy whitelist list " + (currentPage + 1)));
								p.spigot().sendMessage(bc);
							}
							wu.clearReadResponse();
						}
					}
				} else if (args[1].equalsIgnoreCase("size")) { // Checks size of the whitelist cache.
					if (p.hasPermission("noproxy.list.size")) {
						p.sendMessage(
								ChatColor.GREEN + "There are currently " + ChatColor.RED + whitelist.getCache().size() + ChatColor.GREEN + " entries in the whitelist.");
					} else {
						p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
					}
				} else {
					p.sendMessage(ChatColor.RED + "Please supply valid arguments.");
				}
			} else { 
				// Each help entry uses SUGGEST_COMMAND, which places the command text in the
				// player's chat box rather than running it, and its hover text names the
				// permission node.
				p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Whitelist Commands:");
				p.spigot().sendMessage(
						new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy whitelist add - " + ChatColor.WHITE
								+ "Add an IP to your whitelist (so it is not checked).")
										.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy whitelist add "))
										.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
												new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE
														+ "Permission Node: " + ChatColor.AQUA + "noproxy.list.add").create()))
										.create());
				p.spigot().sendMessage(
						new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy whitelist remove - " + ChatColor.GRAY
								+ "Remove an IP from your whitelist (so it is checked).")
										.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy whitelist remove "))
										.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
												new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE
														+ "Permission Node: " + ChatColor.AQUA + "noproxy.list.remove").create()))
										.create());
				p.spigot().sendMessage(
						new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy whitelist list - " + ChatColor.WHITE
								+ "List all the IPs that are currently on your whitelist.")
										.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy whitelist list "))
										.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
												new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE
														+ "Permission Node: " + ChatColor.AQUA + "noproxy.list.list").create()))
										.create());
				p.spigot().sendMessage(
						new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy whitelist clear - " + ChatColor.GRAY
								+ "Clear all IPs that are currently on your whitelist.")
										.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
												"/noproxy whitelist clear "))
										.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
												new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE
														+ "Permission Node: " + ChatColor.AQUA + "noproxy.list.clear").create()))
										.create());
				p.spigot().sendMessage(
						new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy whitelist size - " + ChatColor.WHITE
								+ "View the size of the whitelist cache.")
										.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
												"/noproxy whitelist size"))
										.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
												new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE
														+ "Permission Node: " + ChatColor.AQUA + "noproxy.list.size").create()))
										.create());
			}
		} else {
			p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
		}

		return false;
	}
}
