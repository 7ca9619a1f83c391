/*
 * Lazily creates one shared instance that sends prefixed console messages only while the debug
 * option of the plugin's anti-proxy config is on; otherwise the messages are dropped.
 */
package me.noproxy.bungee.util.verbose;

import me.noproxy.bungee.NoProxyBungee;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;

public class Debug {
    private NoProxyBungee plugin = (NoProxyBungee) ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");

    private static Debug mInstance = null;

    public static Debug getInstance() {
        if(mInstance == null) {
            mInstance = new Debug();
        }
        return mInstance;
    }

    public void m(String message) {
        // The debug flag is read on every call, so toggling it takes effect without rebuilding the
        // instance.
        if(plugin.antiProxyConfig.debug()) {
            plugin.getProxy().getConsole().sendMessage(ChatColor.WHITE + "[" + ChatColor.LIGHT_PURPLE + "NoProxy Debug" + ChatColor.WHITE + "] " + message);
        }
    }

    /**
     * Same check and output as m, under another name.
     */
    public void b(String message) {
        if(plugin.antiProxyConfig.debug()) {
            plugin.getProxy().getConsole().sendMessage(ChatColor.WHITE + "[" + ChatColor.LIGHT_PURPLE + "NoProxy Debug" + ChatColor.WHITE + "] " + message);
        }
    }
}
