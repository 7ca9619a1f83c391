/*
 * Lets a sender inspect and control the plugin's background services, which are all reached
 * through the ServiceManager singleton. With no arguments it prints fixed help text. "list" shows
 * whether each of five services is running; any other first argument is upper-cased and looked up
 * as a service name. That service's state is then shown, or with a second argument it is started,
 * stopped or restarted. Each branch checks its own permission node, and messages are plain strings
 * with ChatColor codes, not built components.
 */
package me.noproxy.bungee.commands;

import me.noproxy.bungee.commands.util.Subcommand;
import me.noproxy.bungee.util.ConfigCache;
import me.noproxy.bungee.util.service.ServiceManager;
import me.noproxy.shared.service.Service;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;

public class SubcommandService implements Subcommand {

    @Override
    public void execute(CommandSender sender, String[] args){
        // A null or empty argument array both lead to the help text.
        if(args == null || args.length == 0){
            // Without noproxy.service nothing at all is sent back for the help request, not even
            // the denial message.
            if(sender.hasPermission("noproxy.service")){
                sender.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Services");
                sender.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "list - " + ChatColor.WHITE + "List the status of all services.");
                sender.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "connection - " + ChatColor.GRAY + "Service which calculates the number of connections to the server per second. This service is what detects when an attack is occurring.");
                sender.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "blacklist - " + ChatColor.WHITE + "Service which checks whether or not blacklist.txt has been edited, and updates cache accordingly.");
                sender.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "whitelist - " + ChatColor.GRAY + "Service which checks whether or not whitelist.txt has been edited, and updates cache accordingly.");
                sender.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA +  "bunker - " + ChatColor.WHITE + "Service which is run when the server is under a bot attack, while this service is running, only players who are on the whitelist, or are currently online will be able to join..");
                sender.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "ban_list - " + ChatColor.GRAY + "Service which bans players in a way that the server can keep up (you may only ban one player at a time)");
                // Usage line: the service name is the first argument and the action, if any, the
                // second.
                sender.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy service <name> (start/stop/restart)");
            }
        }else{
            // "list", matched ignoring case, is checked before any name lookup.
            if(args[0].equalsIgnoreCase("list")){
                // Without noproxy.service.list the request is dropped silently, unlike the edit
                // branch, which sends the denial message.
                if(sender.hasPermission("noproxy.service.list")){
                    // Displayed names come from each service's toString, so the text shown is
                    // whatever those objects return.
                    String connectionServiceName = ServiceManager.getInstance().getConnectionService().toString();
                    String blacklistServiceName = ServiceManager.getInstance().getBlacklistService().toString();
                    String whitelistServiceName = ServiceManager.getInstance().getWhitelistService().toString();
                    String bunkerServiceName = ServiceManager.getInstance().getBunkerService().toString();
                    String attackServiceName = ServiceManager.getInstance().getAttackService().toString();

                    sender.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Services");
                    // The same pattern repeats for each of the five services: green with "Running"
                    // if isRunning is true, red with "Stopped" otherwise.
                    if(ServiceManager.getInstance().getConnectionService().isRunning()){
                        sender.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN + connectionServiceName + ChatColor.WHITE + " - " + ChatColor.GREEN + "Running");
                    }else{
                        sender.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED + connectionServiceName + ChatColor.WHITE + " - " + ChatColor.RED + "Stopped");
                    }

                    if(ServiceManager.getInstance().getBlacklistService().isRunning()){
                        sender.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN + blacklistServiceName + ChatColor.WHITE + " - " + ChatColor.GREEN + "Running");
                    }else{
                        sender.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED + blacklistServiceName + ChatColor.WHITE + " - " + ChatColor.RED + "Stopped");
                    }

                    if(ServiceManager.getInstance().getWhitelistService().isRunning()){
                        sender.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN + whitelistServiceName + ChatColor.WHITE + " - " + ChatColor.GREEN + "Running");
                    }else{
                        sender.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED + whitelistServiceName + ChatColor.WHITE + " - " + ChatColor.RED + "Stopped");
                    }

                    if(ServiceManager.getInstance().getBunkerService().isRunning()){
                        sender.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN + bunkerServiceName + ChatColor.WHITE + " - " + ChatColor.GREEN + "Running");
                    }else{
                        sender.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED + bunkerServiceName + ChatColor.WHITE + " - " + ChatColor.RED + "Stopped");
                    }

                    if(ServiceManager.getInstance().getAttackService().isRunning()){
                        sender.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN + attackServiceName + ChatColor.WHITE + " - " + ChatColor.GREEN + "Running");
                    }else{
                        sender.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED + attackServiceName + ChatColor.WHITE + " - " + ChatColor.RED + "Stopped");
                    }
                }
            }else{
                // Any first argument other than "list" needs noproxy.service.edit, even just to
                // view one service's status.
                if(sender.hasPermission("noproxy.service.edit")){
                    // The name is upper-cased before lookup, so "bunker" and "Bunker" both look up
                    // "BUNKER"; a null result means no such service.
                    if(ServiceManager.getInstance().getServiceByName(args[0].toUpperCase()) != null){
                        Service s = (Service) ServiceManager.getInstance().getServiceByName(args[0].toUpperCase());
                        String serviceName = s.toString();
                        // With only the name given, the service's state is reported and nothing is
                        // changed.
                        if(args.length == 1){
                            sender.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + serviceName);
                            if(s.isRunning()){
                                sender.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN + serviceName + ChatColor.WHITE + " - " + ChatColor.GREEN + "Running");
                            }else{
                                sender.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED + serviceName + ChatColor.WHITE + " - " + ChatColor.RED + "Stopped");
                            }
                        }else{
                            // Exactly two arguments are needed for an action; three or more give
                            // the argument-count message.
                            if(args.length == 2){
                                if(args[1].equalsIgnoreCase("start")){
                                    // Start only acts on a stopped service; if it is already
                                    // running, only a message is sent and its state is left as is.
                                    if(!s.isRunning()){
                                        s.start();
                                        sender.sendMessage(ChatColor.GREEN + "Successfully started service " + ChatColor.RED + serviceName);
                                    }else{
                                        sender.sendMessage(ChatColor.RED + "Service is already running.");
                                    }
                                }else if(args[1].equalsIgnoreCase("stop")){
                                    // Stop only acts on a running service; a stopped one is left
                                    // alone and the sender is told it is not running.
                                    if(s.isRunning()){
                                        s.stop();
                                        sender.sendMessage(ChatColor.GREEN + "Successfully stopped service " + ChatColor.RED + serviceName);
                                    }else{
                                        sender.sendMessage(ChatColor.RED + "Service is not running.");
                                    }
                                }else if(args[1].equalsIgnoreCase("restart")){
                                    // Restart needs the service to be running; a stopped service
                                    // is not started by restart and gets the "not running" reply.
                                    if(s.isRunning()){
                                        s.stop();
                                        sender.sendMessage(ChatColor.GREEN + "Successfully stopped service " + ChatColor.RED + serviceName);
                                        // State is checked again after stop; if the service still
                                        // reports running, start and its message are skipped and
                                        // only the stop message is sent.
                                        if(!s.isRunning()){
                                            s.start();
                                            sender.sendMessage(ChatColor.GREEN + "Successfully started service " + ChatColor.RED + serviceName);
                                        }
                                    }else{
                                        sender.sendMessage(ChatColor.RED + "Service is not running.");
                                    }
                                }else{
                                    // Any second word other than start, stop or restart, matched
                                    // ignoring case, ends here.
                                    sender.sendMessage(ChatColor.RED + "Please supply a valid action (start/stop/restart)");
                                }
                            }else{
                                sender.sendMessage(ChatColor.RED + "Please supply a valid number of arguments.");
                            }
                        }
                    }else{
                        sender.sendMessage(ChatColor.RED + "Please supply a valid service.");
                    }
                }else{
                    // The denial text comes from the ConfigCache singleton, while the other
                    // subcommands take it from plugin.antiProxyConfig.
                    sender.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                }
            }
        }
    }

    @Override
    public String getDescription() {
        return null;
    }
}
