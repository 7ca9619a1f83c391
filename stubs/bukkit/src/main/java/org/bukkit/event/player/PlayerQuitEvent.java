// Stand-in for the Bukkit/Spigot API (org.bukkit.event.player.PlayerQuitEvent), written for NoProxy.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Fired when a player leaves; the quit message (null for none) is broadcast after it. */
public class PlayerQuitEvent extends PlayerEvent {

    private String quitMessage;

    public PlayerQuitEvent(Player who, String quitMessage) {
        super(who);
        this.quitMessage = quitMessage;
    }

    public String getQuitMessage() {
        return quitMessage;
    }

    public void setQuitMessage(String quitMessage) {
        this.quitMessage = quitMessage;
    }
}
