// Stand-in for the Bukkit/Spigot API (org.bukkit.event.player.PlayerJoinEvent), written for NoProxy.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Fired when a player has joined; the join message (null for none) is broadcast after it. */
public class PlayerJoinEvent extends PlayerEvent {

    private String joinMessage;

    public PlayerJoinEvent(Player playerJoined, String joinMessage) {
        super(playerJoined);
        this.joinMessage = joinMessage;
    }

    public String getJoinMessage() {
        return joinMessage;
    }

    public void setJoinMessage(String joinMessage) {
        this.joinMessage = joinMessage;
    }
}
