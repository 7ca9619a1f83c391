// Stand-in server for the Bukkit/Spigot API, written for NoProxy: the console sender.
package me.noproxy.stubs.bukkit;

import net.md_5.bungee.api.chat.BaseComponent;

import org.apache.logging.log4j.Level;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;

/** The console: its messages are logged at INFO through log4j's root logger, as a real server's are. */
final class StandInConsole implements ConsoleCommandSender {

    private final StandInServer server;
    private final CommandSender.Spigot spigot = new CommandSender.Spigot() {
        @Override
        public void sendMessage(BaseComponent component) {
            StandInConsole.this.sendMessage(BaseComponent.toLegacyText(component));
        }

        @Override
        public void sendMessage(BaseComponent... components) {
            StandInConsole.this.sendMessage(BaseComponent.toLegacyText(components));
        }
    };

    StandInConsole(StandInServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        if (message != null) {
            server.log(Level.INFO, message, null);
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
        return "CONSOLE";
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change operator status of server console");
    }

    @Override
    public boolean hasPermission(String name) {
        // Always true here; a real console is op, yet it still lacks a permission registered with
        // default false or not-op unless that permission is set for it.
        return true;
    }

    @Override
    public CommandSender.Spigot spigot() {
        return spigot;
    }
}
