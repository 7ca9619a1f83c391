// Stand-in for the Bukkit/Spigot API (org.bukkit.command.ConsoleCommandSender), written for NoProxy.
package org.bukkit.command;

/** The server console: an operator that holds every permission. */
public interface ConsoleCommandSender extends CommandSender {
}
