// Stand-in for the Bukkit/Spigot API (org.bukkit.command.CommandSender), written for NoProxy.
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Server;

/** Anyone who can run commands and receive messages: a player or the console. */
public interface CommandSender {

    void sendMessage(String message);

    void sendMessage(String[] messages);

    Server getServer();

    String getName();

    boolean isOp();

    void setOp(boolean value);

    /** True for an operator or a granted permission. */
    boolean hasPermission(String name);

    Spigot spigot();

    /** Spigot's chat component messages. */
    class Spigot {

        public void sendMessage(BaseComponent component) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
