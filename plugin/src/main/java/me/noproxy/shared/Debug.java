/*
 * Sends debug output, tagged "NoProxy Debug", either to the console or as a server broadcast, only
 * while the plugin's configuration reports debug as on. One instance is created lazily and shared.
 */
package me.noproxy.shared;

import me.noproxy.bukkit.NoProxy;

import net.md_5.bungee.api.ChatColor;

public class Debug {
    /**
     * Looked up once, when the single instance is constructed.
     */
    private NoProxy plugin = NoProxy.getPlugin(NoProxy.class);

    private static Debug mInstance = null;

    public static Debug getInstance() {
        if (mInstance == null) {
            mInstance = new Debug();
        }

        return mInstance;
    }

    public void m(String message) {
        // When debug is off, the message is dropped without any output.
        if (plugin.noProxyConfig.debug()) {
            plugin.getServer().getConsoleSender()
                    .sendMessage(ChatColor.WHITE + "[" + ChatColor.LIGHT_PURPLE + "NoProxy Debug" + ChatColor.WHITE + "] " + message);
        }
    }

    /**
     * Broadcast variant of the console method, with the same tag and the same debug check.
     */
    public void b(String message) {
        if (plugin.noProxyConfig.debug()) {
            plugin.getServer()
                    .broadcastMessage(ChatColor.WHITE + "[" + ChatColor.LIGHT_PURPLE + "NoProxy Debug" + ChatColor.WHITE + "] " + message);
        }
    }
}
