package me.noproxy.bukkit.commands;

import me.noproxy.bukkit.NoProxy;
import me.noproxy.bukkit.commands.util.CommandInterface;
import me.noproxy.bukkit.util.ConfigCache;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandConfig implements CommandInterface {
	private NoProxy plugin = (NoProxy) NoProxy.getPlugin(NoProxy.class);

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		Player p = (Player) sender;
		if (p.hasPermission("noproxy.config")) {
            p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxyBungee: " + ChatColor.WHITE + "Config");
            // -- General -- //
            p.sendMessage(net.md_5.bungee.api.ChatColor.GREEN + "                                   -GENERAL-                 ");
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "api-key" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + ConfigCache.getInstance().getKey());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "check-vpn" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + toBool(ConfigCache.getInstance().getCheckVPN()));
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "debug" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + ConfigCache.getInstance().isDebug());
            // -- Advanced -- //
            p.sendMessage(net.md_5.bungee.api.ChatColor.GREEN + "                                   -ADVANCED-                ");
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "use-inference-engine" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + toBool(ConfigCache.getInstance().getUseInferenceEngine()));
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "check-asn" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + toBool(ConfigCache.getInstance().getCheckASN()));
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "get-last-seen" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + toBool(ConfigCache.getInstance().getLastSeen()));
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "set-custom-days" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + ConfigCache.getInstance().isSetCustomDays());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "custom-days" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + ConfigCache.getInstance().getCustomDays());
            // -- Kick Messages -- //
            p.sendMessage(net.md_5.bungee.api.ChatColor.GREEN + "                                   -KICK MESSAGES-                ");
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "kick-message" + net.md_5.bungee.api.ChatColor.WHITE + ": " + ConfigCache.getInstance().getKickMessage());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "kick-notify-time" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + ConfigCache.getInstance().getNotifySeconds() + " seconds");
            // -- IP Ban Settings -- //
            p.sendMessage(net.md_5.bungee.api.ChatColor.GREEN + "                                   -BANNED IP-                ");
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "banip-on-attempt" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + ConfigCache.getInstance().isBanOnAttempt());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "banip-message" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', ConfigCache.getInstance().getIPBanReason()));
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "banip-validate" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + ConfigCache.getInstance().isValidateBanIP());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "banip-mode" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + ConfigCache.getInstance().getValidateIPMode().toUpperCase());
            // -- IP Tables -- //
            p.sendMessage(net.md_5.bungee.api.ChatColor.GREEN + "                                   -ADVANCED FIREWALL-                ");
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "iptable-enabled" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + ConfigCache.getInstance().isIPTableEnabled());
            // -- Blacklist/Whitelist -- //
            p.sendMessage(net.md_5.bungee.api.ChatColor.GREEN + "                                   -BLACKLIST/WHITELIST-                ");
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "list-enabled" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + ConfigCache.getInstance().isBlackWhitelistEnabled());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "list-mode" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + ConfigCache.getInstance().getBlackWhitelistMode());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "list-refresh-time" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + ConfigCache.getInstance().getBlackWhitelistRefresh() + net.md_5.bungee.api.ChatColor.RED + " minutes");
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "blacklist-message" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + ConfigCache.getInstance().getBlacklistKickMessage());
            // -- Bunker Mode -- //
            p.sendMessage(net.md_5.bungee.api.ChatColor.GREEN + "                                   -BUNKER MODE-                ");
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "bunker-enabled" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + ConfigCache.getInstance().isBunkerEnabled());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "bunker-threshold-connections" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + ConfigCache.getInstance().getBunkerThresholdConnections());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "bunker-release-threshold" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + ConfigCache.getInstance().getBunkerReleaseThreshold());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "bunker-time" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + ConfigCache.getInstance().getBunkerTime());
            // -- Attack -- //
            p.sendMessage(net.md_5.bungee.api.ChatColor.GREEN + "                                   -ATTACK SETTINGS-                ");
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "attack-threshold-connections" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + ConfigCache.getInstance().getAttackThresholdConnections());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "attack-release-threshold" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + ConfigCache.getInstance().getAttackReleaseThreshold());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "attack-time-notify" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + ConfigCache.getInstance().getAttackTimeNotify());
            // -- Other -- //
            p.sendMessage(net.md_5.bungee.api.ChatColor.GREEN + "                                   -OTHER-                ");
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "permission-denied" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + ConfigCache.getInstance().getPermissionDenied());
		} else {
			p.sendMessage(ConfigCache.getInstance().getPermissionDenied());
		}
		return false;
	}

	/***
	 * Quick method to convert integer value to boolean.
	 * @param value the integer setting
	 * @return true if the value is 1
	 */
	public boolean toBool(int value) {
        return value == 1;
    }
}
