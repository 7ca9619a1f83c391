/*
 * Repeats an "Attack Ongoing" title to staff while an attack is in progress. start schedules the
 * alert at a fixed interval in minutes, and stop cancels it and sends a closing "Attack Finished"
 * title. Both titles show the average connections per second and go only to players with the
 * noproxy.alert permission. A running state is kept in id, 0 while scheduled and -1 when idle.
 */
package me.noproxy.bungee.util.service;

import java.util.concurrent.TimeUnit;

import me.noproxy.bukkit.util.statistic.StatisticManager;
import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.bungee.util.ConfigCache;
import me.noproxy.shared.service.Service;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.scheduler.ScheduledTask;

public class AttackService implements Service {

    private NoProxyBungee plugin = (NoProxyBungee) ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");
    private StatisticManager statistic = StatisticManager.getInstance();

    private ScheduledTask task;
    private int id = -1;

    /**
     * Read from the config once, when the service is built, so a changed interval only takes
     * effect in a new instance.
     */
    private int timer = ConfigCache.getInstance().getAttackTimeNotify();

    @Override
    public boolean start() {

        try {

            // id is set before scheduling, so if scheduling throws, isRunning still reports true
            // even though start returns false.
            id = 0;

            // The same value serves as the first delay and the period, so a timer of 5 sends the
            // first repeat alert five minutes after start.
            task = ProxyServer.getInstance().getScheduler().schedule(plugin, this::sendAttackMessage, this.timer, this.timer, TimeUnit.MINUTES);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean stop() {

        ProxyServer.getInstance().getScheduler().cancel(task);
        id = -1;

        for(ProxiedPlayer p : plugin.getProxy().getPlayers())
        {
            if(p.hasPermission("noproxy.alert"))
            {
                Title alert = ProxyServer.getInstance().createTitle();

                alert.title(new TextComponent(net.md_5.bungee.api.ChatColor.GREEN + "Attack Finished!"));
                alert.subTitle(new TextComponent(net.md_5.bungee.api.ChatColor.RED + String.valueOf(statistic.getConnections().average()) + " connections/second"));
                // Title times are in ticks: one second of fade-in, five seconds on screen and one
                // second of fade-out.
                alert.fadeIn(20);
                alert.stay(100);
                alert.fadeOut(20);

                p.sendTitle(alert);

            }
        }

        return true;
    }

    private void sendAttackMessage() {
        for (ProxiedPlayer p : plugin.getProxy().getPlayers())
        {
            if (p.hasPermission("noproxy.alert")) {
                Title alert = ProxyServer.getInstance().createTitle();

                alert.title(new TextComponent(net.md_5.bungee.api.ChatColor.DARK_RED + "Attack Ongoing!"));
                alert.subTitle(new TextComponent(net.md_5.bungee.api.ChatColor.RED + String.valueOf(statistic.getConnections().average()) + " connections/second"));
                alert.fadeIn(20);
                alert.stay(100);
                alert.fadeOut(20);

                p.sendTitle(alert);
            }
        }
    }

    /**
     * The running state comes from id alone, not from the scheduler.
     */
    @Override
    public boolean isRunning() {
        return id != -1;
    }

    @Override
    public String toString()
    {
        return "ATTACK_SERVICE";
    }

    public int getTimer() {
        return timer;
    }
}
