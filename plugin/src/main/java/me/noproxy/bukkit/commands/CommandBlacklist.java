/*
 * Handles the blacklist subcommands for a player sender: args[1] picks add, remove, clear, list,
 * cache or size, and with no subcommand it prints a clickable help menu. Each branch needs the
 * noproxy.list permission plus its own node, and otherwise sends the configured permission-denied
 * text. Add, remove and clear work on the ArrayList returned by the ListFilter's getCache(); the
 * cache subcommand writes that list out through cacheToFile(), and clear also calls the filter's
 * own clear(). The list subcommand pages through the same list with ListUtil and adds a
 * click-to-run link for the next page.
 */
package me.noproxy.bukkit.commands;

import java.util.ArrayList;

import me.noproxy.bukkit.NoProxy;
import me.noproxy.bukkit.commands.util.CommandInterface;
import me.noproxy.bukkit.util.ConfigCache;
import me.noproxy.bukkit.util.ListFilter;
import me.noproxy.shared.ListUtil;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandBlacklist implements CommandInterface{

    /**
     * Looked up once, when the command object is built, so the plugin instance must already be
     * loaded by then.
     */
    private NoProxy plugin = NoProxy.getPlugin(NoProxy.class);
    /**
     * The filter reference is copied at construction; if plugin.blacklist is later replaced, this
     * command keeps using the old object.
     */
    private ListFilter blacklist = plugin.blacklist;

    @Override
    public boolean onCommand(CommandSender sender,Command cmd, String commandLabel, String[] args) {
        // The sender is cast straight to Player, so this method relies on only being called for
        // player senders.
        Player p = (Player)sender;
        if(p.hasPermission("noproxy.list")){
            // args[0] is the word that routed here ("blacklist" in the generated click commands),
            // so a subcommand needs at least two arguments; one argument shows the help menu
            // instead.
            if(args.length > 1){
                if(args[1].equalsIgnoreCase("add")){
                    if(p.hasPermission("noproxy.list.add")){
                        // An argument that passes quickValidate is taken as an address as written;
                        // anything else falls through and is tried as an online player's name.
                        if(args.length > 2 && blacklist.quickValidate(args[2])){
                            String IP = args[2];
                            // Duplicates are checked through the filter's contains() before the
                            // cache is touched, so the same address is not added twice by this
                            // branch.
                            if(blacklist.contains(IP)){
                                p.sendMessage(ChatColor.RED + IP + " is already in the blacklist.");
                            }else{
                                // Only the cache list changes here; nothing reaches blacklist.txt
                                // until the cache subcommand runs cacheToFile().
                                blacklist.getCache().add(IP);
                                p.sendMessage(ChatColor.GREEN + "Successfully added IP of player " + ChatColor.RED + args[2] + ChatColor.GREEN + " to blacklist.");
                            }
                        }else{
                            // getPlayer is called twice with the same name, once to test for null
                            // and once to read the address.
                            if(args.length > 2 && Bukkit.getServer().getPlayer(args[2]) != null){
                                String IP = Bukkit.getServer().getPlayer(args[2]).getAddress().toString().substring(1).split(":")[0].replaceAll("/", "");
                                if(blacklist.contains(IP)){
                                    p.sendMessage(ChatColor.RED + "IP of this player is already in the blacklist.");
                                }else{
                                    blacklist.getCache().add(IP);
                                    p.sendMessage(ChatColor.GREEN + "Successfully added IP of player " + ChatColor.RED + args[2] + ChatColor.GREEN + " to blacklist.");
                                }
                            }else{
                                // Reached both when no third argument is given and when it is
                                // neither a valid address nor an online player.
                                p.sendMessage(ChatColor.RED + "Please supply a valid IP!");
                            }
                        }

                    }else{
                        p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                    }
                    return false;
                }else if(args[1].equalsIgnoreCase("remove")){
                    if(p.hasPermission("noproxy.list.remove")){
                        // A missing address becomes null, which fails the contains check below
                        // unless the list itself holds a null.
                        String IP = args.length > 2 ? args[2] : null;

                        // This test is an exact, case-sensitive match, while the loop below
                        // removes case-insensitive matches.
                        if(blacklist.getCache().contains(IP)){
                            // Walking backwards lets remove(i) shift only entries already visited,
                            // so no element is skipped.
                            for(int i = blacklist.getCache().size() - 1; i >= 0; i--){
                                // Every matching entry is removed, not just the first, so repeated
                                // copies of the address are all dropped.
                                if(blacklist.getCache().get(i).equalsIgnoreCase(IP)){
                                    blacklist.getCache().remove(i);
                                }
                            }
                            p.sendMessage(ChatColor.GREEN + "Successfully removed IP: " + ChatColor.RED + IP + ChatColor.GREEN + " from the blacklist.");
                        }else{
                            p.sendMessage(ChatColor.GREEN + "This IP has not been blacklisted yet.");
                        }
                    }else{
                        p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                    }

                }else if(args[1].equalsIgnoreCase("clear")){
                    if(p.hasPermission("noproxy.list.clear")) {
                        // The cache list is emptied first and then the filter's own clear() runs,
                        // with a separate message after each step.
                        blacklist.getCache().clear();
                        p.sendMessage(ChatColor.GREEN + "The blacklist cache has been successfully cleared!");
                        blacklist.clear();
                        p.sendMessage(ChatColor.GREEN + "Blacklist.txt has been successfully cleared!");
                    }else{
                        p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                    }
                }else if(args[1].equalsIgnoreCase("list")){
                    if(p.hasPermission("noproxy.list.list")) {

                        // With no page argument the first page is shown.
                        if (args.length == 2) {
                            int currentPage = 1;
                            p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy:" + ChatColor.WHITE + " Blacklist Page " + currentPage);
                            ArrayList<String> pagelist = blacklist.getCache();
                            // The second argument is the entry count divided by ten with integer
                            // division: 25 entries give 2, and 9 entries give 0.
                            ListUtil listUtil = new ListUtil("blacklist", (pagelist.size() / 10));
                            listUtil.parseListResponseByPage(pagelist, currentPage);
                            p.sendMessage(listUtil.readResponse());
                            // The next-page link appears while the page is at most that count;
                            // with 25 entries, pages 1 and 2 get a link and page 3 does not.
                            if (currentPage <= listUtil.getNumberOfPages()) {
                                BaseComponent bc = new TextComponent(ChatColor.YELLOW + "\u2022 Click to load the next 10");
                                // RUN_COMMAND sends the command again with the next page number,
                                // which lands in the args.length > 2 branch.
                                bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy blacklist list " + (currentPage + 1)));
                                p.spigot().sendMessage(bc);
                            }
                            listUtil.clearReadResponse();
                            currentPage++;
                        }else if(args.length > 2){
                            // One to nine digits keeps the number below Integer.MAX_VALUE, so
                            // valueOf cannot overflow; signs and letters are rejected, while 0 is
                            // accepted.
                            if(!args[2].matches("\\d{1,9}")){
                                p.sendMessage(ChatColor.RED + "Please supply a valid page number.");
                                return false;
                            }
                            int currentPage = Integer.valueOf(args[2]);
                            p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy:" + ChatColor.WHITE + " Blacklist Page " + currentPage);
                            ArrayList<String> pagelist = blacklist.getCache();
                            ListUtil listUtil = new ListUtil("blacklist",(pagelist.size()/10));
                            listUtil.parseListResponseByPage(pagelist, currentPage);
                            p.sendMessage(listUtil.readResponse());
                            if(Integer.valueOf(args[2]) <= listUtil.getNumberOfPages()){
                                BaseComponent bc = new TextComponent(ChatColor.YELLOW + "\u2022 Click to load the next 10");
                                bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy blacklist list "  + (currentPage + 1)));
                                p.spigot().sendMessage(bc);
                            }
                            listUtil.clearReadResponse();
                        }
                    }
                }else if(args[1].equalsIgnoreCase("cache")){
                    if(p.hasPermission("noproxy.list.cache")){
                        // The boolean returned by cacheToFile() chooses between the success and
                        // the error message.
                        if(blacklist.cacheToFile()){
                            p.sendMessage(ChatColor.GREEN + "Successfully wrote whitelist cache to blacklist.txt!");
                        }else{
                            p.sendMessage(ChatColor.RED + "There was an error writing the whitelist cache to blacklist.txt.");
                        }
                    }else{
                        p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                    }
                }else if (args[1].equalsIgnoreCase("size")){
                    if(p.hasPermission("noproxy.list.size")){
                        p.sendMessage(ChatColor.GREEN + "There are currently " + ChatColor.RED + blacklist.getCache().size() + ChatColor.GREEN + " entries in the blacklist.");
                    }else{
                        p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                    }

                }
            }else{
                // Each help entry uses SUGGEST_COMMAND, which puts the command into the chat box
                // for editing instead of running it, and its hover text shows the permission node
                // it needs.
                p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Blacklist Commands:");
                p.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy blacklist add - " + ChatColor.WHITE + "Add an IP to your blacklist (so it is not checked).")
                        .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/noproxy blacklist add "))
                        .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.list.add")
                                        .create())).create());
                p.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy blacklist remove - " + ChatColor.GRAY + "Remove an IP from your blacklist (so it is checked).")
                        .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/noproxy blacklist remove "))
                        .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.list.remove")
                                        .create())).create());
                p.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy blacklist list - " + ChatColor.WHITE + "List all the IPs that are currently on your blacklist.")
                        .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/noproxy blacklist list "))
                        .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.list.list")
                                        .create())).create());
                p.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy blacklist clear - " + ChatColor.GRAY + "Clear all IPs that are currently on your blacklist.")
                        .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/noproxy blacklist clear "))
                        .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.list.clear")
                                        .create())).create());
                p.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/noproxy blacklist size - " + ChatColor.WHITE + "View the size of the blacklist cache.")
                        .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/noproxy blacklist size"))
                        .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.list.size")
                                        .create())).create());

            }
        }else{
            p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
        }
        return false;
    }
}
