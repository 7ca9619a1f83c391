/*
 * Lists the plugin's cached configuration values in chat, grouped under section headings, for a
 * sender who holds the config permission. Every value is read from the shared ConfigCache instance
 * and is only shown, never changed. Integer on/off settings pass through isEnabled, so they print
 * as true or false; all other values print as returned. A sender without the permission gets the
 * configured permission-denied text instead.
 */
package me.noproxy.bungee.commands;

import me.noproxy.bungee.commands.util.Subcommand;
import me.noproxy.bungee.util.ConfigCache;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;

public class SubcommandConfig implements Subcommand {
	
	/**
	 * The singleton reference is taken once, when this subcommand object is built, and each run
	 * reads whatever that instance holds at that moment.
	 */
	private ConfigCache config = ConfigCache.getInstance();
	
	/**
	 * The args array is not used. Each line is its own sendMessage call, so the order of the calls
	 * below is the order the player sees in chat.
	 */
	public void execute(CommandSender sender, String[] args) {
		
		if(sender.hasPermission("noproxy.config"))
		{
			sender.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxyBungee: " + ChatColor.WHITE + "Config");
			sender.sendMessage(ChatColor.GREEN + "                                   -GENERAL-                 ");
			sender.sendMessage(ChatColor.GOLD + "api-key" + ChatColor.WHITE + ": " + ChatColor.RED + config.getKey());
			// check-vpn is stored as an int. isEnabled turns it into a boolean, so a value of 1
			// prints "true" and 0 or 2 print "false".
			sender.sendMessage(ChatColor.GOLD + "check-vpn" + ChatColor.WHITE + ": " + ChatColor.RED + isEnabled(config.getCheckVPN()));
			sender.sendMessage(ChatColor.GOLD + "debug" + ChatColor.WHITE + ": " + ChatColor.RED + config.isDebug());
			
			sender.sendMessage(ChatColor.GREEN + "                                   -ADVANCED-                ");
			sender.sendMessage(ChatColor.GOLD + "use-inference-engine" + ChatColor.WHITE + ": " + ChatColor.RED + isEnabled(config.getUseInferenceEngine()));
			sender.sendMessage(ChatColor.GOLD + "check-asn" + ChatColor.WHITE + ": " + ChatColor.RED + isEnabled(config.getCheckASN()));
			sender.sendMessage(ChatColor.GOLD + "get-last-seen" + ChatColor.WHITE + ": " + ChatColor.RED + isEnabled(config.getLastSeen()));
			
			sender.sendMessage(ChatColor.GOLD + "set-custom-days" + ChatColor.WHITE + ": " + ChatColor.RED + config.isSetCustomDays());
			sender.sendMessage(ChatColor.GOLD + "custom-days" + ChatColor.WHITE + ": " + ChatColor.RED + config.getCustomDays());
			
			sender.sendMessage(ChatColor.GREEN + "                                   -KICK MESSAGES-                ");
			// The kick message is printed exactly as returned, with no '&' colour translation,
			// unlike banip-message and banned-countries-message below.
			sender.sendMessage(ChatColor.GOLD + "kick-message" + ChatColor.WHITE + ": " + config.getKickMessage());
			sender.sendMessage(ChatColor.GOLD + "kick-notify-time" + ChatColor.WHITE + ": " + ChatColor.RED + config.getNotifySeconds() + " seconds");
			
			sender.sendMessage(ChatColor.GREEN + "                                   -BANNED IP-                ");			
			sender.sendMessage(ChatColor.GOLD + "banip-on-attempt" + ChatColor.WHITE + ": " + ChatColor.RED + config.isBanOnAttempt());
			// translateAlternateColorCodes turns '&' codes from the config into real colour codes.
			// For example, "&cBlocked" is shown in red.
			sender.sendMessage(ChatColor.GOLD + "banip-message" + ChatColor.WHITE + ": " + ChatColor.translateAlternateColorCodes('&', config.getIPBanReason()));
			sender.sendMessage(ChatColor.GOLD + "banip-validate" + ChatColor.WHITE + ": " + ChatColor.RED + config.isValidateBanIP());
			// If getValidateIPMode returned null, toUpperCase would throw NullPointerException,
			// and no line from here down would be sent.
			sender.sendMessage(ChatColor.GOLD + "banip-mode" + ChatColor.WHITE + ": " + ChatColor.RED + config.getValidateIPMode().toUpperCase());
			
			sender.sendMessage(ChatColor.GREEN + "                                   -ADVANCED FIREWALL-                ");			
			sender.sendMessage(ChatColor.GOLD + "iptable-enabled" + ChatColor.WHITE + ": " + ChatColor.RED + config.isIPTableEnabled());
			sender.sendMessage(ChatColor.GOLD + "iptable-prune" + ChatColor.WHITE + ": " + ChatColor.RED + config.getIPTablePrune() + " hours");
			
			sender.sendMessage(ChatColor.GREEN + "                                   -BLACKLIST/WHITELIST-                ");
			sender.sendMessage(ChatColor.GOLD + "list-enabled" + ChatColor.WHITE + ": " + ChatColor.RED + config.isBlackWhitelistEnabled());
			sender.sendMessage(ChatColor.GOLD + "list-mode" + ChatColor.WHITE + ": " + ChatColor.RED + config.getBlackWhitelistMode());
			// The refresh value is printed with a " minutes" suffix. The suffix is only label
			// text, and the number is not converted.
			sender.sendMessage(ChatColor.GOLD + "list-refresh-time" + ChatColor.WHITE + ": " + ChatColor.RED + config.getBlackWhitelistRefresh() + ChatColor.RED + " minutes");
			sender.sendMessage(ChatColor.GOLD + "blacklist-message" + ChatColor.WHITE + ": " + ChatColor.RED + config.getBlacklistKickMessage());
			
			sender.sendMessage(ChatColor.GOLD + "cache-mode" + ChatColor.WHITE + ": " + ChatColor.RED + config.getCacheMode());
			sender.sendMessage(ChatColor.GOLD + "cache-refresh" + ChatColor.WHITE + ": " + ChatColor.RED + config.getCacheRefresh() + " minutes");
			
			sender.sendMessage(ChatColor.GREEN + "                                   -BANNED COUNTRY-                ");
			sender.sendMessage(ChatColor.GOLD + "banned-countries-enabled" + ChatColor.WHITE + ": " + ChatColor.RED + config.isBannedCountriesEnabled());
			sender.sendMessage(ChatColor.GOLD + "banned-countries-message" + ChatColor.WHITE + ": " + ChatColor.translateAlternateColorCodes('&', config.getBannedCountryMessage()));
			sender.sendMessage(ChatColor.GOLD + "banned-countries:" + ChatColor.WHITE + ": " + ChatColor.RED + config.isBannedCountriesEnabled());
			
			// An empty list produces one placeholder line. Otherwise each entry gets its own "- "
			// line in the list's iteration order, so a duplicate entry shows twice.
			if(config.getBannedCountries().isEmpty())
			{
				sender.sendMessage(ChatColor.WHITE + "- You haven't banned any countries yet.");
			}
			else 
			{
				for(String s : config.getBannedCountries())
				{
					sender.sendMessage(ChatColor.WHITE + "- " + ChatColor.RED + s);
				}
			}
			
			sender.sendMessage(ChatColor.GREEN + "                                   -BUNKER MODE-                ");
			sender.sendMessage(ChatColor.GOLD + "bunker-enabled" + ChatColor.WHITE + ": " + ChatColor.RED + config.isBunkerEnabled());
			sender.sendMessage(ChatColor.GOLD + "bunker-threshold-connections" + ChatColor.WHITE + ": " + ChatColor.RED + config.getBunkerThresholdConnections());
			sender.sendMessage(ChatColor.GOLD + "bunker-release-threshold" + ChatColor.WHITE + ": " + ChatColor.RED + config.getBunkerReleaseThreshold());
			sender.sendMessage(ChatColor.GOLD + "bunker-time" + ChatColor.WHITE + ": " + ChatColor.RED + config.getBunkerTime());
			
			sender.sendMessage(ChatColor.GREEN + "                                   -ATTACK SETTINGS-                ");
			sender.sendMessage(ChatColor.GOLD + "attack-threshold-connections" + ChatColor.WHITE + ": " + ChatColor.RED + config.getAttackThresholdConnections());
			sender.sendMessage(ChatColor.GOLD + "attack-release-threshold" + ChatColor.WHITE + ": " + ChatColor.RED + config.getAttackReleaseThreshold());
			sender.sendMessage(ChatColor.GOLD + "attack-time-notify" + ChatColor.WHITE + ": " + ChatColor.RED + config.getAttackTimeNotify());
			
			
			sender.sendMessage(ChatColor.GREEN + "                                   -OTHER-                ");
			sender.sendMessage(ChatColor.GOLD + "permission-denied" + ChatColor.WHITE + ": " + ChatColor.RED + config.getPermissionDenied());
			
			
		}
		else
		{
			// The permission-denied text is sent as returned, with no prefix or colour
			// translation.
			sender.sendMessage(config.getPermissionDenied());
		}
	}
	
	
	public String getDescription() {
		return null;
	}
	
	/**
	 * Returns true only when the value is exactly 1. For example, 1 gives true, while 0, -1 and 5
	 * all give false.
	 */
	public boolean isEnabled(int value) { if(value == 1) return true; else return false; }

}
