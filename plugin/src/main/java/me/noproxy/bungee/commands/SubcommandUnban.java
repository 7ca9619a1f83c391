/*
 * Handles the unban subcommand: a sender with noproxy.unban and exactly one argument either
 * removes a banned IP or, with "help", gets help for the ban and unban commands. The argument has
 * its slashes removed and is checked by BanUser.quickValidate. It is then passed to deleteIP on
 * the plugin's shared bu object. Deleting needs plugin.mysql to be non-null; help does not.
 */
package me.noproxy.bungee.commands;

import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.bungee.commands.util.Subcommand;
import me.noproxy.bungee.mysql.BanUser;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;

public class SubcommandUnban implements Subcommand {
    /**
     * Looked up by the plugin name "NoProxy" and cast to NoProxyBungee; it supplies mysql, the
     * shared bu object and the denial text.
     */
    private NoProxyBungee plugin = (NoProxyBungee)ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");

    @Override
    public void execute(CommandSender sender, String[] args){
        if(sender.hasPermission("noproxy.unban")){
            // Exactly one argument is accepted; any other count gives the "supply an IP" message.
            if(args.length == 1){
                // "help" is matched ignoring case and checked before the MySQL test, so help works
                // even with MySQL off.
                if(!args[0].equalsIgnoreCase("help")){
                    if(plugin.mysql != null){
                        // This new BanUser is used only to validate; the deletion itself goes
                        // through the plugin's shared bu instance.
                        BanUser bu = new BanUser();
                        String IP = args[0].replace("/", "");
                        if(bu.quickValidate(IP)){
                            // No reply is sent from here on success; deleteIP receives the sender,
                            // the cleaned address and a true flag.
                            plugin.bu.deleteIP(sender, IP, true);
                        }else{
                            sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.DARK_RED + "Invalid username.").create());
                        }
                    }else{
                        sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.RED + "You must enable MySQL to be able to unpardon users!").create());
                    }
                }else{
                    // Each entry after the header is clickable: SUGGEST_COMMAND fills the chat box
                    // with the command text without sending it, and hovering shows the permission
                    // node.
                    sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.WHITE + "• " + net.md_5.bungee.api.ChatColor.LIGHT_PURPLE  + "NoProxy: " + net.md_5.bungee.api.ChatColor.WHITE + "Ban/Unban Help:").create());
                    sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.WHITE + "• " + net.md_5.bungee.api.ChatColor.AQUA + "/noproxy ban <IP> - " + net.md_5.bungee.api.ChatColor.WHITE + "Ban an IP from the server.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy ban ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" +
                            net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Permission Node: " + net.md_5.bungee.api.ChatColor.AQUA + "noproxy.ban").create())).create());
                    sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.WHITE + "• " + net.md_5.bungee.api.ChatColor.AQUA + "/noproxy ban list - " +
                            net.md_5.bungee.api.ChatColor.GRAY + "List all banned IPs.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy ban list")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" +
                            net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Permission Node: " + net.md_5.bungee.api.ChatColor.AQUA + "noproxy.ban.list").create())).create());
                    sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.WHITE + "• " + net.md_5.bungee.api.ChatColor.AQUA + "/noproxy ban help - " +
                            net.md_5.bungee.api.ChatColor.WHITE + "Show this message.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy ban help")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" +
                            net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Permission Node: " + net.md_5.bungee.api.ChatColor.AQUA + "noproxy.ban").create())).create());
                    // The unban entry suggests "/noproxy unban " with a trailing space so the IP
                    // can be typed right after.
                    sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.WHITE + "• " + net.md_5.bungee.api.ChatColor.AQUA + "/noproxy unban <IP> - " +
                            net.md_5.bungee.api.ChatColor.GRAY + "Unban an IP from the server.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy unban ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Click to run me!\n\n " +
                            net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Permission Node: " + net.md_5.bungee.api.ChatColor.AQUA + "noproxy.unban").create())).create());
                }
            }else{
                sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.RED + "Please supply an IP to unban.").create());
            }
        }else{
            // A sender without noproxy.unban gets the configured denial whatever arguments they
            // gave.
            sender.sendMessage(new ComponentBuilder(plugin.antiProxyConfig.getPermissionDenied()).create());
        }
    }

    @Override
    public String getDescription() {
        return null;
    }
}
