/*
 * Sends a clickable help menu, built from BungeeCord chat components, to a sender who holds the
 * help permission. Each entry shows a command and a short description. A ClickEvent places the
 * matching "/noproxy <name> " text in the player's chat input, and a HoverEvent tooltip names that
 * command's permission node. Senders without the permission get the denied text from the plugin
 * instance's antiProxyConfig, where the other subcommands read it from ConfigCache.
 */
package me.noproxy.bungee.commands;

import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.bungee.commands.util.Subcommand;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;

public class SubcommandHelp implements Subcommand {

	
	/**
	 * Looked up once, when this object is built, from the proxy's plugin manager under the name
	 * "NoProxy". The cast throws ClassCastException if that plugin is not a NoProxyBungee.
	 */
	private NoProxyBungee plugin = (NoProxyBungee) ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");
	
	@Override
	public void execute(CommandSender sender, String[] args) 
	{
		if(sender.hasPermission("noproxy.help"))
		{
			
			// The header is also built as a component, so every message here uses the same
			// component-based sendMessage overload.
			sender.sendMessage(new ComponentBuilder(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Help:").create());
			
			// Each entry follows the same chain: the label and description are joined into one
			// string, then the click event and the hover event are attached to that part, and
			// create() returns the array to send. SUGGEST_COMMAND fills the chat input without
			// sending it. The trailing space lets the player type arguments straight away. The
			// hover text is a separate component array built the same way.
			sender.sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy queries - " + ChatColor.WHITE + "View important query statistics.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy queries ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.queries").create())).create());
			// Description colours alternate between WHITE and GRAY from one entry to the next.
			// Line order here is the order shown in chat.
			sender.sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy ban - " + ChatColor.GRAY + "View information about banning proxies.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy ban ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.ban").create())).create());
			sender.sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy unban - " + ChatColor.WHITE + "View information about unbanning proxies.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy unban ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.unban").create())).create());
			sender.sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy config - " + ChatColor.GRAY + "View config.yml settings in-game.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy config ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.config").create())).create());
			// The description is a concatenation of several colour-prefixed pieces. It still forms
			// one component, so a single click or hover event covers the whole line, while the
			// embedded codes change colour partway through.
			sender.sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy connections - " + ChatColor.WHITE + "View the current connections per" + ChatColor.GRAY + " second of the server," + ChatColor.GRAY + " as well as the average connections per" + ChatColor.GRAY + " second for the past five seconds.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy connections ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.connections").create())).create());
			sender.sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy service - " + ChatColor.GRAY + "View the various services that are running," + ChatColor.GRAY + " as well as start/stop/restart them.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy service ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.service").create())).create());
			sender.sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy blacklist - " + ChatColor.WHITE + "View information as to how to add" + ChatColor.WHITE + ", remove, and clear the blacklist.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy blacklist ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.blacklist").create())).create());
			sender.sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy whitelist - " + ChatColor.GRAY + "View information as to how to add, remove, and clear the whitelist.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy whitelist ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.whitelist").create())).create());
			sender.sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy cache - " + ChatColor.WHITE + "View the cache of banned users, or clear it.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy cache ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.cache").create())).create());
			sender.sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy pardon - " + ChatColor.GRAY + "View information about pardoning users.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy pardon ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.pardon").create())).create());
			// To add an entry, copy one whole line and change the command text in three places:
			// the visible label, the suggested command and the permission node in the tooltip.
			sender.sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy unpardon - " + ChatColor.WHITE + "View information about unpardoning users.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy unpardon ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.unpardon").create())).create());
			
		}
		else 
		{
			// The denied text is wrapped in a component as returned, with no '&' colour
			// translation applied.
			sender.sendMessage(new ComponentBuilder(plugin.antiProxyConfig.getPermissionDenied()).create());
		}
	}

	@Override
	public String getDescription() {
		return null;
	}

}
