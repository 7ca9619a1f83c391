/*
 * Runs a timed lockdown. On start it adds the IP of every player online to the whitelist, resets
 * the countdown from the config and schedules a task that runs every minute. Each run sends a
 * "Bunker Activated" title with the current connection count to players holding noproxy.alert,
 * then counts down one minute. The task stops the service when the countdown reaches zero, and
 * stop cancels the task and sends a "Bunker Deactivated" title.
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

public class BunkerService implements Service {

    private NoProxyBungee plugin = (NoProxyBungee) ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");
    private StatisticManager statistic = StatisticManager.getInstance();

    private ScheduledTask task;
    private int id = -1;
    /**
     * Minutes left in the lockdown; start reloads it from the config so each activation gets the
     * full time.
     */
    private int timer = ConfigCache.getInstance().getBunkerTime();

    @Override
    public boolean start() {
        try {

            // Players already online are whitelisted before the lockdown begins; each IP is added
            // only if the whitelist does not already contain it.
            this.initializeWhitelist();
            this.id = 0;
            this.timer = ConfigCache.getInstance().getBunkerTime();

            task = ProxyServer.getInstance().getScheduler().schedule(plugin, () -> {
                for(ProxiedPlayer p : plugin.getProxy().getPlayers())
                {
                    if(p.hasPermission("noproxy.alert"))
                    {
                        Title alert = ProxyServer.getInstance().createTitle();

                        alert.title(new TextComponent(net.md_5.bungee.api.ChatColor.DARK_RED + "Bunker Activated!"));
                        alert.subTitle(new TextComponent(net.md_5.bungee.api.ChatColor.RED + "(" + String.valueOf(statistic.getConnections().get()) + " connections/second)"));
                        alert.fadeIn(20);
                        alert.stay(100);
                        alert.fadeOut(20);

                        p.sendTitle(alert);

                    }
                }

                // With a bunker time of 3, the runs at minutes 0, 1 and 2 take the timer to 2, 1
                // and 0, so three titles are sent and the third run stops the bunker; the value
                // must be positive to ever reach zero.
                timer--;
                if(timer == 0)
                {
                    // Stopping from inside the task cancels the task that is running this code, so
                    // no further runs follow.
                    this.stop();
                }

            }, 0L, 1L, TimeUnit.MINUTES);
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

        // stop can also be called from outside, as the connection service does, while minutes
        // remain on the timer.
        ProxyServer.getInstance().getScheduler().cancel(task);

        for(ProxiedPlayer p : ProxyServer.getInstance().getPlayers())
        {
            if(p.hasPermission("noproxy.alert"))
            {
                if(p.hasPermission("noproxy.alert"))
                {
                    Title alert = ProxyServer.getInstance().createTitle();

                    alert.title(new TextComponent(net.md_5.bungee.api.ChatColor.GREEN + "Bunker Deactivated!"));
                    alert.subTitle(new TextComponent(net.md_5.bungee.api.ChatColor.DARK_GREEN + String.valueOf(statistic.getConnections().get()) + " connections/second"));
                    alert.fadeIn(20);
                    alert.stay(100);
                    alert.fadeOut(20);

                    p.sendTitle(alert);
                }
            }
        }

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
        return "BUNKER_SERVICE";
    }

    public int getTimer() {
        return timer;
    }

    /**
     * Reads each player's IP as the host address of their socket address, the same form the
     * whitelist compares against.
     */
    private void initializeWhitelist() {
        for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
            String IP = p.getAddress().getAddress().getHostAddress();

            if(!(plugin.whitelist.contains(IP))) {
                plugin.whitelist.add(IP);
            }
        }
    }
}
