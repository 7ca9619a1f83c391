/*
 * Writes console messages that start with a coloured NoProxy tag, through one shared instance that
 * is created on first use.
 */
package me.noproxy.shared;

import me.noproxy.bukkit.NoProxy;

import net.md_5.bungee.api.ChatColor;

public class ConsoleMessage {
    private NoProxy plugin = NoProxy.getPlugin(NoProxy.class);

    private static ConsoleMessage mInstance = null;

    /**
     * The first call builds the instance, and every later call returns that same object.
     */
    public static ConsoleMessage getInstance() {
        if (mInstance == null) {
            mInstance = new ConsoleMessage();
        }

        return mInstance;
    }

    /**
     * The tag is the plugin name in light purple inside white brackets, and the reset to white
     * makes uncoloured message text follow in white.
     */
    public void m(String message) {
        plugin.getServer().getConsoleSender()
                .sendMessage(ChatColor.WHITE + "[" + ChatColor.LIGHT_PURPLE + "NoProxy" + ChatColor.WHITE + "] " + message);
    }

}
