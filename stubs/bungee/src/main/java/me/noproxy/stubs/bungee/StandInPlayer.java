// Stand-in for BungeeCord's online player (net.md_5.bungee.api.connection.ProxiedPlayer), written for NoProxy:
// everything the player receives is printed as "<name>: <text>" and recorded; "op" grants every permission.
package me.noproxy.stubs.bungee;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.ServerConnectRequest;
import net.md_5.bungee.api.SkinConfiguration;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.score.Scoreboard;

public class StandInPlayer implements ProxiedPlayer {
    private final StandInProxy proxy;
    private final StandInConnection connection;
    private final Set<String> permissions = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Set<String> groups = Collections.synchronizedSet(new LinkedHashSet<>());
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean op;
    private volatile String displayName;

    StandInPlayer(StandInProxy proxy, StandInConnection connection, boolean op, Collection<String> permissions) {
        this.proxy = proxy;
        this.connection = connection;
        this.op = op;
        this.permissions.addAll(permissions);
        this.displayName = connection.getName();
    }

    /** Every line this player received (without the "<name>: " prefix). */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }

    void receive(String text) {
        for (String line : text.split("\r?\n")) {
            received.add(line);
            proxy.print(getName() + ": " + line);
        }
    }

    // CommandSender
    @Override public String getName() { return connection.getName(); }
    @Override public void sendMessage(String message) { receive(StandInProxy.plain(message)); }
    @Override public void sendMessages(String... messages) { for (String m : messages) sendMessage(m); }
    @Override public void sendMessage(BaseComponent... message) { receive(StandInProxy.plain(message)); }
    @Override public void sendMessage(BaseComponent message) { sendMessage(new BaseComponent[] { message }); }
    @Override public Collection<String> getGroups() { return Collections.unmodifiableCollection(new ArrayList<>(groups)); }
    @Override public void addGroups(String... names) { Collections.addAll(groups, names); }
    @Override public void removeGroups(String... names) { for (String g : names) groups.remove(g); }
    @Override public boolean hasPermission(String permission) { return op || permissions.contains(permission); }
    @Override public Collection<String> getPermissions() { return Collections.unmodifiableCollection(new ArrayList<>(permissions)); }

    @Override
    public void setPermission(String permission, boolean value) {
        if (value) {
            permissions.add(permission);
        } else {
            permissions.remove(permission);
        }
    }

    // ProxiedPlayer
    @Override public String getDisplayName() { return displayName; }
    @Override public void setDisplayName(String name) { this.displayName = name; }
    @Override public void sendMessage(ChatMessageType position, BaseComponent message) { sendMessage(position, new BaseComponent[] { message }); }
    @Override public void sendMessage(UUID sender, BaseComponent... message) { sendMessage(message); }
    @Override public void sendMessage(UUID sender, BaseComponent message) { sendMessage(message); }

    @Override
    public void sendMessage(ChatMessageType position, BaseComponent... message) {
        receive((position == ChatMessageType.ACTION_BAR ? "[action bar] " : "") + StandInProxy.plain(message));
    }

    @Override
    public void sendTitle(Title title) {
        receive("[title] " + title);
    }

    @Override public PendingConnection getPendingConnection() { return connection; }
    @Override public String getUUID() { return connection.getUUID(); }
    @Override public UUID getUniqueId() { return connection.getUniqueId(); }
    /**
     * Always null in this stub, while BungeeCord gives the player's current backend server
     * connection.
     */
    @Override public Server getServer() { return null; }
    /**
     * Ping, locale and view distance are fixed values in this stub, while BungeeCord reports what
     * it measured or the client sent.
     */
    @Override public int getPing() { return 0; }
    @Override public ServerInfo getReconnectServer() { return null; }
    /**
     * The server is ignored, so getReconnectServer stays null, while BungeeCord keeps it and
     * returns it from getReconnectServer.
     */
    @Override public void setReconnectServer(ServerInfo server) { }
    @Override public Locale getLocale() { return Locale.US; }
    @Override public byte getViewDistance() { return 10; }
    @Override public ChatMode getChatMode() { return ChatMode.SHOWN; }
    @Override public boolean hasChatColors() { return true; }
    @Override public SkinConfiguration getSkinParts() { return null; }
    @Override public MainHand getMainHand() { return MainHand.RIGHT; }
    /**
     * Tab header and footer are dropped in this stub, while BungeeCord sends them to the client.
     */
    @Override public void setTabHeader(BaseComponent header, BaseComponent footer) { }
    @Override public void setTabHeader(BaseComponent[] header, BaseComponent[] footer) { }
    @Override public void resetTabHeader() { }
    @Override public boolean isForgeUser() { return false; }
    @Override public Map<String, String> getModList() { return Collections.emptyMap(); }

    /**
     * Every connect variant, sendData and chat throw UnsupportedOperationException in this stub,
     * where BungeeCord would reach a backend server.
     */
    @Override public void connect(ServerInfo target) { noServers(); }
    @Override public void connect(ServerInfo target, ServerConnectEvent.Reason reason) { noServers(); }
    @Override public void connect(ServerInfo target, Callback<Boolean> callback) { noServers(); }
    @Override public void connect(ServerInfo target, Callback<Boolean> callback, ServerConnectEvent.Reason reason) { noServers(); }
    @Override public void connect(ServerConnectRequest request) { noServers(); }
    @Override public void sendData(String channel, byte[] data) { noServers(); }
    @Override public void chat(String message) { noServers(); }
    /**
     * BungeeCord returns the player's scoreboard and unsafe() returns a raw packet sender, while
     * this stub throws for both.
     */
    @Override public Scoreboard getScoreboard() { throw new UnsupportedOperationException("no scoreboard in the stand-in"); }

    private static void noServers() {
        throw new UnsupportedOperationException("the stand-in proxy has no backend servers");
    }

    // Connection
    @Override public InetSocketAddress getAddress() { return connection.getAddress(); }
    @Override public SocketAddress getSocketAddress() { return connection.getSocketAddress(); }
    @Override public boolean isConnected() { return connection.isConnected(); }
    @Override public Unsafe unsafe() { throw new UnsupportedOperationException("no packets in the stand-in"); }
    @Override public void disconnect(String reason) { disconnect(new TextComponent(reason)); }
    @Override public void disconnect(BaseComponent reason) { disconnect(new BaseComponent[] { reason }); }

    @Override
    public void disconnect(BaseComponent... reason) {
        proxy.kick(connection, StandInProxy.plain(reason));
    }

    @Override
    public String toString() {
        return getName();
    }
}
