// Stand-in for the Bukkit/Spigot API (org.bukkit.Server), written for NoProxy.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The running server. */
public interface Server {

    String getName();

    String getVersion();

    Collection<? extends Player> getOnlinePlayers();

    /** An online player whose name is this one (any case), else the one whose name starts with it. */
    Player getPlayer(String name);

    Player getPlayerExact(String name);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    BanList getBanList(BanList.Type type);

    ConsoleCommandSender getConsoleSender();

    /** Sends the message to every player and to the console; returns how many received it. */
    int broadcastMessage(String message);

    boolean dispatchCommand(CommandSender sender, String commandLine);

    PluginCommand getPluginCommand(String name);

    Logger getLogger();

    boolean isPrimaryThread();
}
