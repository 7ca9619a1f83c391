/*
 * Handles the /noproxy command for players. It dispatches on the first argument to the help,
 * queries, cache, pardon, unpardon, ban and unban branches, and each branch is gated by its own
 * noproxy.* permission node. Query figures come from StatisticsUtil. Cache listing and clearing go
 * through the CacheUtil singleton, with ListUtil paging the cached IPs. Pardon and ban changes go
 * to the plugin's pu and bu objects, only when plugin.mysql is non-null, and list results come
 * back through Callable callbacks that send the reply themselves.
 */
package me.noproxy.bungee.commands;

import java.util.ArrayList;
import java.util.UUID;

import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.bungee.mysql.BanUser;
import me.noproxy.bungee.util.ListUtil;
import me.noproxy.bungee.util.StatisticsUtil;
import me.noproxy.bungee.util.UUIDUtil;
import me.noproxy.shared.CacheUtil;
import me.noproxy.shared.Callable;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

/**
 * Each call to execute builds its own StatisticsUtil, ListUtil, UUIDUtil or BanUser as needed. No
 * per-call state is kept on the instance, whose only field is the plugin reference.
 */
public class CommandNoProxy extends Command {
    /**
     * Looked up by the plugin name "NoProxy" when the command object is constructed, so a plugin
     * with that name must already be registered at that moment. The cast requires it to be a
     * NoProxyBungee. The branches read antiProxyConfig, mysql, pu and bu through this reference.
     */
    private NoProxyBungee plugin = (NoProxyBungee) ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");

    public CommandNoProxy() {
        // The label given to super is what players type, so the command runs as /noproxy. The
        // subcommand words below are compared with equalsIgnoreCase, so "/noproxy CACHE LIST"
        // behaves like "/noproxy cache list".
        super("noproxy");
    }

