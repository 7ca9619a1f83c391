// Stand-in for the Bukkit/Spigot API (org.bukkit.command.CommandExecutor), written for NoProxy.
package org.bukkit.command;

/** Runs a command; returning false makes the server send the command's usage to the sender. */
public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
