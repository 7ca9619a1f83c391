/*
 * Registers /noproxy and hands its first argument to the subcommand whose key matches
 * case-insensitively, passing the remaining arguments. An unknown name falls back to the help
 * subcommand for senders holding noproxy.help, and other senders get the permission-denied text.
 * Giving no arguments produces an error message.
 */
package me.noproxy.bungee.commands;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import me.noproxy.bungee.util.ConfigCache;
import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.bungee.commands.util.Subcommand;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

public class CommandNoProxyBungee extends Command {

    private final Map<String, Subcommand> subcommandList;
    private final NoProxyBungee plugin;

    /**
     * Command listener. Listens for commands related to this plugin.
     * @param plugin
     */
    public CommandNoProxyBungee(NoProxyBungee plugin) {
        super("noproxy");
        // A LinkedHashMap keeps registration order, so execute visits subcommands in the order
        // they were put.
        subcommandList = new LinkedHashMap<>();
        this.plugin = plugin;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if(args.length > 0) {
            for(Map.Entry<String, Subcommand> entry : subcommandList.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(args[0])) {
                    // For "/noproxy ban list 2", args is [ban, list, 2], and the subcommand
                    // receives [list, 2].
                    String[] withoutSub = Arrays.copyOfRange(args, 1, args.length);
                    entry.getValue().execute(sender, withoutSub);
                    return;
                }
            }
            // If command doesn't equal to anything listed above, display help to user
            if(!sender.hasPermission("noproxy.help")) {
                sender.sendMessage(new TextComponent(ConfigCache.getInstance().getPermissionDenied()));
            } else {
                SubcommandHelp help = new SubcommandHelp();

                // The unknown name is dropped, and help gets the remaining arguments.
                help.execute(sender, Arrays.copyOfRange(args, 1, args.length));
            }
        } else {
            sender.sendMessage(ChatColor.RED + "Please supply a valid number of arguments!");
        }
    }

    /**
     * Returns the live map rather than a copy, so a caller's put registers a subcommand.
     */
    public Map<String, Subcommand> getSubcommandList(){
        return subcommandList;
    }

}
