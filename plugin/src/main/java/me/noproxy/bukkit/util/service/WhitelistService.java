/*
 * Runs a repeating task on the Bukkit main thread that checks whether the plugin's whitelist has
 * been edited and, if it has, reloads the whitelist cache from its file. start stores the
 * scheduler's task id, stop cancels that task, and isRunning reports whether an id is held.
 */
package me.noproxy.bukkit.util.service;

import me.noproxy.bukkit.NoProxy;
import me.noproxy.bukkit.util.ConfigCache;
import me.noproxy.shared.Debug;
import me.noproxy.shared.service.Service;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class WhitelistService implements Service {

    /**
     * A value of -1 means no task is scheduled. start replaces it with the scheduler's id and stop
     * puts it back.
     */
    private int id = -1;
    private NoProxy plugin = NoProxy.getPlugin(NoProxy.class);

    @Override
    public boolean start() {
        try {
            // The plugin is looked up again on each run, not read from the field, so every check
            // uses the currently registered instance.
            id = Bukkit.getScheduler().scheduleSyncRepeatingTask(this.plugin, () -> {
                if(NoProxy.getPlugin(NoProxy.class).whitelist.isEdited()){
                    Debug.getInstance().m(ChatColor.GREEN + "Whitelist edited, updating cache!");
                    NoProxy.getPlugin(NoProxy.class).whitelist.cacheFromFile();
                }else{
                    Debug.getInstance().m(ChatColor.RED + "Whitelist unedited, doing nothing.");
                }
            }, 0L, 1200L * ConfigCache.getInstance().getBlackWhitelistRefresh());
            return true;
        }catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean stop() {
        Bukkit.getScheduler().cancelTask(id);
        id = -1;
        return true;
    }

    @Override
    public boolean isRunning() {
        return id != -1;
    }

    @Override
    public String toString(){
        return "WHITELIST_SERVICE";
    }
}
