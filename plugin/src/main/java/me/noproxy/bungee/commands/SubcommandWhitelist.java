/*
 * Manages the plugin's IP whitelist, held by a ListFilter, through the actions add, remove, clear,
 * cache, list and size. Every action needs noproxy.list and then its own noproxy.list sub-node.
 * add and remove edit the list returned by getCache directly, cache asks the filter to write that
 * list out with cacheToFile, and clear empties the list and then calls the filter's own clear.
 * list pages through the cache ten entries at a time with ListUtil and adds a clickable link to
 * the next page. A missing or unknown action falls back to sendHelp.
 */
package me.noproxy.bungee.commands;

import java.util.ArrayList;

import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.bungee.commands.util.Subcommand;
import me.noproxy.bungee.util.ConfigCache;
import me.noproxy.bungee.util.ListFilter;
import me.noproxy.shared.ListUtil;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

public class SubcommandWhitelist implements Subcommand {

    private NoProxyBungee plugin = (NoProxyBungee) ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");
    /**
     * Holds the ListFilter that plugin.whitelist referred to when this subcommand was constructed.
     * A later reassignment of that field is not seen here, though changes made to the same object
     * are.
     */
    private ListFilter whitelist = plugin.whitelist;

    @Override
    public void execute(CommandSender sender, String[] args) {
        // This outer node gates every action; each branch below then checks its own sub-node
        // before acting.
        if (sender.hasPermission("noproxy.list")) {
            if (args.length > 0) {
                if (args[0].equalsIgnoreCase("add")) {
                    if (sender.hasPermission("noproxy.list.add")) {
                        // The second argument is first tried as an IP through quickValidate; if it
                        // does not pass, it is retried below as the name of a connected player.
                        if (args.length > 1 && whitelist.quickValidate(args[1])) {
                            String IP = args[1];
                            if (!whitelist.contains(IP)) {
                                // The entry goes only into the list returned by getCache; writing
                                // it out is the separate cache action.
                                whitelist.getCache().add(IP);
                                sender.sendMessage(ChatColor.GREEN + "Successfully added IP of player " + ChatColor.RED + args[1] + ChatColor.GREEN + " to" +
                                        " whitelist.");
                            } else {
                                sender.sendMessage(ChatColor.RED + IP + " is already in the whitelist.");
                            }
                        } else {
                            // A second argument that is neither a valid IP nor the exact name of
                            // an online player gets the "valid IP" reply, as does a missing one.
                            if (args.length > 1 && ProxyServer.getInstance().getPlayer(args[1]) != null) {
                                String IP = ProxyServer.getInstance().getPlayer(args[1]).getAddress().getAddress().getHostAddress();
                                if (!whitelist.contains(IP)) {
                                    whitelist.getCache().add(IP);
                                    sender.sendMessage(ChatColor.GREEN + "Successfully added IP of player " + ChatColor.RED + args[1] + ChatColor.GREEN
                                            + " to whitelist.");
                                } else {
                                    sender.sendMessage(ChatColor.RED + "IP of this player is already in the whitelist.");
                                }
                            } else {
                                sender.sendMessage(ChatColor.RED + "Please supply a valid IP!");
                            }
                        }
                    } else {
                        sender.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                    }
                } else if (args[0].equalsIgnoreCase("remove")) {
                    if (sender.hasPermission("noproxy.list.remove")) {
                        // The guard uses the list's exact equals match, so an argument that
                        // differs only in letter case from every stored entry is reported as not
                        // whitelisted.
                        if (args.length < 2 || !whitelist.getCache().contains(args[1])) {
                            sender.sendMessage(ChatColor.GREEN + "This IP has not been whitelisted yet.");
                        } else {
                            // Iterate backwards so removals don't shift unvisited entries
                            for (int i = whitelist.getCache().size() - 1; i >= 0; i--) {
                                // Once the guard passes, every entry equal to the argument
                                // ignoring case is removed, so duplicates and case variants all go
                                // in one call.
                                if (whitelist.getCache().get(i).equalsIgnoreCase(args[1])) {
                                    whitelist.getCache().remove(i);
                                }
                            }
                            sender.sendMessage(ChatColor.GREEN + "Successfully removed IP: " + ChatColor.RED + args[1] + ChatColor.GREEN + " from the " +
                                    "whitelist.");
                        }
                    } else {
                        sender.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                    }
                } else if (args[0].equalsIgnoreCase("clear")) {
                    if (sender.hasPermission("noproxy.list.clear")) {
                        // The cache is emptied before whitelist.clear() runs, and both success
                        // messages are sent without checking any result.
                        whitelist.getCache().clear();
                        sender.sendMessage(ChatColor.GREEN + "The whitelist cache has been successfully cleared!");
                        whitelist.clear();
                        sender.sendMessage(ChatColor.GREEN + "whitelist.txt has been successfully cleared!");
                    } else {
                        sender.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                    }
                } else if (args[0].equalsIgnoreCase("cache")) {
                    if (sender.hasPermission("noproxy.list.cache")) {
                        // cacheToFile reports success as a boolean, which picks the reply.
                        if (whitelist.cacheToFile()) {
                            sender.sendMessage(ChatColor.GREEN + "Successfully wrote whitelist cache to whitelist.txt!");
                        } else {
                            sender.sendMessage(ChatColor.RED + "There was an error writing the whitelist cache to whitelist.txt.");
                        }
                    } else {
                        sender.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                    }
                } else if (args[0].equalsIgnoreCase("list")) {
                    if (sender.hasPermission("noproxy.list.list")) {
                        // With no page number the first page is shown.
                        if (args.length == 1) {
                            int currentPage = 1;
                            sender.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy:" + ChatColor.WHITE + " Whitelist Cache Page " + currentPage);
                            ArrayList<String> pagelist = whitelist.getCache();
                            // The value given to ListUtil is the cache size divided by ten using
                            // integer division, so 25 entries give 2 and 9 entries give 0.
                            ListUtil listUtil = new ListUtil("whitelist", (pagelist.size() / 10));
                            listUtil.parseListResponseByPage(pagelist, currentPage);
                            sender.sendMessage(listUtil.readResponse());
                            // The next-page link appears while the current page does not exceed
                            // ListUtil's page count; from page 1 it points at page 2.
                            if (currentPage <= listUtil.getNumberOfPages()) {
                                BaseComponent bc = new TextComponent(ChatColor.YELLOW + "• Click to load the next 10");
                                // RUN_COMMAND makes a click run the command at once, unlike the
                                // help lines, which only fill the chat box.
                                bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy whitelist list " + (currentPage + 1)));
                                sender.sendMessage(bc);
                            }
                            listUtil.clearReadResponse();
                        } else {
                            if (args.length > 1) {
                                // Only one to nine digits are allowed. The largest such value,
                                // 999999999, is below Integer.MAX_VALUE, so Integer.valueOf cannot
                                // overflow, and signs or letters are rejected with a message. A
                                // page of 0 still passes.
                                if (!args[1].matches("\\d{1,9}")) {
                                    sender.sendMessage(ChatColor.RED + "Please supply a valid page number.");
                                    return;
                                }
                                int currentPage = Integer.valueOf(args[1]);
                                sender.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy:" + ChatColor.WHITE + " Whitelist Cache Page " + currentPage);
                                ArrayList<String> pagelist = whitelist.getCache();
                                ListUtil listUtil = new ListUtil("whitelist", (pagelist.size() / 10));
                                listUtil.parseListResponseByPage(pagelist, currentPage);
                                sender.sendMessage(listUtil.readResponse());
                                if (Integer.valueOf(args[1]) <= listUtil.getNumberOfPages()) {
                                    BaseComponent bc = new TextComponent(ChatColor.YELLOW + "• Click to load the next 10");
                                    bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy whitelist list " + (currentPage + 1)));
                                    listUtil.clearReadResponse();
                                    sender.sendMessage(bc);
                                }
                            }
                        }
                    } else {
                        sender.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                    }
                } else if (args[0].equalsIgnoreCase("size")) {
                    if (sender.hasPermission("noproxy.list.size")) {
                        // Counts the entries currently in the in-memory cache list.
                        sender.sendMessage(ChatColor.GREEN + "There are currently " + ChatColor.RED + whitelist.getCache().size() + ChatColor.GREEN + " entries " +
                                "in the whitelist.");
                    } else {
                        sender.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                    }
                } else {
                    // An unknown action shows the help rather than an error, the same as giving no
                    // action at all.
                    sendHelp(sender);
                }
            } else {
                sendHelp(sender);
            }
        } else {
            sender.sendMessage(ConfigCache.getInstance().getPermissionDenied());
        }
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * Checks noproxy.list itself instead of relying on execute's check, because it is public. Each
     * line suggests its command on click and shows the permission node it needs on hover.
     */
    public void sendHelp(CommandSender sender) {
        if (sender.hasPermission("noproxy.list")) {
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Whitelist Commands:");
            sender.sendMessage(
                    new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy whitelist add - " + ChatColor.WHITE + "Add an IP to your whitelist " +
                            "(so it is not checked).")
                            .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy whitelist add "))
                            .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" +
                                    ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.list.add").create())).create());
            sender.sendMessage(
                    new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy whitelist remove - " + ChatColor.GRAY + "Remove an IP from your " +
                            "whitelist (so it is checked).")
                            .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy whitelist remove "))
                            .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" +
                                    ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.list.remove").create())).create());
            sender.sendMessage(
                    new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy whitelist list - " + ChatColor.WHITE + "List all the IPs that are " +
                            "currently on your whitelist.")
                            .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy whitelist list "))
                            .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" +
                                    ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.list.list").create())).create());
            sender.sendMessage(
                    new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy whitelist clear - " + ChatColor.GRAY + "Clear all IPs that are " +
                            "currently on your whitelist.")
                            .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy whitelist clear "))
                            .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" +
                                    ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.list.clear").create())).create());
            sender.sendMessage(
                    new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy whitelist size - " + ChatColor.WHITE + "View the size of the " +
                            "whitelist cache.")
                            .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy whitelist size"))
                            .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" +
                                    ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.list.size").create())).create());
        } else {
            sender.sendMessage(ConfigCache.getInstance().getPermissionDenied());
        }
    }
}