    /**
     * Walks a nested if/else chain keyed on args[0]. Within a branch the usual order of checks is
     * permission, then argument count, then whether MySQL is available, and the player gets one
     * message at the first check that fails. For example, "/noproxy" alone gets "Please supply
     * valid arguments." and "/noproxy foo" gets "This command doesn't exist.".
     */
    public void execute(CommandSender sender, final String[] args) {
        // Only ProxiedPlayer senders are handled. For any other sender, such as the proxy console,
        // the method returns without sending anything.
        if (sender instanceof ProxiedPlayer) {
            final ProxiedPlayer p = (ProxiedPlayer) sender;
            // A null array and an empty array are treated alike. Past this check args[0] exists
            // for every comparison below.
            if (args == null || args.length == 0) {
                p.sendMessage(new ComponentBuilder(ChatColor.RED + "Please supply valid arguments.").create());
            } else {
                // Help Command
                if (args[0].equalsIgnoreCase("help")) {
                    // Permission Check
                    if (p.hasPermission("noproxy.help")) {
                        // This help lists only the queries and cache subcommands. Pardon,
                        // unpardon, ban and unban each print their own help text when given "help"
                        // as the second argument.
                        p.sendMessage(new ComponentBuilder(ChatColor.LIGHT_PURPLE + "NoProxyBungee: " + ChatColor.WHITE + "Help").create());
                        // RUN_COMMAND makes a click execute "/NoProxy queries" straight away for
                        // the player. The hover text describes the entry. Both event calls attach
                        // to the component that the ComponentBuilder has built so far.
                        p.sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "queries").color(ChatColor.AQUA).event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/NoProxy queries")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("Use this command to view important query statistics.").create())).create());
                        p.sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "cache").color(ChatColor.AQUA).event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/NoProxy cache")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("Use this command to view information about the cache.").create())).create());
                    } else {
                        // The denial text comes from the plugin's config, so every permission
                        // failure in this method shows the same configurable message.
                        p.sendMessage(new ComponentBuilder(plugin.antiProxyConfig.getPermissionDenied()).create());
                    }
                    // Queries Command
                } else if (args[0].equalsIgnoreCase("queries")) {
                    // Permission Check
                    if (p.hasPermission("noproxy.queries")) {
                        // A new StatisticsUtil is built on every queries call. The raw usage text
                        // fetched by getUsage is handed to parseUsage before any of the four
                        // getters below are read.
                        StatisticsUtil statsUtil = new StatisticsUtil();
                        String usage = statsUtil.getUsage();
                        statsUtil.parseUsage(usage);
                        p.sendMessage(new ComponentBuilder(ChatColor.LIGHT_PURPLE + "NoProxy:" + ChatColor.WHITE + " Query Statistics").create());
                        // The four lines are sent in a fixed order: today's count, the daily
                        // limit, the total count and the account tier. Each value is concatenated
                        // as returned by its getter.
                        p.sendMessage(new ComponentBuilder(ChatColor.AQUA + "Queries Today: " + ChatColor.WHITE + statsUtil.getQueriesToday()).create());
                        p.sendMessage(new ComponentBuilder(ChatColor.AQUA + "Daily Limit: " + ChatColor.WHITE + statsUtil.getDailyLimit()).create());
                        p.sendMessage(new ComponentBuilder(ChatColor.AQUA + "Queries Total: " + ChatColor.WHITE + statsUtil.getQueriesTotal()).create());
                        p.sendMessage(new ComponentBuilder(ChatColor.AQUA + "Account Tier: " + ChatColor.WHITE + statsUtil.getAccountTier()).create());
                    } else {
                        p.sendMessage(new ComponentBuilder(plugin.antiProxyConfig.getPermissionDenied()).create());
                    }
                    // Cache Command
                } else if (args[0].equalsIgnoreCase("cache")) {
                    // Permission Check
                    if (p.hasPermission("noproxy.cache")) {
                        // With no second argument the player gets the cache command summary.
                        // Otherwise args[1] chooses between list and clear.
                        if (args.length > 1) {
                            // List Cache
                            if (args[1].equalsIgnoreCase("list") && p.hasPermission("noproxy.cache.list")) {
                                // No Page Number Defined, so load page one
                                if (args.length == 2) {
                                    // A bare "/noproxy cache list" shows page 1. This branch does
                                    // the same steps as the numbered-page branch below, with the
                                    // page fixed at 1.
                                    int currentPage = 1;
                                    p.sendMessage(new ComponentBuilder(ChatColor.LIGHT_PURPLE + "NoProxy:" + ChatColor.WHITE + " Cache Page " + currentPage).create());
                                    // The "cache" argument is handed to ListUtil's constructor.
                                    // The ListUtil instance is only used for this one page.
                                    ListUtil listUtil = new ListUtil("cache");
                                    // The blacklist map's keys are the cached IPs. They are copied
                                    // into a new list on each call, in the map's key iteration
                                    // order, and ListUtil pages over that copy.
                                    ArrayList < String > ips = new ArrayList < String > ();
                                    for (String ip: CacheUtil.getInstance().getCacheBlacklist().keySet()) {
                                        ips.add(ip);
                                    }
                                    // The page text is built by parseListResponseByPage and
                                    // returned by readResponse for sending. clearReadResponse
                                    // empties it after the link is sent. Both list branches keep
                                    // this parse, read, clear order.
                                    listUtil.parseListResponseByPage(ips, currentPage);
                                    p.sendMessage(new ComponentBuilder(listUtil.readResponse()).create());
                                    // A next-page link is offered while the current page number
                                    // does not exceed what getNumberOfPages reports.
                                    if (currentPage <= listUtil.getNumberOfPages()) {
                                        BaseComponent bc = new TextComponent(ChatColor.YELLOW + "\u2022 Click to load the next 10");
                                        // The link re-runs this command with the page number plus
                                        // one. For example, page 1 produces "/noproxy cache list
                                        // 2", which then goes through the numbered-page branch
                                        // below.
                                        bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy cache list " + (currentPage + 1)));
                                        p.sendMessage(bc);
                                    }
                                    listUtil.clearReadResponse();
                                    currentPage++;
                                    // Page Number was defined, so parse arguments
                                } else {
                                    // The pattern accepts only one to nine digits. The largest
                                    // accepted value, 999999999, is below Integer.MAX_VALUE
                                    // (2147483647), so Integer.valueOf cannot overflow. Inputs
                                    // such as "-1", "2a" and the ten-digit "1234567890" are
                                    // rejected with this message and an early return. "0" passes
                                    // the pattern.
                                    if (!args[2].matches("\\d{1,9}")) {
                                        p.sendMessage(new ComponentBuilder(ChatColor.RED + "Please supply a valid page number.").create());
                                        return;
                                    }
                                    // Parsing cannot throw here, because the pattern above has
                                    // already limited args[2] to plain digits.
                                    int currentPage = Integer.valueOf(args[2]);
                                    p.sendMessage(new ComponentBuilder(ChatColor.LIGHT_PURPLE + "NoProxy:" + ChatColor.WHITE + " Cache Page " + currentPage).create());
                                    ListUtil listUtil = new ListUtil("cache");
                                    ArrayList < String > ips = new ArrayList < String > ();
                                    for (String ip: CacheUtil.getInstance().getCacheBlacklist().keySet()) {
                                        ips.add(ip);
                                    }
                                    // args[2] is parsed again here and in the page check below.
                                    // Each parse gives the same value as currentPage.
                                    listUtil.parseListResponseByPage(ips, Integer.valueOf(args[2]));
                                    p.sendMessage(new ComponentBuilder(listUtil.readResponse()).create());
                                    if (Integer.valueOf(args[2]) <= listUtil.getNumberOfPages()) {
                                        BaseComponent bc = new TextComponent(ChatColor.YELLOW + "\u2022 Click to load the next 10");
                                        // For example, "/noproxy cache list 3" sends page 3. When
                                        // 3 is within getNumberOfPages, it also sends a link that
                                        // runs "/noproxy cache list 4".
                                        bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy cache list " + (currentPage + 1)));
                                        p.sendMessage(bc);
                                    }
                                    listUtil.clearReadResponse();
                                }
                                // Clear Cache
                            } else if (args[1].equalsIgnoreCase("clear")) {
                                // Permission Check
                                if (p.hasPermission("noproxy.cache.clear")) {
                                    // Clears the blacklist held by the CacheUtil singleton. Any
                                    // other code using that same instance sees the empty cache
                                    // afterwards, not just this command.
                                    CacheUtil.getInstance().clearCacheBlacklist();
                                    p.sendMessage(new ComponentBuilder(ChatColor.AQUA + "Successfully cleared cache.").create());
                                } else {
                                    p.sendMessage(new ComponentBuilder(plugin.antiProxyConfig.getPermissionDenied()).create());
                                }
                            } else if (args[1].equalsIgnoreCase("list")) {
                                // Reached when args[1] is "list" but the player lacks
                                // noproxy.cache.list. The first list condition needs both the word
                                // and the permission, so a failed permission skips past clear to
                                // this branch. The player gets the denial message rather than the
                                // invalid-arguments one.
                                p.sendMessage(new ComponentBuilder(plugin.antiProxyConfig.getPermissionDenied()).create());
                            } else {
                                // Any other second word, for example "/noproxy cache foo", ends
                                // here.
                                p.sendMessage(new ComponentBuilder(ChatColor.RED + "Please supply valid arguments!").create());
                            }
                        } else {
                            // Shown for plain "/noproxy cache". Unlike the other help blocks,
                            // these lines carry no click or hover events.
                            p.sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Cache Commands:").create());
                            p.sendMessage(new ComponentBuilder(ChatColor.AQUA + "list - " + ChatColor.WHITE + "List all the IPs that are currently in the cache.").create());
                            p.sendMessage(new ComponentBuilder(ChatColor.AQUA + "clear - " + ChatColor.GRAY + "Clear all IPs that are currently cached..").create());
                        }
                    } else {
                        p.sendMessage(new ComponentBuilder(plugin.antiProxyConfig.getPermissionDenied()).create());
                    }
                    // Pardon User
                } else if (args[0].equalsIgnoreCase("pardon")) {
                    // Permission Check
                    if (p.hasPermission("noproxy.pardon")) {
                        // Check if user supplied enough arguments
                        if (args.length == 2) {
                            // Exactly two arguments are needed, which makes "list" and "help"
                            // reserved words here: neither can be pardoned as a username. Every
                            // other second argument is treated as a player name.
                            if (args[1].equalsIgnoreCase("list") || args[1].equalsIgnoreCase("help")) {
                                // Pardon Help
                                if (args[1].equalsIgnoreCase("help")) {
                                    // SUGGEST_COMMAND puts the command text into the player's chat
                                    // box instead of running it. That lets the player type a
                                    // username after "/noproxy pardon ". The hover shows the
                                    // permission node each entry needs.
                                    p.sendMessage(new ComponentBuilder(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Pardon/Unpardon Help:").create());
                                    p.sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy pardon <username> - " + ChatColor.WHITE + " Add a user to the" + "list of pardoned users.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy pardon ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!" + "\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.pardon").create())).create());
                                    p.sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy pardon list - " + ChatColor.GRAY + "List all pardoned users.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy pardon list")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!" + "\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.pardon.list").create())).create());
                                    p.sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy pardon help - " + ChatColor.WHITE + "Show this message.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy pardon help")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!" + "\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.pardon").create())).create());
                                    p.sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy unpardon <username> - " + ChatColor.GRAY + " Remove a user from " + "the list of pardoned users.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy unpardon ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!" + "\n\n " + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.unpardon").create())).create());
                                } else {
                                    // Permission Check
                                    if (p.hasPermission("noproxy.pardon.list")) {
                                        // Pardon data is only reached through pu when plugin.mysql
                                        // is set. When it is null, the list, add and remove paths
                                        // each stop with a red message instead.
                                        if (plugin.mysql != null) {
                                            // pu.listUsers receives the plugin, the string
                                            // "username" and a Callable. On this path nothing is
                                            // sent from execute itself: output comes only from
                                            // onSuccess or onFailure.
                                            plugin.pu.listUsers(plugin, "username", new Callable < ArrayList < String >> () {
                                                @Override
                                                public void onSuccess(ArrayList < String > done) {
                                                    p.sendMessage(new ComponentBuilder(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Pardoned Users:").create());
                                                    // The bound i <= size - 1 visits indices 0 to size -
                                                    // 1. For an empty result the bound is -1, so only
                                                    // the header line goes out. Each name is sent as its
                                                    // own chat line.
                                                    for (int i = 0; i <= done.size() - 1; i++) {
                                                        p.sendMessage(new ComponentBuilder(ChatColor.LIGHT_PURPLE + "\u2022 " + ChatColor.WHITE + done.get(i)).create());
                                                    }
                                                }
                                                @Override
                                                public void onFailure(Throwable cause) {
                                                    // The Throwable is not shown to the player. Only
                                                    // this fixed message is sent.
                                                    p.sendMessage(new ComponentBuilder(ChatColor.DARK_RED + "Failed to retrieve list of pardoned users.").create());
                                                }
                                            });
                                        } else {
                                            p.sendMessage(new ComponentBuilder(ChatColor.RED + "You must enable MySQL to be able to pardon users!").create());
                                        }
                                    } else {
                                        p.sendMessage(new ComponentBuilder(plugin.antiProxyConfig.getPermissionDenied()).create());
                                    }
                                }
                                // Add user to the list of pardoned users
                            } else {
                                // MySQL must be enabled to use this feature!
                                if (plugin.mysql != null) {
                                    String uuid;
                                    // A currently connected player with that name supplies the
                                    // UUID directly. Only when getPlayer returns null is the name
                                    // resolved through UUIDUtil.
                                    if (plugin.getProxy().getPlayer(args[1]) == null) {
                                        UUIDUtil uuidutil = new UUIDUtil(args[1]);
                                        // nameToUUID returns a string. The literal "Invalid
                                        // username" marks a name it could not resolve, and that
                                        // marker is checked below without regard to case.
                                        uuid = uuidutil.nameToUUID();
                                    } else {
                                        uuid = plugin.getProxy().getPlayer(args[1]).getUniqueId().toString();
                                    }
                                    if (!uuid.equalsIgnoreCase("Invalid username")) {
                                        // Single quotes are removed from the name handed on, so
                                        // "ab'c" becomes "abc". The UUID lookup above still used
                                        // the unmodified args[1].
                                        String username = args[1].replace("'", "");
                                        // The UUID string is parsed with UUID.fromString and
                                        // passed to pu.addUser together with the player and the
                                        // cleaned name. No success message is sent here.
                                        plugin.pu.addUser(p, UUID.fromString(uuid), username);
                                    } else {
                                        p.sendMessage(new ComponentBuilder(ChatColor.DARK_RED + "Invalid username.").create());
                                    }
                                } else {
                                    p.sendMessage(new ComponentBuilder(ChatColor.RED + "You must enable MySQL to be able to pardon users!").create());
                                }
                            }
                        } else {
                            // Any argument count other than two ends here. Both "/noproxy pardon"
                            // and "/noproxy pardon a b" get this prompt.
                            p.sendMessage(new ComponentBuilder(ChatColor.RED + "Please supply a user to pardon.").create());
                        }
                    } else {
                        p.sendMessage(new ComponentBuilder(plugin.antiProxyConfig.getPermissionDenied()).create());
                    }
                } else if (args[0].equalsIgnoreCase("unpardon")) {
                    // Permission Check
                    if (p.hasPermission("noproxy.unpardon")) {
                        if (args.length == 2) {
                            // Only "help" is reserved for unpardon. A second argument of "list" is
                            // treated as a username.
                            if (!args[1].equalsIgnoreCase("help")) {
                                // MySQL must be enabled to use this feature!
                                if (plugin.mysql != null) {
                                    String uuid;
                                    // Resolves the name the same way as pardon: a connected player
                                    // first, then UUIDUtil, with "Invalid username" as the failure
                                    // marker.
                                    if (plugin.getProxy().getPlayer(args[1]) == null) {
                                        UUIDUtil uuidutil = new UUIDUtil(args[1]);
                                        uuid = uuidutil.nameToUUID();
                                    } else {
                                        uuid = plugin.getProxy().getPlayer(args[1]).getUniqueId().toString();
                                    }
                                    if (!uuid.equalsIgnoreCase("Invalid username")) {
                                        String username = args[1].replace("'", "");
                                        // deleteUser gets the same inputs as addUser does in the
                                        // pardon branch: the player, the parsed UUID and the name
                                        // with single quotes removed.
                                        plugin.pu.deleteUser(p, UUID.fromString(uuid), username);
                                    } else {
                                        p.sendMessage(new ComponentBuilder(ChatColor.DARK_RED + "Invalid username.").create());
                                    }
                                } else {
                                    p.sendMessage(new ComponentBuilder(ChatColor.RED + "You must enable MySQL to be able to unpardon users!").create());
                                }
                                // Unpardon Help
                            } else {
                                // These four lines match the pardon help above line for line, so
                                // an edit to one block needs copying to the other.
                                p.sendMessage(new ComponentBuilder(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Pardon/Unpardon Help:").create());
                                p.sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy pardon <username> - " + ChatColor.WHITE + " Add a user to the" + "list of pardoned users.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy pardon ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!" + "\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.pardon").create())).create());
                                p.sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy pardon list - " + ChatColor.GRAY + "List all pardoned users.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy pardon list")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!" + "\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.pardon.list").create())).create());
                                p.sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy pardon help - " + ChatColor.WHITE + "Show this message.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy pardon help")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!" + "\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.pardon").create())).create());
                                p.sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy unpardon <username> - " + ChatColor.GRAY + " Remove a user from " + "the list of pardoned users.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy unpardon ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!" + "\n\n " + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.unpardon").create())).create());
                            }
                            // User did not supply a username to unpardon
                        } else {
                            // Sent for any count other than two, for example "/noproxy unpardon"
                            // with no name.
                            p.sendMessage(new ComponentBuilder(ChatColor.RED + "Please supply a user to unpardon.").create());
                        }
                    } else {
                        p.sendMessage(new ComponentBuilder(plugin.antiProxyConfig.getPermissionDenied()).create());
                    }
                    // Ban IPs and list IP bans
                } else if (args[0].equalsIgnoreCase("ban")) {
                    // Permission Check
                    if (p.hasPermission("noproxy.ban")) {
                        // Check if user supplied enough arguments
                        if (args.length == 2) {
                            // As with pardon, "list" and "help" are reserved words when exactly
                            // two arguments are given. Any other second argument is treated as an
                            // IP.
                            if (args[1].equalsIgnoreCase("list") || args[1].equalsIgnoreCase("help")) {
                                // Ban Help
                                if (args[1].equalsIgnoreCase("help")) {
                                    // SUGGEST_COMMAND fills in the chat box so an IP can be typed
                                    // after "/noproxy ban ". The hovers show each entry's
                                    // permission node.
                                    p.sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Ban/Unban Help:").create());
                                    p.sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy ban <IP> - " + ChatColor.WHITE + "Ban an IP from the server.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy ban ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!" + "\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.ban").create())).create());
                                    p.sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy ban list - " + ChatColor.GRAY + "List all banned IPs.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy ban list")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!" + "\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.ban.list").create())).create());
                                    p.sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy ban help - " + ChatColor.WHITE + "Show this message.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy ban help")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!" + "\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.ban").create())).create());
                                    p.sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy unban <IP> - " + ChatColor.GRAY + "Unban an IP from the server.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy unban ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!" + "\n\n " + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.unban").create())).create());
                                } else {
                                    // Permission Check
                                    if (p.hasPermission("noproxy.ban.list")) {
                                        // Ban data goes through bu, so the MySQL check guards the
                                        // list the same way it does for pardons.
                                        if (plugin.mysql != null) {
                                            // Unlike pu.listUsers, bu.listUsers takes no string
                                            // argument. The header and each banned entry are sent
                                            // only from onSuccess.
                                            plugin.bu.listUsers(plugin, new Callable < ArrayList < String >> () {
                                                @Override
                                                public void onSuccess(ArrayList < String > done) {
                                                    p.sendMessage(new ComponentBuilder(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Banned Users:").create());
                                                    // Same indexing as the pardon list: an empty result
                                                    // sends only the header, and each entry goes out as
                                                    // its own line.
                                                    for (int i = 0; i <= done.size() - 1; i++) {
                                                        p.sendMessage(new ComponentBuilder(ChatColor.LIGHT_PURPLE + "\u2022 " + ChatColor.WHITE + done.get(i)).create());
                                                    }
                                                }
                                                @Override
                                                public void onFailure(Throwable cause) {
                                                    p.sendMessage(new ComponentBuilder(ChatColor.DARK_RED + "Failed to retrieve list of banned users.").create());
                                                }
                                            });
                                        } else {
                                            p.sendMessage(new ComponentBuilder(ChatColor.RED + "You must enable MySQL to be able to pardon users!").create());
                                        }
                                    } else {
                                        p.sendMessage(new ComponentBuilder(plugin.antiProxyConfig.getPermissionDenied()).create());
                                    }
                                }
                                // Add IP to ban list
                            } else {
                                String IP = args[1].replace("/", "");
                                if (plugin.mysql != null) {
                                    // A new BanUser is built only to call quickValidate. The ban
                                    // itself goes through the plugin's bu instance.
                                    BanUser banUser = new BanUser();
                                    if (banUser.quickValidate(IP)) {
                                        // The player and the cleaned IP are passed to addIP with
                                        // the flag true. The unban branch passes the same true
                                        // value to deleteIP.
                                        plugin.bu.addIP(p, IP, true);
                                    } else {
                                        p.sendMessage(new ComponentBuilder(ChatColor.DARK_RED + "Invalid IP.").create());
                                    }
                                } else {
                                    p.sendMessage(new ComponentBuilder(ChatColor.RED + "You must enable MySQL to be able to pardon users!").create());
                                }
                            }
                        } else {
                            p.sendMessage(new ComponentBuilder(ChatColor.RED + "Please supply an IP to ban.").create());
                        }
                    } else {
                        p.sendMessage(new ComponentBuilder(plugin.antiProxyConfig.getPermissionDenied()).create());
                    }
                } else if (args[0].equalsIgnoreCase("unban")) {
                    // Permission Check
                    if (p.hasPermission("noproxy.unban")) {
                        // Exactly two arguments are needed, and only "help" is reserved. "/noproxy
                        // unban list" therefore runs "list" through quickValidate as an IP.
                        if (args.length == 2) {
                            // Delete IP from ban list
                            if (!args[1].equalsIgnoreCase("help")) {
                                if (plugin.mysql != null) {
                                    BanUser banUser = new BanUser();
                                    // Here the slash is stripped after the MySQL check, whereas
                                    // ban strips it before. The resulting string is the same
                                    // either way.
                                    String IP = args[1].replace("/", "");
                                    if (banUser.quickValidate(IP)) {
                                        // bu.deleteIP gets the player, the cleaned IP and the flag
                                        // true, mirroring addIP in the ban branch.
                                        plugin.bu.deleteIP(p, IP, true);
                                    } else {
                                        p.sendMessage(new ComponentBuilder(ChatColor.DARK_RED + "Invalid username.").create());
                                    }
                                } else {
                                    p.sendMessage(new ComponentBuilder(ChatColor.RED + "You must enable MySQL to be able to unpardon users!").create());
                                }
                            } else {
                                // These four lines match the ban help above, so changes to one
                                // block need copying to the other.
                                p.sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Ban/Unban Help:").create());
                                p.sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy ban <IP> - " + ChatColor.WHITE + "Ban an IP from the server.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy ban ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!" + "\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.ban").create())).create());
                                p.sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy ban list - " + ChatColor.GRAY + "List all banned IPs.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy ban list")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!" + "\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.ban.list").create())).create());
                                p.sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy ban help - " + ChatColor.WHITE + "Show this message.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy ban help")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!" + "\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.ban").create())).create());
                                p.sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy unban <IP> - " + ChatColor.GRAY + "Unban an IP from the server.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy unban ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!" + "\n\n " + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.unban").create())).create());
                            }
                        } else {
                            // Sent for any count other than two, such as "/noproxy unban" with no
                            // IP.
                            p.sendMessage(new ComponentBuilder(ChatColor.RED + "Please supply an IP to unban.").create());
                        }
                    } else {
                        p.sendMessage(new ComponentBuilder(plugin.antiProxyConfig.getPermissionDenied()).create());
                    }
                    // If the command doesn't exist
                } else {
                    // Reached by any first argument that none of the words above match, compared
                    // without regard to case.
                    p.sendMessage(new ComponentBuilder(ChatColor.RED + "This command doesn't exist.").create());
                }
            }
        }
    }
}
