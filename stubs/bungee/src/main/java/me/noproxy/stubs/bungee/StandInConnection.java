// Stand-in for BungeeCord's pending (logging-in) connection (net.md_5.bungee.api.connection.PendingConnection),
// written for NoProxy: an offline-mode client with a name and an address. As on BungeeCord, its UUID is unknown
// (null) during PreLoginEvent and set once pre-login is done.
package me.noproxy.stubs.bungee;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ListenerInfo;
import net.md_5.bungee.api.connection.PendingConnection;

public class StandInConnection implements PendingConnection {
    private final StandInProxy proxy;
    private final String name;
    private final InetSocketAddress address;
    private UUID uniqueId;
    private boolean onlineMode;
    private boolean connected = true;

    StandInConnection(StandInProxy proxy, String name, InetSocketAddress address) {
        this.proxy = proxy;
        this.name = name;
        this.address = address;
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override public String getName() { return name; }
    @Override public int getVersion() { return proxy.getProtocolVersion(); }
    /**
     * Unlike BungeeCord, these answers are fixed: the virtual host is always localhost:25577 and
     * getListener gives null, not the host and listener the client used.
     */
    @Override public InetSocketAddress getVirtualHost() { return InetSocketAddress.createUnresolved("localhost", 25577); }
    @Override public ListenerInfo getListener() { return null; }
    @Override public String getUUID() { return uniqueId.toString().replace("-", ""); }
    @Override public UUID getUniqueId() { return uniqueId; }
    @Override public void setUniqueId(UUID uuid) { this.uniqueId = uuid; }
    @Override public boolean isOnlineMode() { return onlineMode; }
    @Override public void setOnlineMode(boolean onlineMode) { this.onlineMode = onlineMode; }
    @Override public boolean isLegacy() { return false; }
    @Override public InetSocketAddress getAddress() { return address; }
    @Override public SocketAddress getSocketAddress() { return address; }
    @Override public synchronized boolean isConnected() { return connected; }

    /** Marks the connection closed; true for the one caller that closed it. */
    synchronized boolean close() {
        boolean was = connected;
        connected = false;
        return was;
    }
    @Override public Unsafe unsafe() { throw new UnsupportedOperationException("no packets in the stand-in"); }

    @Override public void disconnect(String reason) { disconnect(new TextComponent(reason)); }
    @Override public void disconnect(BaseComponent reason) { disconnect(new BaseComponent[] { reason }); }

    @Override
    public void disconnect(BaseComponent... reason) {
        proxy.kick(this, StandInProxy.plain(reason));
    }

    /** As BungeeCord names its login handler in the log: "[name|/ip] <-> InitialHandler". */
    @Override
    public String toString() {
        return "[" + name + "|/" + address.getAddress().getHostAddress() + "] <-> InitialHandler";
    }
}
