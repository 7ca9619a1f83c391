/*
 * Handles the unpardon subcommand, which takes exactly one argument: either the word help or a
 * player name. A name becomes a UUID, taken from the connected player of that name when there is
 * one and otherwise looked up through UUIDUtil. The UUID, the name and the sender then go to
 * plugin.pu.deleteUser. Each failed check answers the sender with a coloured chat message, and
 * removal is refused while plugin.mysql is null.
 */
package me.noproxy.bungee.commands;

import java.util.UUID;

import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.bungee.commands.util.Subcommand;
import me.noproxy.bungee.util.UUIDUtil;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;

public class SubcommandUnpardon implements Subcommand {

    /**
     * Looked up by the plugin name "NoProxy" when this object is built and cast to NoProxyBungee,
     * so that plugin must already be registered with the proxy's plugin manager at construction
     * time.
     */
    private NoProxyBungee plugin = (NoProxyBungee) ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (sender.hasPermission("noproxy.unpardon")) {
            // Only a single argument is accepted; zero, two or more arguments all get the "Please
            // supply a user" reply.
            if (args.length == 1) {
                // The keyword is matched ignoring case, so HELP shows the help text instead of
                // being treated as a player name.
                if (!args[0].equalsIgnoreCase("help")) {
                    if (plugin.mysql != null) {
                        String uuid;
                        // An exact-name match among connected players is used first; only names
                        // not online go through UUIDUtil.
                        if (plugin.getProxy().getPlayer(args[0]) == null) {
                            UUIDUtil uuidutil = new UUIDUtil(args[0]);
                            uuid = uuidutil.nameToUUID();
                        } else {
                            uuid = plugin.getProxy().getPlayer(args[0]).getUniqueId().toString();
                        }
                        // nameToUUID signals a failed lookup with the literal string "Invalid
                        // username". Any other string must be in the form UUID.fromString accepts,
                        // because that method throws IllegalArgumentException otherwise.
                        if (!uuid.equalsIgnoreCase("Invalid username")) {
                            // Every apostrophe is stripped from the name passed on, so an argument
                            // a'b reaches deleteUser as ab, while the UUID was resolved from the
                            // unstripped name.
                            String username = args[0].replace("'", "");
                            plugin.pu.deleteUser(sender, UUID.fromString(uuid), username);
                        } else {
                            sender.sendMessage(new ComponentBuilder(ChatColor.DARK_RED + "Invalid username.").create());
                        }
                    } else {
                        sender.sendMessage(new ComponentBuilder(ChatColor.RED + "You must enable MySQL to be able to unpardon users!").create());
                    }
                } else {
                    // The help lists the pardon commands alongside unpardon. Clicking a line
                    // pre-fills its command in the chat box, and hovering shows the permission
                    // node it needs.
                    sender.sendMessage(new ComponentBuilder(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Pardon/Unpardon Help:").create());
                    sender.sendMessage(
                            new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy pardon <username> - " + ChatColor.WHITE + " Add a user to the" +
                                    "list of pardoned users.")
                                    .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy pardon "))
                                    .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" +
                                            ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.pardon").create())).create());
                    sender.sendMessage(
                            new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy pardon list - " + ChatColor.GRAY + "List all pardoned users.")
                                    .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy pardon list"))
                                    .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" +
                                            ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.pardon.list").create())).create());
                    sender.sendMessage(
                            new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy pardon help - " + ChatColor.WHITE + "Show this message.")
                                    .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy pardon help"))
                                    .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" +
                                            ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.pardon").create())).create());
                    sender.sendMessage(
                            new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy unpardon <username> - " + ChatColor.GRAY + " Remove a user" +
                                    " from the list of pardoned users.")
                                    .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy unpardon "))
                                    .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n " +
                                            ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.unpardon").create())).create());
                }
            } else {
                sender.sendMessage(new ComponentBuilder(ChatColor.RED + "Please supply a user to unpardon.").create());
            }
        } else {
            // The denial text comes from the plugin's loaded configuration.
            sender.sendMessage(new ComponentBuilder(plugin.antiProxyConfig.getPermissionDenied()).create());
        }
    }

    @Override
    public String getDescription() {
        // No description is provided; callers of getDescription receive null.
        return null;
    }

}
