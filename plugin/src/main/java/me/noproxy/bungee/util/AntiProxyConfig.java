/*
 * Serves the plugin's settings by reading them, key by key, from the BungeeCord Configuration
 * given to the constructor. No values are stored apart from that object, so each call reads the
 * configuration as it stands at that moment. Switches for the lookup service come back as 1 or 0,
 * and getRequestUrl joins them with the key and the day count into one query string. Some message
 * getters turn '&' color codes into in-game colors; the rest return text as written. ConfigCache
 * copies these values once when it is built.
 */
package me.noproxy.bungee.util;

import java.util.List;

import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.bungee.util.verbose.Debug;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.config.Configuration;

public class AntiProxyConfig {

    /**
     * File Configuration Object
     */
    private Configuration fileConfiguration;

    /**
     * Instance of the plugin.
     */
    private NoProxyBungee plugin = (NoProxyBungee) ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");

    /**
     * Constructor
     *
     * @param configuration configuration to pass in
     */
    public AntiProxyConfig(Configuration configuration) {
        // The configuration is kept by reference, and every getter below reads from it on demand.
        this.fileConfiguration = configuration;
    }

    public String getKey() {
        String key = this.fileConfiguration.getString("API-KEY");
        Debug.getInstance().m(net.md_5.bungee.api.ChatColor.RED + "Key found.");
        // A key equal to this literal, compared without regard to case, is returned as "-1"; any
        // other value is returned as written. The debug line above is sent on each call, including
        // the call made through getRequestUrl.
        if (key.equalsIgnoreCase("1111-2222-3333-4444"))
            return "-1";
        return key;
    }

    public int getCheckVPN() {
        // Boolean switches become 1 or 0 so they can be placed straight into the request query;
        // the three getters below follow the same pattern.
        if (this.fileConfiguration.getBoolean("check-vpn"))
            return 1;
        return 0;
    }

    public int getUseInferenceEngine() {
        if (this.fileConfiguration.getBoolean("use-inference-engine"))
            return 1;
        return 0;
    }

    public int getCheckASN() {
        if (this.fileConfiguration.getBoolean("check-asn"))
            return 1;
        return 0;
    }

    public int getLastSeen() {
        if (this.fileConfiguration.getBoolean("get-last-seen"))
            return 1;
        return 0;
    }

    public int getCustomDays() {
        // custom-days is only read when set-custom-days is true; otherwise the fixed value 7 is
        // used, so a custom-days entry on its own has no effect.
        if (this.fileConfiguration.getBoolean("set-custom-days"))
            return this.fileConfiguration.getInt("custom-days");
        return 7;
    }

    public String getRequestUrl() {
        // Builds the proxycheck.io v2 lookup URL with the literal path segment IP_HERE left in
        // place. For example, with check-vpn true, the other three switches false and
        // set-custom-days false, the query ends in "&vpn=1&asn=0&inf=0&seen=0&days=7". getKey runs
        // again here, so the "-1" substitution also applies to the key in the URL.
        return "https://proxycheck.io/v2/IP_HERE/?key=" + this.getKey() + "&vpn=" + this.getCheckVPN() + "&asn=" + this.getCheckASN() + "&inf=" + this.getUseInferenceEngine() + "&seen=" + this.getLastSeen() + "&days=" + this.getCustomDays();
    }

    public String getKickMessage() {
        return this.fileConfiguration.getString("kick-message");
    }

    public int getNotifySeconds() {
        return this.fileConfiguration.getInt("kick-notify-time");
    }

    public boolean getBanOnAttempt() {
        return this.fileConfiguration.getBoolean("banip-on-attempt");
    }

    public String getIPBanReason() {
        return this.fileConfiguration.getString("banip-message");
    }

    public String getPermissionDenied() {
        // '&' followed by a color code is turned into the in-game color form; kick-message,
        // banip-message and banned-countries-message are returned without this step.
        return ChatColor.translateAlternateColorCodes('&', this.fileConfiguration.getString("permission-denied"));
    }

