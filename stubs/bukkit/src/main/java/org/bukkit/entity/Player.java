// Stand-in for the Bukkit/Spigot API (org.bukkit.entity.Player), written for NoProxy.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.command.CommandSender;

/** A connected player. */
public interface Player extends CommandSender {

    UUID getUniqueId();

    String getDisplayName();

    InetSocketAddress getAddress();

    boolean isOnline();

    /** Disconnects the player with the message (fires PlayerKickEvent, then PlayerQuitEvent). */
    void kickPlayer(String message);

    /** @deprecated use {@link #sendTitle(String, String, int, int, int)} */
    @Deprecated
    void sendTitle(String title, String subtitle);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    @Override
    Spigot spigot();

    /** Spigot's chat component messages, also to the action bar. */
    class Spigot extends CommandSender.Spigot {

        public void sendMessage(ChatMessageType position, BaseComponent component) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
