/*
 * Runs once a second to react to the connection rate. With the bunker enabled, it only ends a
 * running bunker once traffic has calmed. Otherwise it starts the attack service and alerts staff
 * when the count for the last second passes the attack threshold, and stops that service when the
 * average falls back to the threshold or below. At the end of every run it resets the connection
 * counter, so get always returns the count for the last second.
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

public class ConnectionService implements Service {

    private NoProxyBungee plugin = (NoProxyBungee) ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");
    private StatisticManager statistics = StatisticManager.getInstance();

    private ScheduledTask task;
    private int id = -1;

    @Override
    public boolean start() {

        try {
            task = ProxyServer.getInstance().getScheduler().schedule(plugin, () -> {
                if (ConfigCache.getInstance().isBunkerEnabled()) {
                    // With a release threshold of 20, an average of 8 (doubled to 16), a current
                    // count of 5 and a non-empty history, all three checks pass and a running
                    // bunker is stopped.
                    if ((statistics.getConnections().average() * 2.0) < ConfigCache.getInstance().getBunkerReleaseThreshold() && statistics.getConnections().get() < ConfigCache.getInstance().getBunkerReleaseThreshold() && !(statistics.getConnections().getHistory().isEmpty())) {
                        if (ServiceManager.getInstance().getBunkerService().isRunning()) {
                            ServiceManager.getInstance().getBunkerService().stop();

                        }

                    }
                } else {
                    // The isRunning check means the alert is sent once, when an attack starts, and
                    // the attack service then repeats it at its own interval.
                    if (statistics.getConnections().get() > ConfigCache.getInstance().getAttackReleaseThreshold() && ServiceManager.getInstance().getAttackService().isRunning() == false) {

                        for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
                            if (p.hasPermission("noproxy.alert")) {
                                Title alert = ProxyServer.getInstance().createTitle();

                                alert.title(new TextComponent(net.md_5.bungee.api.ChatColor.DARK_RED + "Attack Ongoing!"));
                                alert.subTitle(new TextComponent(net.md_5.bungee.api.ChatColor.RED + String.valueOf(statistics.getConnections().average()) + " connections/second"));
                                alert.fadeIn(20);
                                alert.stay(100);
                                alert.fadeOut(20);

                                p.sendTitle(alert);
                            }
                        }
                        ServiceManager.getInstance().getAttackService().start();

                    }

                    // Release uses the average instead of the count for the last second, so one
                    // quiet second does not end an attack that is still going on.
                    if (statistics.getConnections().average() <= ConfigCache.getInstance().getAttackReleaseThreshold() && ServiceManager.getInstance().getAttackService().isRunning() == true) {
                        ServiceManager.getInstance().getAttackService().stop();
                    }
                }
                // The counter is reset after every check, which is what makes get a per-second
                // count.
                statistics.getConnections().reset();
        }, 0L, 1L, TimeUnit.SECONDS);
               // id is set only after scheduling succeeds, so a failed start leaves isRunning
               // false.
               id = 0;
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
        return true;
    }

    @Override
    public boolean isRunning() {
        return id != -1;
    }

    @Override
    public String toString()
    {
        return "CONNECTION_SERVICE";
    }
}
