package me.noproxy.bukkit.util;

import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Reads each value live from the Bukkit FileConfiguration on every call.
 */
public class NoProxyConfig {
	private FileConfiguration c;

	public NoProxyConfig(FileConfiguration c) {
		this.c = c;

	}

	/**
	 * @return Validated key, otherwise value is set to -1!
	 */
	public String getKey() {
		// The sample key from the default config counts as no key. It logs SEVERE and returns "-1"
		// on every call.
		String key = c.getString("API-KEY");
		if (key.equalsIgnoreCase("1111-2222-3333-4444")) {
			Bukkit.getServer().getLogger().log(Level.SEVERE, "NO VALID API KEY FOUND!");
			return "-1";
		} else
			return key;

	}

	/**
	 * Returns 1 or 0 so the value can go straight into the request query string.
	 */
	public int getCheckVPN() {
		return c.getBoolean("check-vpn") ? 1 : 0;
	}

	public int getUseInferenceEngine() {
		return c.getBoolean("use-inference-engine") ? 1 : 0;
	}

	public int getCheckASN() {
		return c.getBoolean("check-asn") ? 1 : 0;
	}

	public int getLastSeen() {
		return c.getBoolean("get-last-seen") ? 1 : 0;
	}

	/**
	 * Defaults to 7 when set-custom-days is off, and custom-days is then ignored.
	 */
	public int getCustomDays() {
		if (c.getBoolean("set-custom-days"))
			return c.getInt("custom-days");
		else
			return 7;
	}

	/**
	 * For example: vpn on, everything else off and no custom days gives
	 * "...&vpn=1&asn=0&inf=0&seen=0&days=7". IP_HERE stays in the string for QueryUtil to replace.
	 */
	public String getRequestUrl() {
		return "https://proxycheck.io/v2/IP_HERE/?key=" + getKey() + "&vpn=" + getCheckVPN() + "&asn="
				+ getCheckASN() + "&inf=" + getUseInferenceEngine() + "&seen=" + getLastSeen() + "&days="
				+ getCustomDays();

	}

	public String getKickMessage() {
		return c.getString("kick-message");
	}

	public int getNotifySeconds() {
		return c.getInt("kick-notify-time");
	}

	public boolean getBanOnAttempt() {
		return c.getBoolean("banip-on-attempt");
	}

	public String getIPBanReason() {
		return c.getString("banip-message");
	}

	public String getPermissionDenied() {
		// translateAlternateColorCodes turns '&' codes such as "&c" into Minecraft color codes.
		return ChatColor.translateAlternateColorCodes('&', c.getString("permission-denied"));
	}

	public boolean getValidateBanIPAccurate() {
		return c.getBoolean("banip-validate-accurate");
	}

	public boolean getValidateBanIPFast() {
		return c.getBoolean("banip-validate-fast");
	}

	public String getValidateBanIPMode() {
		// When both fast and accurate are enabled, fast takes priority. null means neither is
		// enabled.
		if (getValidateBanIPFast() && getValidateBanIPAccurate())
			return "fast";
		else if (getValidateBanIPFast())
			return "fast";
		else if (getValidateBanIPAccurate())
			return "accurate";
		else
			return null;
	}

	public boolean getSetCustomDays() {
		return c.getBoolean("set-custom-days");

	}

	public boolean getValidateBanIP() {
		return c.getBoolean("banip-validate");

	}

	public String getValidateBanIPMessage() {

		return ChatColor.translateAlternateColorCodes('&', c.getString("banip-invalid-message"));
	}

	public boolean debug() {

		return c.getBoolean("debug");
	}

	public boolean getIPTableEnabled() {
		return c.getBoolean("iptable-enabled");
	}

	public boolean blackWhitelistEnabled() {
		return c.getBoolean("list-enabled");
	}

	public String blackWhitelistMode() {
		return c.getString("list-mode");
	}

	public long blackWhitelistRefresh() {
		// Read as an int and widened to long.
		return c.getInt("list-refresh-time");
	}

	public String blacklistKickMessage() {
		return ChatColor.translateAlternateColorCodes('&', c.getString("blacklist-message"));
	}
	
	
	//Bunker options
	
	/*
	 * This variable is used to check whether
	 * or not the anti-bunker mode is enabled
	 */
	public boolean getBunkerEnabled() {
		return c.getBoolean("bunker-enabled");

	}
	
	/*
	 * This variable is used to check at what
	 * threshold the anti-bunker should *release*
	 * the players from waiting
	 */
	public int getBunkerReleaseThreshold() {
		return c.getInt("bunker-release-threshold");
	}
	
	/*
	 * This variable is used to check at what
	 * threshold the anti-bunker will activate
	 * and place players in the line
	 */
	public int getBunkerThresholdConnections() {
		return c.getInt("bunker-threshold-connections");
	}
	
	/*
	 * Configured bunker time
	 */
	public int getBunkerTime() {
		return c.getInt("bunker-time");
	}
	
	//End of bunker options
	
	
	//Attack mode options
	/*
	 * This function is used to measure at what
	 * threshold to mark the server when it goes
	 * under an attack
	 */
	public int getAttackThresholdConnections() {
		return c.getInt("attack-threshold-connections");
	}
	
	/*
	 * This function is used to check how often
	 * the server will notify that it is still under attack
	 */
	public int getAttackTimeNotify() {
		return c.getInt("attack-time-notify"); 
	}
	
	/*
	 * This function is used to check at what threshold
	 * the server will release the attack-mode
	 */
	public int getAttackReleaseThreshold() {
		return c.getInt("attack-release-threshold");
	}
	
	
	//End of attack mode options

	public String getCacheMode() {return c.getString("cache-mode");}

	/**
	 * Bukkit returns an empty list when the key is absent.
	 */
	public List<String> getBannedCountries() {return c.getStringList("banned-countries");}

	public boolean getBannedCountriesEnabled() {return c.getBoolean("banned-countries-enabled");}

	public String getBannedCountryMessage() {return c.getString("banned-countries-message");}

	public int getCacheRefresh() {return c.getInt("cache-refresh");}

	public int getIPTablesPrune() {return c.getInt("iptable-prune");}

	public boolean getUpdateNotify() {return c.getBoolean("update-notify");}

	public String getBukkitWhitelistMessage() {return c.getString("bukkit-whitelist-message");}
}
