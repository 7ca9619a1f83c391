// Stand-in for the Bukkit/Spigot API (org.bukkit.event.player.PlayerLoginEvent), written for NoProxy.
package org.bukkit.event.player;

import java.net.InetAddress;

import org.bukkit.entity.Player;

/** Fired on the main thread when a player logs in; starts as KICK_BANNED for a banned IP. */
public class PlayerLoginEvent extends PlayerEvent {

    public enum Result {
        ALLOWED, KICK_FULL, KICK_BANNED, KICK_WHITELIST, KICK_OTHER
    }

    private final InetAddress address;
    private final String hostname;
    private Result result = Result.ALLOWED;
    private String message = "";

    /**
     * Unlike the Bukkit class, this stub has no HandlerList or getHandlers, and no real-address
     * constructor or getRealAddress as Spigot has.
     */
    public PlayerLoginEvent(Player player, String hostname, InetAddress address) {
        super(player);
        this.hostname = hostname;
        this.address = address;
    }

    public PlayerLoginEvent(Player player, String hostname, InetAddress address, Result result, String message) {
        this(player, hostname, address);
        this.result = result;
        this.message = message;
    }

    public String getHostname() {
        return hostname;
    }

    public InetAddress getAddress() {
        return address;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public String getKickMessage() {
        return message;
    }

    public void setKickMessage(String message) {
        this.message = message;
    }

    public void allow() {
        result = Result.ALLOWED;
        message = "";
    }

    public void disallow(Result result, String message) {
        this.result = result;
        this.message = message;
    }
}
