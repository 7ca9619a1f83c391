/*
 * Handles the cache subcommand. With no argument it prints help. "list [page]" pages through the
 * IPs held in the CacheUtil blacklist, and "clear" empties that blacklist. Every branch needs
 * noproxy.cache plus a permission for its own action, and the denial text comes from ConfigCache.
 * Listing copies the cache keys, lets a ListUtil format one page, sends it, and offers a clickable
 * command for the next page.
 */
package me.noproxy.bungee.commands;

import java.util.ArrayList;

import me.noproxy.bungee.commands.util.Subcommand;
import me.noproxy.bungee.util.ConfigCache;
import me.noproxy.shared.CacheUtil;
import me.noproxy.shared.ListUtil;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.TextComponent;

public class SubcommandCache implements Subcommand {

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Without noproxy.cache, any arguments, or none at all, get the permission-denied text at
        // the final else.
        if (sender.hasPermission("noproxy.cache")) {
            if (args.length > 0) {
                // This branch is taken only when noproxy.cache.list is also held. A "list" without
                // that permission falls through to the later branch that reports denial.
                if (args[0].equalsIgnoreCase("list") && sender.hasPermission("noproxy.cache.list")) {
                    int currentPage;
                    try {
                        // The second argument is parsed as given, so "0" or "-2" pass, while "x"
                        // ends the command with an error. Any arguments after it are ignored.
                        currentPage = args.length == 1 ? 1 : Integer.valueOf(args[1]);
                    } catch (NumberFormatException e) {
                        sender.sendMessage(new ComponentBuilder(ChatColor.RED + "Please supply a valid page number.").create());
                        return;
                    }
                    sender.sendMessage(new ComponentBuilder(ChatColor.LIGHT_PURPLE + "NoProxy:" + ChatColor.WHITE + " Cache Page " + currentPage).create());
                    ArrayList<String> ips = new ArrayList<>(CacheUtil.getInstance().getCacheBlacklist().keySet());
                    // The page count uses integer division, so 25 cached IPs give 2 and 9 give 0.
                    ListUtil listUtil = new ListUtil("cache", ips.size() / 10);
                    listUtil.parseListResponseByPage(ips, currentPage);
                    sender.sendMessage(new ComponentBuilder(listUtil.readResponse()).create());
                    // The link re-runs this command for currentPage + 1 while the page is at most
                    // the reported count. If that count is 2, pages 1 and 2 both show the link.
                    if (currentPage <= listUtil.getNumberOfPages()) {
                        BaseComponent bc = new TextComponent(ChatColor.YELLOW + "• Click to load the next 10");
                        bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy cache list " + (currentPage + 1)));
                        sender.sendMessage(bc);
                    }
                    listUtil.clearReadResponse();
                } else if (args[0].equalsIgnoreCase("clear")) {
                    if (sender.hasPermission("noproxy.cache.clear")) {
                        CacheUtil.getInstance().clearCacheBlacklist();
                        sender.sendMessage(new ComponentBuilder(ChatColor.AQUA + "Successfully cleared cache.").create());
                    } else {
                        sender.sendMessage(new ComponentBuilder(ConfigCache.getInstance().getPermissionDenied()).create());
                    }
                } else if (args[0].equalsIgnoreCase("list")) {
                    // This branch is reached only for "list" without noproxy.cache.list, because
                    // the first branch tested both conditions.
                    sender.sendMessage(new ComponentBuilder(ConfigCache.getInstance().getPermissionDenied()).create());
                } else {
                    sender.sendMessage(new ComponentBuilder(ChatColor.RED + "Please supply valid arguments!").create());
                }
            } else {
                sender.sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Cache Commands:").create());
                sender.sendMessage(new ComponentBuilder(ChatColor.AQUA + "list - " + ChatColor.WHITE + "List all the IPs that are currently in the cache.").create());
                sender.sendMessage(new ComponentBuilder(ChatColor.AQUA + "clear - " + ChatColor.GRAY + "Clear all IPs that are currently cached..").create());
            }
        } else {
            sender.sendMessage(new ComponentBuilder(ConfigCache.getInstance().getPermissionDenied()).create());
        }
    }

    @Override
    public String getDescription() {
        return null;
    }
}