    public boolean getValidateBanIPAccurate() {
        return this.fileConfiguration.getBoolean("banip-validate-accurate");
    }

    public boolean getValidateBanIPFast() {
        return this.fileConfiguration.getBoolean("banip-validate-fast");
    }

    public String getValidateBanIPMode() {
        // When both fast and accurate are switched on, fast wins; when neither is on the result is
        // null, so callers must handle a missing mode.
        if (this.getValidateBanIPFast() && this.getValidateBanIPAccurate())
            return "fast";
        else if (this.getValidateBanIPFast())
            return "fast";
        else if (this.getValidateBanIPAccurate())
            return "accurate";
        else
            return null;
    }

    public boolean getSetCustomDays() {
        return this.fileConfiguration.getBoolean("set-custom-days");
    }

    public boolean getValidateBanIP() {
        return this.fileConfiguration.getBoolean("banip-validate");
    }

    public String getValidateBanIPMessage() {
        return ChatColor.translateAlternateColorCodes('&', this.fileConfiguration.getString("banip-invalid-message"));
    }

    public boolean debug() {
        return this.fileConfiguration.getBoolean("debug");
    }

    public boolean getIPTableEnabled() {
        return this.fileConfiguration.getBoolean("iptable-enabled");
    }

    public boolean blackWhitelistEnabled() {
        return this.fileConfiguration.getBoolean("list-enabled");
    }

    public String blackWhitelistMode() {
        return this.fileConfiguration.getString("list-mode");
    }

    public long blackWhitelistRefresh() {
        // The entry is read as an int and widened to long.
        return this.fileConfiguration.getInt("list-refresh-time");
    }

    public String blacklistKickMessage() {
        return ChatColor.translateAlternateColorCodes('&', this.fileConfiguration.getString("blacklist-message"));
    }

    /**
     * The bunker and attack values below are returned as read, with no checks on range or sign.
     */
    public boolean getBunkerEnabled() { return this.fileConfiguration.getBoolean("bunker-enabled");}

    public int getBunkerReleaseThreshold() {return this.fileConfiguration.getInt("bunker-release-threshold");}

    public int getBunkerThresholdConnections() {return this.fileConfiguration.getInt("bunker-threshold-connections");}

    public int getBunkerTime() {return this.fileConfiguration.getInt("bunker-time");}

    public int getAttackThresholdConnections() {return this.fileConfiguration.getInt("attack-threshold-connections");}

    public int getAttackTimeNotify() {return this.fileConfiguration.getInt("attack-time-notify");}

    public int getAttackReleaseThreshold() {return this.fileConfiguration.getInt("attack-release-threshold");}

    public String getCacheMode() {return this.fileConfiguration.getString("cache-mode");}

    public List<String> getBannedCountries() {return this.fileConfiguration.getStringList("banned-countries");}

    public String getBannedCountryMessage() {return this.fileConfiguration.getString("banned-countries-message");}

    public boolean getBannedCountriesEnabled() {return this.fileConfiguration.getBoolean("banned-countries-enabled");}

    public int getCacheRefresh() {return this.fileConfiguration.getInt("cache-refresh");}

    public int getIPTablesPrune() {return this.fileConfiguration.getInt("iptable-prune");}

    public boolean getMySQLEnabled() {return this.fileConfiguration.getBoolean("mysql-enabled");}

    public String getMySQLAddress() {return this.fileConfiguration.getString("mysql-address");}

    public int getMySQLPort() {return this.fileConfiguration.getInt("mysql-port");}

    public String getMySQLUsername() {return this.fileConfiguration.getString("mysql-username");}

    public String getMySQLPassword() {return this.fileConfiguration.getString("mysql-password");}

    public String getDatabaseName() {return this.fileConfiguration.getString("mysql-database");}
}
