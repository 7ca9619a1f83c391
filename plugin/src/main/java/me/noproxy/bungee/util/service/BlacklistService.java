/*
 * Polls the blacklist file and reloads its cache when the file has changed. The first check runs
 * at once and then repeats every refresh interval from the config, in minutes. isEdited stores the
 * new hash on every poll, so each edit causes one reload. id marks the running state for
 * isRunning.
 */
package me.noproxy.bungee.util.service;

import java.util.concurrent.TimeUnit;

import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.bungee.util.ConfigCache;
import me.noproxy.bungee.util.verbose.Debug;
import me.noproxy.shared.service.Service;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.scheduler.ScheduledTask;

public class BlacklistService implements Service {

    private NoProxyBungee plugin = (NoProxyBungee) ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");

    private ScheduledTask task;
    private int id = -1;

    @Override
    public boolean start() {
        try {
            this.id = 0;

            // Delay 0 runs the first check right away, which also sets the stored hash if the file
            // differs from it.
            task = ProxyServer.getInstance().getScheduler().schedule(plugin, () -> {
                if(plugin.blacklist.isEdited())
                {
                    Debug.getInstance().m(ChatColor.GREEN + "Blacklist edited, updating cache!");
                    // cacheFromFile blocks this scheduler thread until the whole file has been
                    // read back into the cache.
                    plugin.blacklist.cacheFromFile();
                }
                else
                {
                    Debug.getInstance().m(ChatColor.RED + "Blacklist unedited, doing nothing.");
                }
            }, 0L, ConfigCache.getInstance().getBlackWhitelistRefresh(), TimeUnit.MINUTES);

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
        return this.id != -1;
    }

    @Override
    public String toString()
    {
        return "BLACKLIST_SERVICE";
    }
}
