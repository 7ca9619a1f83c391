/*
 * Handles "/noproxy ban". A sender with noproxy.ban gives a first argument that is either a
 * keyword (list, help, size or clear) or an IP to ban. Banning and listing need MySQL. Listing
 * gets the banned IPs through a callback and shows them ten per page, with a clickable link to the
 * next page. size reports how many entries the plugin's ban table holds. clear flushes ipset, the
 * database table, or both, depending on which features are enabled.
 */
package me.noproxy.bungee.commands;

import java.util.ArrayList;

import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.bungee.commands.util.Subcommand;
import me.noproxy.bungee.mysql.BanUser;
import me.noproxy.bungee.util.ConfigCache;
import me.noproxy.bungee.util.IPTablesService;
import me.noproxy.shared.Callable;
import me.noproxy.shared.ListUtil;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

public class SubcommandBan implements Subcommand {

    private NoProxyBungee plugin;

    public SubcommandBan(){
        // The running plugin is found by the name "NoProxy", and the cast requires it to be this
        // NoProxyBungee instance.
        plugin = (NoProxyBungee) ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {

        // Every path, including help and the keywords, first needs noproxy.ban. list, size and
        // clear each also need their own node.
        if (sender.hasPermission("noproxy.ban")) {

            if (args.length >= 1) {
                // Keywords are compared case-insensitively. Any other first argument is treated as
                // an IP to ban.
                if (!args[0].equalsIgnoreCase("list") && !args[0].equalsIgnoreCase("help") && !args[0].equalsIgnoreCase("clear") && !args[0].equalsIgnoreCase("size")) {
                    // Remove slash if present
                    String IP = args[0].replace("/", "");
                    // Check if MySQL enabled
                    if (plugin.mysql != null) {
                        // A fresh BanUser is used only to validate the IP. The ban itself is
                        // recorded through the plugin's shared plugin.bu.
                        BanUser bu = new BanUser();
                        // Check for if IP is valid
                        if (bu.quickValidate(IP)) {
                            plugin.bu.addIP(sender, IP, true);
                        } else {
                            sender.sendMessage(new ComponentBuilder(ChatColor.DARK_RED + "Invalid IP.").create());
                        }

                    } else {
                        sender.sendMessage(new ComponentBuilder(ChatColor.RED + "You must enable MySQL to be able to pardon users!").create());
                    }
                } else if (args[0].equalsIgnoreCase("help")) {
                    sendHelpMessage(sender);
                } else if (args[0].equalsIgnoreCase("list")) {
                    // Check permission
                    if (sender.hasPermission("noproxy.ban.list")) {
                        // Check if MySQL enabled
                        if (plugin.mysql != null) {
                            // The list is not built here. listUsers reports back through onSuccess
                            // with the IPs or through onFailure, and the reply is sent from there.
                            plugin.bu.listUsers(plugin, new Callable<ArrayList<String>>() {
                                @Override
                                public void onSuccess(ArrayList<String> done) {
                                    // With no page argument, page 1 is shown. With three or more
                                    // arguments, the callback sends nothing.
                                    if (args.length == 1) {
                                        int currentPage = 1;
                                        sender.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy:" + ChatColor.WHITE + " Banned Users: " + currentPage);
                                        ArrayList<String> pagelist = done;
                                        // The page count is the integer division size / 10, so 25
                                        // entries give 2 and 9 entries give 0.
                                        ListUtil listUtil = new ListUtil("whitelist", pagelist.size() / 10);
                                        listUtil.parseListResponseByPage(pagelist, currentPage);
                                        sender.sendMessage(listUtil.readResponse());
                                        // The next-page link is sent while the current page is at
                                        // most that count. With 25 entries, pages 1 and 2 get a
                                        // link and page 3 does not; with 9 entries, page 1 gets
                                        // none.
                                        if (currentPage <= listUtil.getNumberOfPages()) {
                                            BaseComponent bc = new TextComponent(ChatColor.YELLOW + "• Click to load the next 10");
                                            // Clicking runs the list command with the page after
                                            // this one, which lands in the two-argument branch
                                            // below.
                                            bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy ban list " + (currentPage + 1)));
                                            sender.sendMessage(bc);
                                        }
                                        listUtil.clearReadResponse();
                                    } else if (args.length == 2) {
                                        // The pattern accepts one to nine digits, so the largest
                                        // value, 999999999, fits in an int and Integer.valueOf
                                        // cannot overflow. Page 0 is accepted.
                                        if (!args[1].matches("\\d{1,9}")) {
                                            sender.sendMessage(ChatColor.RED + "Please supply a valid page number.");
                                            return;
                                        }
                                        int currentPage = Integer.valueOf(args[1]);
                                        sender.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy:" + ChatColor.WHITE + " Banned Users: " + currentPage);
                                        ArrayList<String> pagelist = done;
                                        ListUtil listUtil = new ListUtil("ban", pagelist.size() / 10);
                                        listUtil.parseListResponseByPage(pagelist, currentPage);
                                        sender.sendMessage(listUtil.readResponse());
                                        if (Integer.valueOf(args[1]) <= listUtil.getNumberOfPages()) {
                                            BaseComponent bc = new TextComponent(ChatColor.YELLOW + "• Click to load the next 10");
                                            bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy ban list " + (currentPage + 1)));
                                            // Here the read response is cleared only when the
                                            // next-page link is sent.
                                            listUtil.clearReadResponse();
                                            sender.sendMessage(bc);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable cause) {
                                    // Every failure gives the same fixed message, and the cause is
                                    // not shown to the sender.
                                    sender.sendMessage(new ComponentBuilder(ChatColor.DARK_RED + "Failed to retrieve list of banned users.").create());
                                }
                            });
                        } else {
                            sender.sendMessage(new ComponentBuilder(ChatColor.RED + "You must enable MySQL to be able to pardon users!").create());
                        }
                    } else {
                        sender.sendMessage(new ComponentBuilder(plugin.antiProxyConfig.getPermissionDenied()).create());
                    }
                } else if(args[0].equalsIgnoreCase("size")) {
                    if(sender.hasPermission("noproxy.ban.size")) {
                        // The count is the size of the collection returned by getBannedUsers on
                        // the plugin's ban table.
                        sender.sendMessage(ChatColor.GREEN + "There are currently " + ChatColor.RED + plugin.bu.getBannedUsers().size() + ChatColor.GREEN + " proxies banned.");
                    } else {
                        sender.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                    }
                } else if(args[0].equalsIgnoreCase("clear")) {
                    if(sender.hasPermission("noproxy.ban.clear")) {
                        // The two clears are independent. With both features enabled both run.
                        // With neither enabled, the sender gets no reply.
                        if(ConfigCache.getInstance().isIPTableEnabled()) {
                            IPTablesService.getInstance().quickClear();
                            sender.sendMessage(ChatColor.GREEN + "Successfully flushed ipset!");
                        }
                        if(ConfigCache.getInstance().isMySQLEnabled()) {
                            // clear returns whether the database table was emptied, and that
                            // choice decides which message is sent.
                            if(plugin.bu.clear()) {
                                sender.sendMessage(ChatColor.GREEN + "Successfully cleared all banned IPs from database!");
                            } else {
                                sender.sendMessage(ChatColor.RED + "Failed to clear banned IPs from database.");
                            }
                        }
                    } else {
                        sender.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                    }
                }
            } else {
                // Make sure they have permission
                if (sender.hasPermission("noproxy.ban")) {
                    // This point is reached only with no arguments, and the outer check has
                    // already confirmed noproxy.ban, so help is shown.
                    sendHelpMessage(sender);
                } else {
                    sender.sendMessage(new ComponentBuilder(plugin.antiProxyConfig.getPermissionDenied()).create());
                }
            }
        } else {
            sender.sendMessage(new ComponentBuilder(plugin.antiProxyConfig.getPermissionDenied()).create());
        }
    }

    @Override
    public String getDescription() {
        // No description text is given, so null is returned.
        return null;
    }

    /**
     * This will send all ban command help if no other arguments exist.
     *
     * @param sender - Sender of the command.
     */
    public void sendHelpMessage(CommandSender sender) {
        // Each command line puts its command text into the chat input on click, since
        // SUGGEST_COMMAND inserts rather than runs, and shows its permission node on hover.
        sender.sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Ban/Unban Help:").create());
        sender.sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy ban <IP> - " + ChatColor.WHITE + "Ban an IP from the server.").event(new ClickEvent(
                ClickEvent.Action.SUGGEST_COMMAND, "/noproxy ban ")).event(
                new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!" + "\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: "
                        + ChatColor.AQUA + "noproxy.ban").create())).create());
        sender.sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy ban list - " + ChatColor.GRAY + "List all banned IPs.").event(new ClickEvent(
                ClickEvent.Action.SUGGEST_COMMAND, "/noproxy ban list")).event(
                new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!" + "\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: "
                        + ChatColor.AQUA + "noproxy.ban.list").create())).create());
        sender.sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy ban help - " + ChatColor.WHITE + "Show this message.").event(
                new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy ban help")).event(
                new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!" + "\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: "
                        + ChatColor.AQUA + "noproxy.ban").create())).create());
        // The unban entry is listed here too, although unban is handled by its own subcommand.
        sender.sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy unban <IP> - " + ChatColor.GRAY + "Unban an IP from the server.").event(
                new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy unban ")).event(
                new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!" + "\n\n " + ChatColor.LIGHT_PURPLE + "Permission Node: "
                        + ChatColor.AQUA + "noproxy.unban").create())).create());
    }

}
