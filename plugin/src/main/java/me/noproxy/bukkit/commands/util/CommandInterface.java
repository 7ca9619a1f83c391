/*
 * Defines a single command-handling method with the Bukkit onCommand signature for implementers.
 */
package me.noproxy.bukkit.commands.util;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public interface CommandInterface {

	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args);

}
