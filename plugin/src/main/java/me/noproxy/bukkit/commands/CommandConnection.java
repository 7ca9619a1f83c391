/*
 * Shows live connection statistics from the shared StatisticManager to a player holding
 * noproxy.connections: the current per-second count, its average and the history, all read on each
 * call. Other senders get the configured permission-denied text.
 */
package me.noproxy.bukkit.commands;

import me.noproxy.bukkit.commands.util.CommandInterface;
import me.noproxy.bukkit.util.ConfigCache;
import me.noproxy.bukkit.util.statistic.StatisticManager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandConnection implements CommandInterface {

    /**
     * Singleton reference taken when the handler is built; getConnections is called again for each
     * line, so the three values come from separate calls.
     */
    private StatisticManager statistic = StatisticManager.getInstance();

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        Player p = (Player) sender;
        if (p.hasPermission("noproxy.connections")) {

            p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy:" + net.md_5.bungee.api.ChatColor.WHITE + " Connection Statistics");
            p.sendMessage(net.md_5.bungee.api.ChatColor.AQUA + "Connections/Second: " + net.md_5.bungee.api.ChatColor.WHITE + String.valueOf(statistic.getConnections().get()));
            p.sendMessage(net.md_5.bungee.api.ChatColor.AQUA + "Average (5s): " + net.md_5.bungee.api.ChatColor.WHITE + statistic.getConnections().average());
            // The history is printed through its toString, so its layout depends on the collection
            // type that getHistory returns.
            p.sendMessage(net.md_5.bungee.api.ChatColor.AQUA + "History (5s): " + net.md_5.bungee.api.ChatColor.WHITE + statistic.getConnections().getHistory().toString());

        } else p.sendMessage(ConfigCache.getInstance().getPermissionDenied());

        return false;
    }
}
