/*
 * Handles the "banned" subcommand, which manages IPs banned by the ban-on-attempt feature. It
 * refuses to run unless the player has noproxy.banned and ban-on-attempt is enabled. A single
 * argument prints a clickable help list; otherwise args[1] selects clear, list, add, remove or
 * size, each behind its own permission node. List and clear fetch their data through TaskChain
 * chains returned by BanListUtil, and their result callbacks run via syncLast on the main server
 * thread. Add and remove also update ipset when the IPTable option is on, and an unknown args[1]
 * does nothing.
 */
package me.noproxy.bukkit.commands;

import java.util.ArrayList;

import me.noproxy.bukkit.commands.util.CommandInterface;
import me.noproxy.bukkit.util.BanListUtil;
import me.noproxy.bukkit.util.ConfigCache;
import me.noproxy.shared.CacheUtil;
import me.noproxy.shared.service.IPTablesService;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Takes the arguments as routed by the command handler, so args[0] is the subcommand name and
 * args[1] the action.
 */
public class CommandBanned implements CommandInterface {
    /**
     * Both singletons are fetched once, when the command object is created during plugin startup.
     */
    private ConfigCache configCache = ConfigCache.getInstance();
    private IPTablesService ipTables = IPTablesService.getInstance();

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        // The sender is cast to Player without a type check, and every reply below goes through
        // this player.
        Player p = (Player) sender;
        if(p.hasPermission("noproxy.banned")) {
            if (ConfigCache.getInstance().isBanOnAttempt()) {
                // A new BanListUtil is built for each invocation and bound to the sending player.
                BanListUtil blu = new BanListUtil(p);
                // One argument means only "banned" was typed; with zero arguments the final else
                // reports a wrong argument count.
                if (args.length == 1) {
                    // NoProxy: Banned Help
                    p.spigot().sendMessage(new ComponentBuilder(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Banned Help:").create());

                    // /noproxy banned add <IP> - Ban an IP from the server.
                    p.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy banned add <IP> - " + ChatColor.WHITE + "Ban an IP from the server.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy banned add ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.banned.add").create())).create());

                    // /noproxy banned list - Lists all banned IPs.
                    p.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy banned list - " + ChatColor.GRAY + "List all banned IPs.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy banned list")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.banned.list").create())).create());

                    // /noproxy banned - Shows this message.
                    p.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy banned - " + ChatColor.WHITE + "Show this message.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy banned ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n" + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.banned").create())).create());

                    // /noproxy banned remove <IP> - Remove a banned IP from the server.
                    p.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy banned remove <IP> - " + ChatColor.GRAY + "Remove a banned IP from the server.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy banned remove ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n " + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.banned.remove").create())).create());

                    // /noproxy banned clear - Remove all banned proxies.
                    p.spigot().sendMessage(new ComponentBuilder(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy banned clear - " + ChatColor.GRAY + "Pardon all banned proxies.").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/noproxy banned clear ")).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.LIGHT_PURPLE + "Click to run me!\n\n " + ChatColor.LIGHT_PURPLE + "Permission Node: " + ChatColor.AQUA + "noproxy.banned.clear").create())).create());
                } else if (args.length > 1) {
                    if (args[1].equalsIgnoreCase("clear")) {
                        if (p.hasPermission("noproxy.banned.clear")) {
                            p.sendMessage(ChatColor.GREEN + "Clearing all banned proxies...");
                            // The chain ends in syncLast, so the callback runs on the main thread;
                            // nothing further happens unless cleared is true.
                            blu.clearBannedIPProxies().syncLast(cleared -> {
                                if (cleared) {
                                    p.sendMessage(ChatColor.GREEN + "Successfully pardoned all banned proxies!");
                                    // This only reports the ipset flush based on the config flag;
                                    // the method itself makes no ipset call.
                                    if (configCache.isIPTableEnabled()) {
                                        p.sendMessage(ChatColor.GREEN + "Successfully flushed ipset!");
                                    }
                                    // Emptying the shared blacklist cache after a successful clear
                                    // keeps the size subcommand, which counts this cache, in step.
                                    CacheUtil.getInstance().getCacheBlacklist().clear();
                                    p.sendMessage(ChatColor.GREEN + "Successfully cleared blacklist cache!");
                                }
                            }).execute();
                        }
                    } else if (args[1].equalsIgnoreCase("list")) {
                        if (p.hasPermission("noproxy.banned.list")) {
                            if (args.length == 2) {
                                // A one-element array holds the page so the lambda can read and
                                // change it despite the effectively-final rule; with no page
                                // argument, page 1 is shown.
                                final int[] currentPage = {1};
                                blu.listBannedIPProxies().syncLast(object -> {
                                    ArrayList<String> list = (ArrayList<String>) object;
                                    // parseListResponseByPage fills the read response for the
                                    // requested page, and the lines below send it.
                                    blu.parseListResponseByPage(list, currentPage[0]);
                                    p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy:" + ChatColor.WHITE + " Page " + currentPage[0]);
                                    p.sendMessage(blu.getReadResponse());
                                    // The next-page link is shown while the current page is at
                                    // most getNumberOfPages(); for page 2 it runs "/noproxy banned
                                    // list 3".
                                    if (currentPage[0] <= blu.getNumberOfPages()) {
                                        BaseComponent bc = new TextComponent(ChatColor.YELLOW + "• Click to load the next 10");
                                        bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy banned list " + (currentPage[0] + 1)));
                                        p.spigot().sendMessage(bc);
                                    }
                                    // Resetting the read response after sending keeps this
                                    // BanListUtil's buffer empty afterwards.
                                    blu.clearReadResponse();
                                    // The increment only changes the captured array after display;
                                    // no later code here reads it.
                                    currentPage[0]++;
                                }).execute();
                            } else if (args.length > 2) {
                                // Handles "/noproxy banned list <page>"; any further arguments are
                                // ignored.
                                int[] currentPage = new int[1];
                                try {
                                    // Integer.valueOf throws on non-numeric input such as "abc",
                                    // which is caught below; zero and negative numbers pass this
                                    // check.
                                    currentPage[0] = Integer.valueOf(args[2]);
                                } catch (Exception e) {
                                    p.sendMessage(ChatColor.RED + "Please supply a valid page number.");
                                    // The only path that returns true; every other path falls
                                    // through to return false.
                                    return true;
                                }
                                blu.listBannedIPProxies().syncLast(object -> {
                                    ArrayList<String> list = (ArrayList<String>) object;
                                    blu.parseListResponseByPage(list, currentPage[0]);
                                    p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy:" + ChatColor.WHITE + " Page " + currentPage[0]);
                                    p.sendMessage(blu.getReadResponse());
                                    if (currentPage[0] <= blu.getNumberOfPages()) {
                                        BaseComponent bc = new TextComponent(ChatColor.YELLOW + "• Click to load the next 10");
                                        bc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/noproxy banned list " + (currentPage[0] + 1)));
                                        p.spigot().sendMessage(bc);
                                    }
                                    blu.clearReadResponse();
                                    currentPage[0]++;
                                }).execute();
                            }
                        } else {
                            p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                        }
                    } else if (args[1].equalsIgnoreCase("add")) {
                        if (p.hasPermission("noproxy.banned.add")) {
                            if (args.length == 3) {
                                // The IP joins the ban list whether or not ipset is enabled; when
                                // ipset is off, no confirmation is sent.
                                blu.addBanIP(args[2]);
                                if (configCache.isIPTableEnabled()) {
                                    // quickAdd returning false is reported as the IP already being
                                    // in the ipset.
                                    if (ipTables.quickAdd(args[2])) {
                                        p.sendMessage(ChatColor.GREEN + "Successfully added " + ChatColor.RED +
                                                args[2] + ChatColor.GREEN + " to ipset.");
                                    } else {
                                        p.sendMessage(ChatColor.RED + args[2] + ChatColor.GREEN+" is already in the ipset.");
                                    }
                                }
                            } else {
                                p.sendMessage(ChatColor.RED + "Please supply an IP");
                            }
                        } else {
                            p.sendMessage(ChatColor.RED + "You don't have permission to do this.");
                        }
                    } else if (args[1].equalsIgnoreCase("remove")) {
                        if (p.hasPermission("noproxy.banned.remove")) {
                            if (args.length == 3) {
                                // Both the slash-prefixed form and the bare form are removed, so a
                                // stored entry in either form is cleared.
                                blu.removeBanIP("/"+args[2]);
                                blu.removeBanIP(args[2]);
                                if (configCache.isIPTableEnabled()) {
                                    // The pardon message is sent only when ipset is enabled and
                                    // quickRemove succeeds; without ipset no confirmation is sent.
                                    if (ipTables.quickRemove(args[2])) {
                                        p.sendMessage(ChatColor.GREEN + "Successfully pardoned " + ChatColor.RED + args[2]);
                                    } else {
                                        p.sendMessage(ChatColor.RED + "IP supplied is not currently in iptables.");
                                    }
                                }
                            } else {
                                p.sendMessage(ChatColor.RED + "Please supply an IP");
                            }
                        } else {
                            p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                        }
                    } else if (args[1].equalsIgnoreCase("size")) {
                        if (p.hasPermission("noproxy.banned.size")) {
                            // The count is the size of the in-memory blacklist cache, which the
                            // clear action empties.
                            p.sendMessage(ChatColor.GREEN+"There are currently "+ChatColor.RED+CacheUtil.getInstance().getCacheBlacklist().size()+ChatColor.GREEN+" proxies banned.");
                        } else {
                            p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                        }
                    }
                } else {
                    p.sendMessage(ChatColor.RED + "Please supply a valid number of arguments.");
                }
            } else {
                p.sendMessage(ChatColor.RED+"You must enable 'banip-on-attempt' in NoProxyBungee's config.yml to use this command!");
            }
        } else {
            p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
        }
        return false;
    }
}
