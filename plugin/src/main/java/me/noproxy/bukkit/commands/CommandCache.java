/*
 * Handles the cache subcommands for a player sender, working on the map returned by CacheUtil's
 * shared instance. list pages through the map's keys, clear empties the map, size reports its
 * entry count, and with no subcommand it prints a clickable help menu. Each branch needs
 * noproxy.cache plus its own node, and any other subcommand gets an invalid-arguments message.
 * Paging follows the blacklist command: ListUtil gets the entry count divided by ten, and a
 * click-to-run link requests the next page.
 */
package me.noproxy.bukkit.commands;

import java.util.ArrayList;

import me.noproxy.bukkit.commands.util.CommandInterface;
import me.noproxy.bukkit.util.ConfigCache;
import me.noproxy.shared.CacheUtil;
import me.noproxy.shared.ListUtil;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandCache implements CommandInterface{

    /**
     * The shared instance is fetched once, when this command is built, and is used by every
     * subcommand below.
     */
    private CacheUtil blacklistCache = CacheUtil.getInstance();

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        // The sender is cast straight to Player, so this method relies on only being called for
        // player senders.
        Player p = (Player) sender;
        if(p.hasPermission("noproxy.cache")){
            if(args.length > 1){
                if(args[1].equalsIgnoreCase("list")){
                    if(p.hasPermission("noproxy.cache.list")){
                        if(args.length == 2) {
                            int currentPage = 1;
                            p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy:" + ChatColor.WHITE + " Cache Page " + currentPage);
                            // The map keys are copied into a new ArrayList because ListUtil pages
                            // over a list; their order is whatever order the map's keySet iterates
                            // in.
                            ArrayList<String> ips = new ArrayList<>();

                            for (String ip : blacklistCache.getCacheBlacklist().keySet()) {
                                ips.add(ip);
                            }

                            // Integer division sets the page count: 25 cached addresses give 2,
                            // and fewer than ten give 0.
                            ListUtil listUtil = new ListUtil("cache", (ips.size() / 10));
                            listUtil.parseListResponseByPage(ips, currentPage);
                            p.sendMessage(listUtil.readResponse());
                            // With 25 keys, pages 1 and 2 get a next-page link and page 3 does
                            // not.
                            if (currentPage <= listUtil.getNumberOfPages()) {
                                BaseComponent bc = new TextComponent(ChatColor.YELLOW + "\u2022 Click to load the next 10");
                                // The link runs "/noproxy cache list 2", which comes back through
                                // the page-number branch below.
                                bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy cache list " + (currentPage + 1)));
                                p.spigot().sendMessage(bc);
                            }
                            listUtil.clearReadResponse();
                            currentPage++;
                        }else if(args.length > 2) {
                            // The pattern allows at most nine digits, so Integer.valueOf cannot
                            // overflow; page 0 passes the check.
                            if(!args[2].matches("\\d{1,9}")) {
                                p.sendMessage(ChatColor.RED + "Please supply a valid page number.");
                                return false;
                            }
                            int currentPage = Integer.valueOf(args[2]);
                            p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy:" + ChatColor.WHITE + " Cache Page " + currentPage);
                            ArrayList<String> ips = new ArrayList<>();

                            for (String ip : blacklistCache.getCacheBlacklist().keySet()) {
                                ips.add(ip);
                            }

                            ListUtil listUtil = new ListUtil("cache", (ips.size()/10));
                            // args[2] is parsed again here and gives the same value as
                            // currentPage.
                            listUtil.parseListResponseByPage(ips, Integer.valueOf(args[2]));
                            p.sendMessage(listUtil.readResponse());
                            if(Integer.valueOf(args[2]) <= listUtil.getNumberOfPages()){
                                BaseComponent bc = new TextComponent(ChatColor.YELLOW + "\u2022 Click to load the next 10");
                                bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy cache list " + (currentPage + 1)));
                                p.spigot().sendMessage(bc);
                            }
                            listUtil.clearReadResponse();
                        }
                    }else{
                        p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                    }
                }else if(args[1].equalsIgnoreCase("clear")){
                    if(p.hasPermission("noproxy.cache.clear")){
                        // Clearing the map affects what the list and size subcommands report
                        // afterwards.
                        blacklistCache.clearCacheBlacklist();
                        p.sendMessage(ChatColor.GREEN + "Successfully cleared cache.");
                    }else{
                        p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                    }
                }else if(args[1].equalsIgnoreCase("size")){
                    if(p.hasPermission("noproxy.cache.size")){
                        p.sendMessage(ChatColor.GREEN + "The cache currently has " + ChatColor.RED + blacklistCache.getCacheBlacklist().size()
                                + ChatColor.GREEN + " entries.");
                    }else{
                        p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                    }
                }else{
                    // Unknown subcommands get this message; the blacklist command has no such
                    // fallback.
                    p.sendMessage(ChatColor.RED + "Please supply valid arguments.");
                }
            }else{
                // The header is sent as a component with no click or hover event, while each entry
                // below suggests its command on click and shows its permission node on hover.
                p.spigot().sendMessage(new ComponentBuilder(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Cache Help:")
                        .create());
                p.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy cache list - " + ChatColor.WHITE + "List all the IPs that are currently in the cache.")
                        .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/noproxy cache list "))
                        .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.cache.list")
                                        .create())).create());
                p.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy cache clear - " + ChatColor.GRAY + "Clear all IPs that are currently cached.")
                        .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/noproxy cache clear "))
                        .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.cache.clear")
                                        .create())).create());
                p.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy cache size - " + ChatColor.WHITE + "View the size of the current blacklist cache")
                        .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/noproxy cache size "))
                        .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.cache.size")
                                        .create())).create());
                // This entry suggests the bare command, which leads back to this help menu.
                p.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy cache - " + ChatColor.GRAY + "View this help page.")
                        .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/noproxy cache "))
                        .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.cache")
                                        .create())).create());
            }
        }else{
            p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
        }
        return false;
    }
}
