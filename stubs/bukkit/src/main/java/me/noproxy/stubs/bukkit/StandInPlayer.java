// Stand-in server for the Bukkit/Spigot API, written for NoProxy: an online player.
package me.noproxy.stubs.bukkit;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;

/**
 * A player of the stand-in server. Whatever it receives (chat, components, action bar, titles) is printed as
 * "name: text" without colour codes and kept in {@link #received()}.
 */
public final class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final InetSocketAddress address;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(BaseComponent component) {
            sendMessage(new BaseComponent[] {component});
        }

        @Override
        public void sendMessage(BaseComponent... components) {
            StandInPlayer.this.sendMessage(BaseComponent.toLegacyText(components));
        }

        @Override
        public void sendMessage(ChatMessageType position, BaseComponent component) {
            sendMessage(position, new BaseComponent[] {component});
        }

        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            if (position == ChatMessageType.ACTION_BAR) {
                receive("[action bar] " + BaseComponent.toLegacyText(components));
            } else {
                sendMessage(components);
            }
        }
    };
    private volatile boolean op;
    volatile boolean online;
    volatile boolean disconnecting;

    StandInPlayer(StandInServer server, String name, UUID uuid, InetSocketAddress address) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.address = address;
    }

    /** The offline-mode UUID of a name, as a server without authentication gives it. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private void receive(String text) {
        String line = ChatColor.stripColor(text);
        received.add(line);
        server.print(name + ": " + line);
    }

    /** Everything this player received so far, one entry per line, without colour codes. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Grants a permission (stand-in addition). */
    public void addPermission(String permission) {
        permissions.add(permission.toLowerCase(Locale.ENGLISH));
    }

    @Override
    public void sendMessage(String message) {
        if (message != null) {
            for (String line : message.split("\n")) {
                receive(line);
            }
        }
    }

    @Override
    public void sendMessage(String[] messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void kickPlayer(String message) {
        server.kick(this, message);
    }

    @Override
    @Deprecated
    public void sendTitle(String title, String subtitle) {
        sendTitle(title, subtitle, 10, 70, 20);
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // The fade-in, stay and fade-out times are ignored; only the two texts are recorded and
        // printed.
        receive("[title] " + (title == null ? "" : title) + " / " + (subtitle == null ? "" : subtitle));
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        // Only the flag changes here; a real server also adds the player to ops.json or removes
        // them from it, and recalculates their permissions.
        op = value;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only op status and added permissions count here, so an op has every permission; on a
        // real server a non-op also gets permissions registered with default true, and an op lacks
        // those registered with default false or not-op.
        return op || permissions.contains(permission.toLowerCase(Locale.ENGLISH));
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }

    @Override
    public String toString() {
        return "StandInPlayer{name=" + name + "}";
    }
}
