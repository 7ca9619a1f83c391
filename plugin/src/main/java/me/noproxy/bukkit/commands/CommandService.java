/*
 * Handles the service subcommand for a player. With no service named it prints a help list of the
 * services. A literal "list" prints the running or stopped state of six services taken from the
 * ServiceManager singleton. Any other word is looked up as a service name, then reported on,
 * started, stopped or restarted. Each branch is gated by its own permission node, and the method
 * returns false on every path.
 */
package me.noproxy.bukkit.commands;

import me.noproxy.bukkit.commands.util.CommandInterface;
import me.noproxy.bukkit.util.ConfigCache;
import me.noproxy.bukkit.util.service.ServiceManager;
import me.noproxy.shared.service.Service;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandService implements CommandInterface {

	@SuppressWarnings("unused")
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// The cast means only a Player sender gets past this line; any other CommandSender throws
		// ClassCastException before any output is sent.
		Player p = (Player) sender;
		// args[1] is read as the service name, so a length of 1 means only the subcommand word
		// arrived and the help text is shown instead.
		if (args == null || args.length == 1) {
			// Without noproxy.service the help is skipped and nothing at all is sent back.
			if (p.hasPermission("noproxy.service")) {
				p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Services");
				p.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "list - " + ChatColor.WHITE + "List the status of all services.");
				p.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "connection - " + ChatColor.GRAY + "Service which calculates the number of connections to the server per second. This service is what detects when an attack is occurring.");
				p.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "blacklist - " + ChatColor.WHITE + "Service which checks whether or not blacklist.txt has been edited, and updates cache accordingly.");
				p.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "whitelist - " + ChatColor.GRAY + "Service which checks whether or not whitelist.txt has been edited, and updates cache accordingly.");
				p.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "bunker - " + ChatColor.WHITE + "Service which is run when the server is under a bot attack, while this service is running, only players who are on the whitelist, or are currently online will be able to join..");
				p.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "ban_list - " + ChatColor.GRAY + "Service which bans players in a way that the server can keep up (you may only ban one player at a time)");
				p.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy service <name> (start/stop/restart)");
			}
		} else {
			// "list" is tested before the name lookup, so that word is never resolved as a service
			// name.
			if (args[1].equalsIgnoreCase("list")) {
				if (p.hasPermission("noproxy.service.list")) {
					// Each service's toString() is the label the player sees; the getters are
					// called again below for isRunning(), so label and state come from separate
					// lookups.
					String connectionServiceName = ServiceManager.getInstance().getConnectionService().toString();
					String blacklistServiceName = ServiceManager.getInstance().getBlacklistService().toString();
					String whitelistServiceName = ServiceManager.getInstance().getWhitelistService().toString();
					String bunkerServiceName = ServiceManager.getInstance().getBunkerService().toString();
					String attackServiceName = ServiceManager.getInstance().getAttackService().toString();
					String banListServiceName = ServiceManager.getInstance().getBanListService().toString();
					
					p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Services");
					// Each of the six blocks repeats one pattern: green name and "Running" when
					// isRunning() is true, red name and "Stopped" otherwise.
					if (ServiceManager.getInstance().getConnectionService().isRunning()) {
						p.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN + connectionServiceName + ChatColor.WHITE
								+ " - " + ChatColor.GREEN + "Running");
					} else { 
						p.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED + connectionServiceName + ChatColor.WHITE
								+ " - " + ChatColor.RED + "Stopped");
					}
					if (ServiceManager.getInstance().getBlacklistService().isRunning()) {
						p.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN + blacklistServiceName + ChatColor.WHITE
								+ " - " + ChatColor.GREEN + "Running");
					} else {
						p.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED + blacklistServiceName + ChatColor.WHITE
								+ " - " + ChatColor.RED + "Stopped");
					}
					if (ServiceManager.getInstance().getWhitelistService().isRunning()) {
						p.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN + whitelistServiceName + ChatColor.WHITE
								+ " - " + ChatColor.GREEN + "Running");
					} else {
						p.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED + whitelistServiceName + ChatColor.WHITE
								+ " - " + ChatColor.RED + "Stopped");
					}
					if (ServiceManager.getInstance().getBunkerService().isRunning()) {
						p.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN + bunkerServiceName + ChatColor.WHITE
								+ " - " + ChatColor.GREEN + "Running");
					} else {
						p.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED + bunkerServiceName + ChatColor.WHITE
								+ " - " + ChatColor.RED + "Stopped");
					}
					if (ServiceManager.getInstance().getAttackService().isRunning()) {
						p.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN + attackServiceName + ChatColor.WHITE
								+ " - " + ChatColor.GREEN + "Running");
					} else {
						p.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED + attackServiceName + ChatColor.WHITE
								+ " - " + ChatColor.RED + "Stopped");
					}
					if (ServiceManager.getInstance().getBanListService().isRunning()) {
						p.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN + banListServiceName + ChatColor.WHITE
								+ " - " + ChatColor.GREEN + "Running");
					} else {
						p.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED + banListServiceName + ChatColor.WHITE
								+ " - " + ChatColor.RED + "Stopped");
					}
				}
			} else {
				// Any other word counts as a service name and needs noproxy.service.edit; unlike
				// the help and list branches, this one answers a missing permission with the
				// configured denial message.
				if (p.hasPermission("noproxy.service.edit")) {
					// The name is upper-cased before lookup, so "bunker", "Bunker" and "BUNKER"
					// all use the key "BUNKER"; a null result falls through to the "valid service"
					// message.
					if (ServiceManager.getInstance().getServiceByName(args[1].toUpperCase()) != null) {
						Service s = (Service) ServiceManager.getInstance().getServiceByName(args[1].toUpperCase());
						String serviceName = s.toString();
						// Two arguments (subcommand and name) only report the state, a third picks
						// the action, and one or four or more are rejected.
						if (args.length == 2) {
							p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + serviceName);
							if (s.isRunning()) {
								p.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN  + serviceName + ChatColor.WHITE + " - "
										+ ChatColor.GREEN + "Running");
							} else {
								p.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED  + serviceName + ChatColor.WHITE + " - "
										+ ChatColor.RED + "Stopped");
							}
						} else if (args.length == 3) {
							if (args[2].equalsIgnoreCase("start")) {
								// Start and stop each check isRunning() first, so repeating an
								// action replies with an error instead of calling start() or
								// stop() a second time.
								if (!s.isRunning()) {
									s.start();
									p.sendMessage(ChatColor.GREEN + "Successfully started service " + ChatColor.RED + serviceName);
								} else {
									p.sendMessage(ChatColor.RED + "Service is already running.");
								}
							} else if (args[2].equalsIgnoreCase("stop")) {
								if (s.isRunning()) {
									s.stop();
									p.sendMessage(ChatColor.GREEN + "Successfully stopped service " + ChatColor.RED  + serviceName);								
								} else {
									p.sendMessage(ChatColor.RED +  "Service is not running.");
								}
							} else if (args[2].equalsIgnoreCase("restart")) {
								// Restart only acts on a running service: it stops it, then starts
								// it only if isRunning() now reports false, so a stop that leaves
								// it running gives the stop message with no start.
								if (s.isRunning()) {
									s.stop();
									p.sendMessage(ChatColor.GREEN + "Successfully stopped service " + ChatColor.RED +  serviceName);
									if (!s.isRunning()) {
										s.start();
										p.sendMessage(ChatColor.GREEN + "Successfully started service " + ChatColor.RED + serviceName);
									}
								} else {
									p.sendMessage(ChatColor.RED +  "Service is not running.");
								}
							} else {
								p.sendMessage(ChatColor.RED + "Please supply a valid action (start/stop/restart)");
							}
						} else {
							p.sendMessage(ChatColor.RED + "Please supply a valid number of arguments.");
						}
					} else {
						p.sendMessage(ChatColor.RED + "Please supply a valid service.");
					}
				} else {
					p.sendMessage(ConfigCache.getInstance().getPermissionDenied());	
				}
			}
		}
		return false;
	}
}
