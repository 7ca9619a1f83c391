/*
 * Shows query statistics to a sender holding noproxy.queries; anyone else gets the denial text
 * from the plugin's config. Each call builds a new StatisticsUtil, fetches a usage string with
 * getUsage and hands it to parseUsage. It then reads today's queries, daily limit, total queries
 * and account tier through getters and sends one line each.
 */
package me.noproxy.bungee.commands;

import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.bungee.commands.util.Subcommand;
import me.noproxy.bungee.util.StatisticsUtil;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ComponentBuilder;

public class SubcommandQueries implements Subcommand {
    /**
     * Used here only for the permission-denied message.
     */
    private NoProxyBungee plugin = (NoProxyBungee)ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");

    @Override
    public void execute(CommandSender sender, String[] args){
        if(sender.hasPermission("noproxy.queries")){
            // A new instance per call, so no statistics are kept between uses of the command.
            StatisticsUtil statsUtil = new StatisticsUtil();
            String usage = statsUtil.getUsage();
            // Parsing is done before any getter is read; the four lines below come from that
            // parsed usage string.
            statsUtil.parseUsage(usage);
            sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "NoProxy:" + net.md_5.bungee.api.ChatColor.WHITE + " Query Statistics").create());
            sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.AQUA + "Queries Today: " + net.md_5.bungee.api.ChatColor.WHITE + statsUtil.getQueriesToday()).create());
            sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.AQUA + "Daily Limit: " +  net.md_5.bungee.api.ChatColor.WHITE + statsUtil.getDailyLimit()).create());
            sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.AQUA + "Queries Total: " +  net.md_5.bungee.api.ChatColor.WHITE + statsUtil.getQueriesTotal()).create());
            sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.AQUA + "Account Tier: "  +  net.md_5.bungee.api.ChatColor.WHITE + statsUtil.getAccountTier()).create());
        }else{
            sender.sendMessage(new ComponentBuilder(plugin.antiProxyConfig.getPermissionDenied()).create());
        }
    }

    @Override
    public String getDescription() {
        return null;
    }
}
