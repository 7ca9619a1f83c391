package me.noproxy.bukkit.commands;

import me.noproxy.bukkit.NoProxy;
import me.noproxy.bukkit.commands.util.CommandInterface;
import me.noproxy.bukkit.util.ConfigCache;
import me.noproxy.bukkit.util.service.ServiceManager;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandService implements CommandInterface {
    private NoProxy plugin = NoProxy.getPlugin(NoProxy.class);

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        Player p = (Player) sender;
        if(args == null || args.length == 1) {
            if(p.hasPermission("noproxy.service")) {
                p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Services");
                p.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "list - " + ChatColor.WHITE + "List the status of all services.");
                p.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "connection - " + ChatColor.GRAY + "Service which calculates the number of connections to the server per second. This service is what detects when an attack is occurring.");
                p.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "blacklist - " + ChatColor.WHITE + "Service which checks whether or not blacklist.txt has been edited, and updates cache accordingly.");
                p.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "whitelist - " + ChatColor.GRAY + "Service which checks whether or not whitelist.txt has been edited, and updates cache accordingly.");
                p.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "bunker - " + ChatColor.WHITE + "Service which is run when the server is under a bot attack, while this service is running, only players who are on the whitelist, or are currently online will be able to join..");
                p.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "/noproxy service <name> (start/stop/restart)");
            }
        } else {
            if(args[1].equalsIgnoreCase("list")) {
                if(p.hasPermission("noproxy.service.list")) {
                    String connectionServiceName = ServiceManager.getInstance().getConnectionService().toString();
                    String blacklistServiceName = ServiceManager.getInstance().getBlacklistService().toString();
                    String whitelistServiceName = ServiceManager.getInstance().getWhitelistService().toString();
                    String bunkerServiceName = ServiceManager.getInstance().getBunkerService().toString();
                    String attackServiceName = ServiceManager.getInstance().getAttackService().toString();
                    p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Services");
                    if(ServiceManager.getInstance().getConnectionService().isRunning()) {
                        p.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN + connectionServiceName + ChatColor.WHITE + " - " + ChatColor.GREEN + "Running");
                    } else {
                        p.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED + connectionServiceName + ChatColor.WHITE + " - " + ChatColor.RED + "Stopped");
                    }
                    if(ServiceManager.getInstance().getBlacklistService().isRunning()) {
                        p.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN + blacklistServiceName + ChatColor.WHITE + " - " + ChatColor.GREEN + "Running");
                    } else {
                        p.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED + blacklistServiceName + ChatColor.WHITE + " - " + ChatColor.RED + "Stopped");
                    }
                    if(ServiceManager.getInstance().getWhitelistService().isRunning()) {
                        p.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN + whitelistServiceName + ChatColor.WHITE + " - " + ChatColor.GREEN + "Running");
                    } else {
                        p.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED + whitelistServiceName + ChatColor.WHITE + " - " + ChatColor.RED + "Stopped");
                    }
                    if(ServiceManager.getInstance().getBunkerService().isRunning()) {
                        p.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN + bunkerServiceName + ChatColor.WHITE + " - " + ChatColor.GREEN + "Running");
                    } else {
                        p.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED + bunkerServiceName + ChatColor.WHITE + " - " + ChatColor.RED + "Stopped");
                    }
                    if(ServiceManager.getInstance().getAttackService().isRunning()) {
                        p.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN + attackServiceName + ChatColor.WHITE + " - " + ChatColor.GREEN + "Running");
                    } else {
                        p.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED + attackServiceName + ChatColor.WHITE + " - " + ChatColor.RED + "Stopped");
                    }
                }
            } else if(args[1].equalsIgnoreCase("blacklist") || args[1].equalsIgnoreCase("BLACKLIST_SERVICE")) {
                if(p.hasPermission("noproxy.service.edit")) {
                    String serviceName = ServiceManager.getInstance().getBlacklistService().toString();
                    if(args.length == 2) {
                        p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Blacklist Service");
                        if(ServiceManager.getInstance().getBlacklistService().isRunning()) {
                            p.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN + serviceName + ChatColor.WHITE + " - " + ChatColor.GREEN + "Running");
                        } else {
                            p.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED + serviceName + ChatColor.WHITE + " - " + ChatColor.RED + "Stopped");
                        }
                    } else if(args.length == 3) {
                        if(args[2].equalsIgnoreCase("start")) {
                            if(!ServiceManager.getInstance().getBlacklistService().isRunning()) {
                                ServiceManager.getInstance().getBlacklistService().start();
                                p.sendMessage(ChatColor.GREEN + "Successfully started service " + ChatColor.RED + serviceName);
                            } else {
                                p.sendMessage(ChatColor.RED + "Service is already running.");
                            }
                        } else if(args[2].equalsIgnoreCase("stop")) {
                            if(ServiceManager.getInstance().getBlacklistService().isRunning()) {
                                ServiceManager.getInstance().getBlacklistService().stop();
                                p.sendMessage(ChatColor.GREEN + "Successfully stopped service " + ChatColor.RED + serviceName);
                            } else {
                                p.sendMessage(ChatColor.RED + "Service is not running.");
                            }
                        } else if(args[2].equalsIgnoreCase("restart")) {
                            if(ServiceManager.getInstance().getBlacklistService().isRunning()) {
                                ServiceManager.getInstance().getBlacklistService().stop();
                                p.sendMessage(ChatColor.GREEN + "Successfully stopped service " + ChatColor.RED + serviceName);
                                if(!ServiceManager.getInstance().getBlacklistService().isRunning()) {
                                    ServiceManager.getInstance().getBlacklistService().start();
                                    p.sendMessage(ChatColor.GREEN + "Successfully started service " + ChatColor.RED + serviceName);
                                }
                            } else {
                                p.sendMessage(ChatColor.RED + "Service is not running.");
                            }
                        } else {
                            p.sendMessage(ChatColor.RED + "Please supply a valid action (start/stop/restart)");
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + "Please supply a valid number of arguments.");
                    }
                } else {
                    p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                }
            } else if(args[1].equalsIgnoreCase("whitelist") || args[1].equalsIgnoreCase("WHITELIST_SERVICE")) {
                if(p.hasPermission("noproxy.service.edit")) {
                    String serviceName = ServiceManager.getInstance().getWhitelistService().toString();
                    if(args.length == 2) {
                        p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Whitelist Service");
                        if(ServiceManager.getInstance().getWhitelistService().isRunning()) {
                            p.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN + serviceName + ChatColor.WHITE + " - " + ChatColor.GREEN + "Running");
                        } else {
                            p.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED + serviceName + ChatColor.WHITE + " - " + ChatColor.RED + "Stopped");
                        }
                    } else if(args.length == 3) {
                        if(args[2].equalsIgnoreCase("start")) {
                            if(!ServiceManager.getInstance().getWhitelistService().isRunning()) {
                                ServiceManager.getInstance().getWhitelistService().start();
                                p.sendMessage(ChatColor.GREEN + "Successfully started service " + ChatColor.RED + serviceName);
                            } else {
                                p.sendMessage(ChatColor.RED + "Service is already running.");
                            }
                        } else if(args[2].equalsIgnoreCase("stop")) {
                            if(ServiceManager.getInstance().getWhitelistService().isRunning()) {
                                ServiceManager.getInstance().getWhitelistService().stop();
                                p.sendMessage(ChatColor.GREEN + "Successfully stopped service " + ChatColor.RED + serviceName);
                            } else {
                                p.sendMessage(ChatColor.RED + "Service is not running.");
                            }
                        } else if(args[2].equalsIgnoreCase("restart")) {
                            if(ServiceManager.getInstance().getWhitelistService().isRunning()) {
                                ServiceManager.getInstance().getWhitelistService().stop();
                                p.sendMessage(ChatColor.GREEN + "Successfully stopped service " + ChatColor.RED + serviceName);
                                if(!ServiceManager.getInstance().getWhitelistService().isRunning()) {
                                    ServiceManager.getInstance().getWhitelistService().start();
                                    p.sendMessage(ChatColor.GREEN + "Successfully started service " + ChatColor.RED + serviceName);
                                }
                            } else {
                                p.sendMessage(ChatColor.RED + "Service is not running.");
                            }
                        } else {
                            p.sendMessage(ChatColor.RED + "Please supply a valid action (start/stop/restart)");
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + "Please supply a valid number of arguments.");
                    }
                } else {
                    p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                }
            } else if(args[1].equalsIgnoreCase("connection") || args[1].equalsIgnoreCase("CONNECTION_SERVICE")) {
                if(p.hasPermission("noproxy.service.edit")) {
                    String serviceName = ServiceManager.getInstance().getConnectionService().toString();
                    if(args.length == 2) {
                        p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Connection Service");
                        if(ServiceManager.getInstance().getConnectionService().isRunning()) {
                            p.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN + serviceName + ChatColor.WHITE + " - " + ChatColor.GREEN + "Running");
                        } else {
                            p.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED + serviceName + ChatColor.WHITE + " - " + ChatColor.RED + "Stopped");
                        }
                    } else if(args.length == 3) {
                        if(args[2].equalsIgnoreCase("start")) {
                            if(!ServiceManager.getInstance().getConnectionService().isRunning()) {
                                ServiceManager.getInstance().getConnectionService().start();
                                p.sendMessage(ChatColor.GREEN + "Successfully started service " + ChatColor.RED + serviceName);
                            } else {
                                p.sendMessage(ChatColor.RED + "Service is already running.");
                            }
                        } else if(args[2].equalsIgnoreCase("stop")) {
                            if(ServiceManager.getInstance().getConnectionService().isRunning()) {
                                ServiceManager.getInstance().getConnectionService().stop();
                                p.sendMessage(ChatColor.GREEN + "Successfully stopped service " + ChatColor.RED + serviceName);
                            } else {
                                p.sendMessage(ChatColor.RED + "Service is not running.");
                            }
                        } else if(args[2].equalsIgnoreCase("restart")) {
                            if(ServiceManager.getInstance().getConnectionService().isRunning()) {
                                ServiceManager.getInstance().getConnectionService().stop();
                                p.sendMessage(ChatColor.GREEN + "Successfully stopped service " + ChatColor.RED + serviceName);
                                if(!ServiceManager.getInstance().getConnectionService().isRunning()) {
                                    ServiceManager.getInstance().getConnectionService().start();
                                    p.sendMessage(ChatColor.GREEN + "Successfully started service " + ChatColor.RED + serviceName);
                                }
                            } else {
                                p.sendMessage(ChatColor.RED + "Service is not running.");
                            }
                        } else {
                            p.sendMessage(ChatColor.RED + "Please supply a valid action (start/stop/restart)");
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + "Please supply a valid number of arguments.");
                    }
                } else {
                    p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                }
            } else if (args[1].equalsIgnoreCase("bunker") || args[1].equalsIgnoreCase("BUNKER_SERVICE")) {
                if (p.hasPermission("noproxy.service.edit")) {
                    String serviceName = ServiceManager.getInstance().getBunkerService().toString();
                    if (args.length == 2) {
                        p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Bunker Service");
                        if (ServiceManager.getInstance().getBunkerService().isRunning()) {
                            p.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN + serviceName + ChatColor.WHITE + " - " + ChatColor.GREEN + "Running");
                        } else {
                            p.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED + serviceName + ChatColor.WHITE + " - " + ChatColor.RED + "Stopped");
                        }
                    } else if (args.length == 3) {
                        if (args[2].equalsIgnoreCase("start")) {
                            if (!ServiceManager.getInstance().getBunkerService().isRunning()) {
                                ServiceManager.getInstance().getBunkerService().start();
                                p.sendMessage(ChatColor.GREEN + "Successfully started service " + ChatColor.RED + serviceName);
                            } else {
                                p.sendMessage(ChatColor.RED + "Service is already running.");
                            }
                        } else if (args[2].equalsIgnoreCase("stop")) {
                            if (ServiceManager.getInstance().getBunkerService().isRunning()) {
                                ServiceManager.getInstance().getBunkerService().stop();
                                p.sendMessage(ChatColor.GREEN + "Successfully stopped service " + ChatColor.RED + serviceName);
                            } else {
                                p.sendMessage(ChatColor.RED + "Service is not running.");
                            }
                        } else if (args[2].equalsIgnoreCase("restart")) {
                            if (ServiceManager.getInstance().getBunkerService().isRunning()) {
                                ServiceManager.getInstance().getBunkerService().stop();
                                p.sendMessage(ChatColor.GREEN + "Successfully stopped service " + ChatColor.RED + serviceName);
                                if (!ServiceManager.getInstance().getBunkerService().isRunning()) {
                                    ServiceManager.getInstance().getBunkerService().start();
                                    p.sendMessage(ChatColor.GREEN + "Successfully started service " + ChatColor.RED + serviceName);
                                }
                            } else {
                                p.sendMessage(ChatColor.RED + "Service is not running.");
                            }
                        } else {
                            p.sendMessage(ChatColor.RED + "Please supply a valid action (start/stop/restart)");
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + "Please supply a valid number of arguments.");
                    }
                } else {
                    p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                }
            } else if (args[1].equalsIgnoreCase("attack") || args[1].equalsIgnoreCase("ATTACK_SERVICE")) {
                if (p.hasPermission("noproxy.service.edit")) {
                    String serviceName = ServiceManager.getInstance().getAttackService().toString();
                    if (args.length == 2) {
                        p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Attack Service");
                        if (ServiceManager.getInstance().getAttackService().isRunning()) {
                            p.sendMessage(ChatColor.WHITE + "• " + ChatColor.GREEN + serviceName + ChatColor.WHITE + " - " + ChatColor.GREEN + "Running");
                        } else {
                            p.sendMessage(ChatColor.WHITE + "• " + ChatColor.RED + serviceName + ChatColor.WHITE + " - " + ChatColor.RED + "Stopped");
                        }
                    } else if (args.length == 3) {
                        if (args[2].equalsIgnoreCase("start")) {
                            if (!ServiceManager.getInstance().getAttackService().isRunning()) {
                                ServiceManager.getInstance().getAttackService().start();
                                p.sendMessage(ChatColor.GREEN + "Successfully started service " + ChatColor.RED + serviceName);
                            } else {
                                p.sendMessage(ChatColor.RED + "Service is already running.");
                            }
                        } else if (args[2].equalsIgnoreCase("stop")) {
                            if (ServiceManager.getInstance().getAttackService().isRunning()) {
                                ServiceManager.getInstance().getAttackService().stop();
                                p.sendMessage(ChatColor.GREEN + "Successfully stopped service " + ChatColor.RED + serviceName);
                            } else {
                                p.sendMessage(ChatColor.RED + "Service is not running.");
                            }
                        } else if (args[2].equalsIgnoreCase("restart")) {
                            if (ServiceManager.getInstance().getAttackService().isRunning()) {
                                ServiceManager.getInstance().getAttackService().stop();
                                p.sendMessage(ChatColor.GREEN + "Successfully stopped service " + ChatColor.RED + serviceName);
                                if (!ServiceManager.getInstance().getAttackService().isRunning()) {
                                    ServiceManager.getInstance().getAttackService().start();
                                    p.sendMessage(ChatColor.GREEN + "Successfully started service " + ChatColor.RED + serviceName);
                                }
                            } else {
                                p.sendMessage(ChatColor.RED + "Service is not running.");
                            }
                        } else {
                            p.sendMessage(ChatColor.RED + "Please supply a valid action (start/stop/restart)");
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + "Please supply a valid number of arguments.");
                    }
                } else {
                    p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
                }
            }
        }
        return false;
    }
}
