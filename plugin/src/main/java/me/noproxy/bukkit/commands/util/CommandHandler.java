/*
 * Passes a command to the handler registered under its first argument, lower-cased. With no
 * arguments, or a first argument that matches no handler, it goes to the handler registered as
 * "noproxy".
 */
package me.noproxy.bukkit.commands.util;

import java.util.HashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class CommandHandler implements CommandExecutor {

	private HashMap<String, CommandInterface> commands = new HashMap<>();

	/**
	 * Lookups lower-case the argument, so a name registered with capital letters cannot be
	 * matched.
	 */
	public void register(String name, CommandInterface cmd) {
		commands.put(name, cmd);
	}

	/*
	 * /noproxy runs the help, /noproxy <name> the command registered as name,
	 * which gets all arguments
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (args.length == 0 || !commands.containsKey(args[0].toLowerCase())) {
			return commands.get("noproxy").onCommand(sender, cmd, commandLabel, args);
		}
		return commands.get(args[0].toLowerCase()).onCommand(sender, cmd, commandLabel, args);
	}
}
