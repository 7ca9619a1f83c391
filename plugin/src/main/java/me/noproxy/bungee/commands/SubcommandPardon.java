/*
 * Handles the pardon subcommand: a sender with noproxy.pardon and exactly one argument can pardon
 * a player by name, list pardoned users, or show help. A name is turned into a UUID from the
 * online player if one exists, otherwise through UUIDUtil.nameToUUID, and the UUID and name are
 * passed to the plugin's pu object. Both pardoning and listing need plugin.mysql to be non-null.
 * The list reply is sent from a Callable, so its messages go out whenever listUsers calls
 * onSuccess or onFailure, not when execute returns.
 */
package me.noproxy.bungee.commands;

import java.util.ArrayList;
import java.util.UUID;

import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.bungee.commands.util.Subcommand;
import me.noproxy.bungee.util.UUIDUtil;
import me.noproxy.shared.Callable;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;

public class SubcommandPardon implements Subcommand {
    /**
     * Looked up by the plugin name "NoProxy" when the object is built and cast to NoProxyBungee;
     * it supplies mysql, pu and the permission-denied text from antiProxyConfig.
     */
    private NoProxyBungee plugin = (NoProxyBungee)ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");

    @Override
    public void execute(CommandSender sender, String[] args){
        // Permission is checked before anything else, so a sender without noproxy.pardon gets the
        // configured denial whatever arguments they gave.
        if(sender.hasPermission("noproxy.pardon")){
            // Exactly one argument is accepted; none, or two or more, gives the "supply a user"
            // message, so "list" and "help" must also be the only argument.
            if(args.length == 1){
                // "list" and "help" are matched ignoring case and take priority, so either word,
                // typed as a name in any case, opens those branches instead of pardoning.
                if(!args[0].equalsIgnoreCase("list") && !args[0].equalsIgnoreCase("help")){
                    if(plugin.mysql != null){
                        String uuid;
                        // Online players take their UUID straight from the proxy; any name not
                        // online goes through UUIDUtil.
                        if (plugin.getProxy().getPlayer(args[0]) == null) {
                            UUIDUtil uuidutil = new UUIDUtil(args[0]);
                            uuid = uuidutil.nameToUUID();
                        } else {
                            uuid = plugin.getProxy().getPlayer(args[0]).getUniqueId().toString();
                        }
                        // "Invalid username", compared ignoring case, is the failure value; any
                        // other string goes to UUID.fromString, which throws
                        // IllegalArgumentException if it is not in UUID form.
                        if(!uuid.equalsIgnoreCase("Invalid username")){
                            // Every single quote is removed from the stored name, so "ab'c"
                            // becomes "abc", while the UUID lookup above used the argument
                            // unchanged.
                            String username = args[0].replace("\'","");
                            // No reply is sent here on success; the sender is handed to addUser
                            // along with the UUID and name.
                            plugin.pu.addUser(sender, UUID.fromString(uuid), username);
                        }else{
                            sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.DARK_RED + "Invalid username.").create());
                        }
                    }else{
                        sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.RED + "You must enable MySQL to be able to pardon users!").create());
                    }
                }else{
                    if(args[0].equalsIgnoreCase("help")){
                        sendHelpMessage(sender);
                    }else if(args[0].equalsIgnoreCase("list")){
                        // Listing needs noproxy.pardon.list on top of noproxy.pardon, which was
                        // checked at the start.
                        if(sender.hasPermission("noproxy.pardon.list")){
                            if(plugin.mysql != null){
                                // The result comes back only through this callback, so the header
                                // and entries are sent from onSuccess rather than after the call.
                                plugin.pu.listUsers(plugin, "username", new Callable<ArrayList<String>>() {
                                    @Override
                                    public void onSuccess(ArrayList<String> done) {
                                        sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "NoProxy: " + net.md_5.bungee.api.ChatColor.WHITE + "Pardoned Users:").create());
                                        // One bullet line is sent per entry, in list order; an
                                        // empty list sends only the header line.
                                        for(int i = 0; i <= done.size() - 1; i++) {
                                            sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "• " + net.md_5.bungee.api.ChatColor.WHITE + done.get(i)).create());
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable cause) {
                                        // The Throwable is neither shown to the sender nor logged
                                        // here.
                                        sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.DARK_RED + "Failed to retrieve list of pardoned users.").create());
                                    }
                                });
                            }else{
                                sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.RED + "You must enable MySQL to be able to pardon users!").create());
                            }
                        }else{
                            sender.sendMessage(new ComponentBuilder(plugin.antiProxyConfig.getPermissionDenied()).create());
                        }
                    }else{
                        sendHelpMessage(sender);
                    }
                }
            }else{
                sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.RED + "Please supply a user to pardon.").create());
            }
        }else{
            sender.sendMessage(new ComponentBuilder(plugin.antiProxyConfig.getPermissionDenied()).create());
        }
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * Each entry is a clickable component: SUGGEST_COMMAND puts the given text into the player's
     * chat box without sending it, and the hover text shows the permission node for that command.
     */
    public void sendHelpMessage(CommandSender sender) {
        sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "NoProxy: " + net.md_5.bungee.api.ChatColor.WHITE + "Pardon/Unpardon Help:").create());
        // The suggested text ends in a space so the player can type the username right after it.
        sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.WHITE + "• " + net.md_5.bungee.api.ChatColor.AQUA + "/noproxy pardon <username> - " + net.md_5.bungee.api.ChatColor.WHITE + " Add a user to the" +
                "list of pardoned users.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy pardon ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" +
                net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Permission Node: " + net.md_5.bungee.api.ChatColor.AQUA + "noproxy.pardon").create())).create());
        sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.WHITE + "• " + net.md_5.bungee.api.ChatColor.AQUA + "/noproxy pardon list - " +
                net.md_5.bungee.api.ChatColor.GRAY + "List all pardoned users.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy pardon list")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" +
                net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Permission Node: " + net.md_5.bungee.api.ChatColor.AQUA + "noproxy.pardon.list").create())).create());
        sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.WHITE + "• " + net.md_5.bungee.api.ChatColor.AQUA + "/noproxy pardon help - " +
                net.md_5.bungee.api.ChatColor.WHITE + "Show this message.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy pardon help")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" +
                net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Permission Node: " + net.md_5.bungee.api.ChatColor.AQUA + "noproxy.pardon").create())).create());
        // This entry is for the separate unpardon command, guarded by noproxy.unpardon, which this
        // class does not handle.
        sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.WHITE + "• " + net.md_5.bungee.api.ChatColor.AQUA + "/noproxy unpardon <username> - " +
                net.md_5.bungee.api.ChatColor.GRAY + " Remove a user from the list of pardoned users.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy unpardon ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Click to run me!\n\n " +
                net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "Permission Node: " + net.md_5.bungee.api.ChatColor.AQUA + "noproxy.unpardon").create())).create());
    }
}
