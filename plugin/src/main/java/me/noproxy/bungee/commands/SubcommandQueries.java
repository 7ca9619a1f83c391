package me.noproxy.bungee.commands;

import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.bungee.commands.util.Subcommand;
import me.noproxy.bungee.util.StatisticsUtil;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ComponentBuilder;

public class SubcommandQueries implements Subcommand {
    private NoProxyBungee plugin = (NoProxyBungee)ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");

    @Override
    public void execute(CommandSender sender, String[] args){
        if(sender.hasPermission("noproxy.queries")){
            StatisticsUtil qu = new StatisticsUtil();
            String s = qu.getUsage();
            qu.parseUsage(s);
            sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE + "NoProxy:" + net.md_5.bungee.api.ChatColor.WHITE + " Query Statistics").create());
            sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.AQUA + "Queries Today: " + net.md_5.bungee.api.ChatColor.WHITE + qu.getQueriesToday()).create());
            sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.AQUA + "Daily Limit: " +  net.md_5.bungee.api.ChatColor.WHITE + qu.getDailyLimit()).create());
            sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.AQUA + "Queries Total: " +  net.md_5.bungee.api.ChatColor.WHITE + qu.getQueriesTotal()).create());
            sender.sendMessage(new ComponentBuilder(net.md_5.bungee.api.ChatColor.AQUA + "Account Tier: "  +  net.md_5.bungee.api.ChatColor.WHITE + qu.getAccountTier()).create());
        }else{
            sender.sendMessage(new ComponentBuilder(plugin.antiProxyConfig.getPermissionDenied()).create());
        }
    }

    @Override
    public String getDescription() {
        return null;
    }
}
