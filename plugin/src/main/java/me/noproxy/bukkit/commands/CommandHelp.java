/*
 * Sends a player a permission-gated help listing of the plugin's subcommands. The single method
 * casts the sender to a Player, rejects more than one argument and checks noproxy.help. It then
 * sends a short plain-colored list, followed by clickable entries built with the BungeeCord chat
 * component API. Each clickable entry suggests its subcommand on click and shows its permission
 * node on hover. Without the permission, the configured denial message is sent instead.
 */
package me.noproxy.bukkit.commands;

import me.noproxy.bukkit.NoProxy;
import me.noproxy.bukkit.commands.util.CommandInterface;
import me.noproxy.bukkit.util.ConfigCache;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandHelp implements CommandInterface {
	private NoProxy plugin = NoProxy.getPlugin(NoProxy.class);

	/**
	 * Silences deprecation warnings raised by the chat component calls below; it has no effect on
	 * behavior.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// The cast assumes a player sender; any other CommandSender, such as the console, makes it
		// throw ClassCastException before anything is sent.
		Player p = (Player) sender;
		// With no argument or one argument (for example a single "help" token, length 1) the
		// method goes on; with two or more it returns false at once and sends no message.
		if (args.length > 1) {
			return false;
		} else if (p.hasPermission("noproxy.help")) {
			// The plain Bukkit messages come first: a header and three entries sent as legacy
			// colored strings with no click or hover behavior.
			p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Help");
			p.sendMessage(ChatColor.AQUA + "queries - "+ ChatColor.GRAY + "View important query statistics.");
			p.sendMessage(ChatColor.AQUA + "banned - "+ ChatColor.WHITE + "View information about banning proxies.");
			p.sendMessage(ChatColor.AQUA + "config - "+ ChatColor.WHITE + "View configuration settings.");
			// From here the listing is sent again through spigot(), which accepts BaseComponent
			// arrays so that click and hover events can be attached.
			p.spigot().sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "NoProxy: " +
					net.md_5.bungee.api.ChatColor.WHITE + "Help:").create());
			// Each entry follows one template: a bullet, the command, a description, a
			// SUGGEST_COMMAND click and a hover box naming the permission node. The click places
			// the command text in the chat input without sending it, and the trailing space leaves
			// room to type a further argument. Adding a subcommand means copying this block and
			// changing its command, description and node strings.
			p.spigot().sendMessage(
					new ComponentBuilder(net.md_5.bungee.api.ChatColor.WHITE + "\u2022 "
							+ net.md_5.bungee.api.ChatColor.AQUA + "/noproxy queries - " + net.md_5.bungee.api.ChatColor.WHITE
							+ "View important query statistics.")
							.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy queries "))
							.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Click to run me!\n\n"
									+ net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Permission Node: " + net.md_5.bungee.api.ChatColor.AQUA + "noproxy.queries").create()))
							.create());
			p.spigot().sendMessage(
					new ComponentBuilder(net.md_5.bungee.api.ChatColor.WHITE + "\u2022 "
							+ net.md_5.bungee.api.ChatColor.AQUA + "/noproxy banned - " + net.md_5.bungee.api.ChatColor.GRAY
							+ "View information about banning proxies.")
							.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy banned "))
							.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Click to run me!\n\n"
									+ net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Permission Node: " + net.md_5.bungee.api.ChatColor.AQUA + "noproxy.banned").create()))
							.create());
			p.spigot().sendMessage(
					new ComponentBuilder(net.md_5.bungee.api.ChatColor.WHITE + "\u2022 "
							+ net.md_5.bungee.api.ChatColor.AQUA + "/noproxy config - " + net.md_5.bungee.api.ChatColor.WHITE
							+ "View config.yml settings in-game.")
							.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy config "))
							.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Click to run me!\n\n"
									+ net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Permission Node: " + net.md_5.bungee.api.ChatColor.AQUA + "noproxy.config").create()))
							.create());
			// org.bukkit.ChatColor and the BungeeCord ChatColor both render as the same legacy
			// section-sign codes when concatenated, so mixing them within one string gives the
			// same colors.
			p.spigot().sendMessage(
					new ComponentBuilder(net.md_5.bungee.api.ChatColor.WHITE + "\u2022 "
							+ net.md_5.bungee.api.ChatColor.AQUA + "/noproxy connections - "
							+ net.md_5.bungee.api.ChatColor.GRAY + "View the current connections per" + ChatColor.GRAY
							+ " second of the server," + ChatColor.GRAY + " as well as the average connections per"
							+ ChatColor.GRAY + " second for the past five seconds.")
							.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy connections "))
							.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Click to run me!\n\n"
									+ net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Permission Node: " + net.md_5.bungee.api.ChatColor.AQUA + "noproxy.connections").create()))
							.create());
			p.spigot().sendMessage(
					new ComponentBuilder(net.md_5.bungee.api.ChatColor.WHITE + "\u2022 "
							+ net.md_5.bungee.api.ChatColor.AQUA + "/noproxy service - " + net.md_5.bungee.api.ChatColor.WHITE
							+ "View the various services that are running," + ChatColor.GRAY
							+ " as well as start/stop/restart them.")
							.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy service "))
							.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Click to run me!\n\n"
									+ net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Permission Node: " + net.md_5.bungee.api.ChatColor.AQUA + "noproxy.service").create()))
							.create());
			p.spigot().sendMessage(
					new ComponentBuilder(net.md_5.bungee.api.ChatColor.WHITE + "\u2022 "
							+ net.md_5.bungee.api.ChatColor.AQUA + "/noproxy blacklist - " + net.md_5.bungee.api.ChatColor.GRAY
							+ "View information as to how to add" + ChatColor.GRAY + ", remove, and clear the blacklist.")
							.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy blacklist "))
							.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Click to run me!\n\n"
									+ net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Permission Node: " + net.md_5.bungee.api.ChatColor.AQUA + "noproxy.blacklist").create()))
							.create());
			p.spigot().sendMessage(
					new ComponentBuilder(net.md_5.bungee.api.ChatColor.WHITE + "\u2022 "
							+ net.md_5.bungee.api.ChatColor.AQUA + "/noproxy whitelist - " + net.md_5.bungee.api.ChatColor.WHITE
							+ "View information as to how to add, remove, and clear the whitelist.")
							.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy whitelist "))
							.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Click to run me!\n\n"
									+ net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Permission Node: " + net.md_5.bungee.api.ChatColor.AQUA + "noproxy.whitelist").create()))
							.create());
			// The cache entry is the last one sent, so it appears at the bottom of the chat
			// listing.
			p.spigot().sendMessage(
					new ComponentBuilder(net.md_5.bungee.api.ChatColor.WHITE + "\u2022 "
							+ net.md_5.bungee.api.ChatColor.AQUA + "/noproxy cache - " + net.md_5.bungee.api.ChatColor.GRAY
							+ "View the cache of banned users, or clear it.")
							.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy cache "))
							.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Click to run me!\n\n"
									+ net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Permission Node: " + net.md_5.bungee.api.ChatColor.AQUA + "noproxy.cache").create()))
							.create());
		} else {
			// The denial text comes from the ConfigCache singleton, so it follows whatever the
			// cached configuration holds.
			p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
		}
		// Every path returns false, including after a full listing has been sent.
		return false;
	}
}
