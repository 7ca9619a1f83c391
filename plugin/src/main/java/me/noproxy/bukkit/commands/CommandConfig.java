/*
 * Shows a player a read-only dump of the plugin's settings in chat, if the sender holds the
 * noproxy.config permission. onCommand reads each value from the shared ConfigCache singleton and
 * sends one message per setting, grouped under centred green section headers, so the output shows
 * whatever the cache's getters return at the moment of the call. Numeric flags pass through
 * toBoolean before printing, and some free-text messages go through '&' colour-code translation.
 * Senders without the permission get only the configured permission-denied text.
 */
package me.noproxy.bukkit.commands;

import me.noproxy.bukkit.commands.util.CommandInterface;
import me.noproxy.bukkit.util.ConfigCache;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Uses the same onCommand signature as the other command handlers through CommandInterface, and
 * keeps no per-call state beyond the cached config reference.
 */
public class CommandConfig implements CommandInterface {

    /**
     * Fetched once when the handler is built; each call reads through this one reference, so the
     * values shown are whatever its getters return at the time of that call.
     */
    private ConfigCache config = ConfigCache.getInstance();

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        // The sender is used as a Player for the permission check and for every message sent
        // below, so the code relies on the caller being an in-game player.
        Player p = (Player) sender;

        // Only the exact node noproxy.config unlocks the listing; without it the else branch sends
        // getPermissionDenied as-is, with no colour prefix.
        if (p.hasPermission("noproxy.config")) {
            p.sendMessage(ChatColor.LIGHT_PURPLE + "NoProxyBungee: " + ChatColor.WHITE + "Config");
            p.sendMessage(net.md_5.bungee.api.ChatColor.GREEN + "                                   -GENERAL-                 ");
            // Each setting line follows one pattern: key in gold, a white ": ", then the value in
            // red, built by string concatenation so the value's own text form is shown, e.g. an
            // int 30 prints as 30.
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "api-key" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.getKey());
            // getCheckVPN yields a number, so toBoolean turns it into true/false for display; a
            // stored 1 prints true, while 0 or any other number prints false.
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "check-vpn" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + toBoolean(config.getCheckVPN()));
            // isDebug is concatenated directly, with no toBoolean conversion like the numeric
            // flags around it.
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "debug" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.isDebug());

            p.sendMessage(net.md_5.bungee.api.ChatColor.GREEN + "                                   -ADVANCED-                ");
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "use-inference-engine" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + toBoolean(config.getUseInferenceEngine()));
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "check-asn" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + toBoolean(config.getCheckASN()));

            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "get-last-seen" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + toBoolean(config.getLastSeen()));
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "set-custom-days" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.isSetCustomDays());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "custom-days" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.getCustomDays());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GREEN + "                                   -KICK MESSAGES-                ");
            // The kick message gets no red prefix and no '&' translation, so it appears in
            // whatever colours its stored text already carries.
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "kick-message" + net.md_5.bungee.api.ChatColor.WHITE + ": " +  config.getKickMessage());
            // The unit is only display text, here and on the other timing lines; the raw number is
            // printed unconverted, so a value of 10 reads "10 seconds".
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "kick-notify-time" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.getNotifySeconds() + " seconds");

            p.sendMessage(net.md_5.bungee.api.ChatColor.GREEN + "                                   -BANNED IP-                ");
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "banip-on-attempt" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.isBanOnAttempt());
            // translateAlternateColorCodes turns '&' codes into real colour codes so the ban
            // reason shows in its configured colours, e.g. "&cBanned" shows as red "Banned".
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "banip-message" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', config.getIPBanReason()));
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "banip-validate" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.isValidateBanIP());
            // The mode is upper-cased for display only and the stored value is left unchanged, so
            // a mode stored as "abc" prints as "ABC".
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "banip-mode" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.getValidateIPMode().toUpperCase());

            p.sendMessage(net.md_5.bungee.api.ChatColor.GREEN + "                                   -ADVANCED FIREWALL-                ");
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "iptable-enabled" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.isIPTableEnabled());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "iptable-prune" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.getIPTablePrune() + " hours");

            p.sendMessage(net.md_5.bungee.api.ChatColor.GREEN + "                                   -BLACKLIST/WHITELIST-                ");
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "list-enabled" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.isBlackWhitelistEnabled());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "list-mode" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.getBlackWhitelistMode());
            // The red code is repeated before the unit; it changes nothing visible because the
            // text is already red.
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "list-refresh-time" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.getBlackWhitelistRefresh() + net.md_5.bungee.api.ChatColor.RED + " minutes");
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "blacklist-message" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.getBlacklistKickMessage());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "cache-mode" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.getCacheMode());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "cache-refresh" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.getCacheRefresh() + " minutes");

            p.sendMessage(net.md_5.bungee.api.ChatColor.GREEN + "                                   -BANNED COUNTRY-                ");
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "banned-countries-enabled" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.isBannedCountriesEnabled());
            // Uses the same '&' translation as the banned-IP message, so the country ban text
            // shows in its configured colours.
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "banned-countries-message" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', config.getBannedCountryMessage()));
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "banned-countries:" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.isBannedCountriesEnabled());
            // An empty list gets one placeholder line, so the section never ends with only a
            // header.
            if (config.getBannedCountries().isEmpty()) {
                p.sendMessage(net.md_5.bungee.api.ChatColor.WHITE + "- You haven't banned any countries yet.");
            } else {
                // Otherwise each entry gets its own chat line in the list's iteration order: a
                // white dash, then the country in red. A value that appears twice in the list
                // prints twice.
                for (String s : config.getBannedCountries()) {
                    p.sendMessage(net.md_5.bungee.api.ChatColor.WHITE + "- " + net.md_5.bungee.api.ChatColor.RED + s);
                }
            }
            p.sendMessage(net.md_5.bungee.api.ChatColor.GREEN + "                                   -BUNKER MODE-                ");
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "bunker-enabled" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.isBunkerEnabled());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "bunker-threshold-connections" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.getBunkerThresholdConnections());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "bunker-release-threshold" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.getBunkerReleaseThreshold());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "bunker-time" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.getBunkerTime());

            p.sendMessage(net.md_5.bungee.api.ChatColor.GREEN + "                                   -ATTACK SETTINGS-                ");
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "attack-threshold-connections" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.getAttackThresholdConnections());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "attack-release-threshold" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.getAttackReleaseThreshold());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "attack-time-notify" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED + config.getAttackTimeNotify());
            p.sendMessage(net.md_5.bungee.api.ChatColor.GREEN + "                                   -OTHER-                ");
            // Prints the same permission-denied text that senders without the permission receive,
            // here behind a red prefix.
            p.sendMessage(net.md_5.bungee.api.ChatColor.GOLD + "permission-denied" + net.md_5.bungee.api.ChatColor.WHITE + ": " + net.md_5.bungee.api.ChatColor.RED +  config.getPermissionDenied());

        } else p.sendMessage(config.getPermissionDenied());

        return false;
    }

    /**
     * Maps the config cache's integer flags to booleans for display: only exactly 1 gives true, so
     * 0, 2 or -1 all give false.
     */
    public boolean toBoolean(int value) {
        return value == 1;
    }

}
