/*
 * Contract each subcommand implements: run with sender and arguments, describe itself.
 */
package me.noproxy.bungee.commands.util;

import net.md_5.bungee.api.CommandSender;

public interface Subcommand {

	public abstract void execute(CommandSender sender, String[] args);
	
	public abstract String getDescription();
}
