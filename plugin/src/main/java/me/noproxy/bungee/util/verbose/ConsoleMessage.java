/*
 * Lazily creates one shared instance that always sends messages to the proxy console with a
 * coloured NoProxy prefix.
 */
package me.noproxy.bungee.util.verbose;

import me.noproxy.bungee.NoProxyBungee;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;

public class ConsoleMessage {
    /**
     * Resolved when the first instance is built, so the NoProxy plugin must already be loaded by
     * then.
     */
    private NoProxyBungee plugin = (NoProxyBungee) ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");
    private static ConsoleMessage mInstance = null;

    public static ConsoleMessage getInstance() {
        if(mInstance == null) {
            mInstance = new ConsoleMessage();
        }
        return mInstance;
    }

    public void m(String message) {
        plugin.getProxy().getConsole().sendMessage(ChatColor.WHITE + "[" + ChatColor.LIGHT_PURPLE + "NoProxy" + ChatColor.WHITE + "] " + message);
    }
}
