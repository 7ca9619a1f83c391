package me.noproxy.bukkit.util;

import me.noproxy.bukkit.NoProxy;

public class ConfigCache {
	private NoProxy plugin = (NoProxy) NoProxy.getPlugin(NoProxy.class);
	private static ConfigCache mInstance = null;

	// Values cached from AntiProxyConfig

	private String Key;
	private int CheckVPN;
	private int UseInferenceEngine;
	private int CheckASN;
	private int LastSeen;
	private int customDays;
	private String RequestURL;
	private String KickMessage;
	private int NotifySeconds;
	private boolean BanOnAttempt;
	private String IPBanReason;
	private String PermissionDenied;
	private boolean ValidateBanIPAccurate;
	private boolean ValidateBanIPFast;
	private String ValidateIPMode;
	private boolean SetCustomDays;
	private boolean ValidateBanIP;
	private String ValidateBanIPMessage;
	private boolean debug;
	private boolean IPTableEnabled;
	private boolean blackWhitelistEnabled;
	private String blackWhitelistMode;
	private long blackWhitelistRefresh;
	private String blacklistKickMessage;
	private boolean bunkerEnabled;
	private int BunkerThresholdConnections;
	private int BunkerTime;
	private int AttackTimeNotify;
	
	//Attack variables
	
	private int BunkerReleaseThreshold;
	private int AttackThresholdConnections;
	private int AttackReleaseThreshold;
	
	
	

	/**
	 *
	 * Returns the shared instance of the ConfigCache, creating it if needed
	 * 
	 * @return instance
	 */
	public static ConfigCache getInstance() {
		if (mInstance == null) {
			mInstance = new ConfigCache();
		}

		return mInstance;
	}

	public int getBunkerReleaseThreshold() {
		return BunkerReleaseThreshold;
	}

	public void setBunkerReleaseThreshold(int bunkerReleaseThreshold) {
		BunkerReleaseThreshold = bunkerReleaseThreshold;
	}
	
	
	public int getAttackThresholdConnections() {
		return AttackThresholdConnections;
	}

	public void setAttackThresholdConnections(int attackThresholdConnections) {
		AttackThresholdConnections = attackThresholdConnections;
	}

	public int getAttackReleaseThreshold() {
		return AttackReleaseThreshold;
	}

	public void setAttackReleaseThreshold(int attackReleaseThreshold) {
		AttackReleaseThreshold = attackReleaseThreshold;
	}

	public String getKey() {
		return Key;
	}

	public void setKey(String key) {
		Key = key;
	}

	public int getCheckVPN() {
		return CheckVPN;
	}

	public void setCheckVPN(int checkVPN) {
		CheckVPN = checkVPN;
	}

	public int getUseInferenceEngine() {
		return UseInferenceEngine;
	}

	public void setUseInferenceEngine(int useInferenceEngine) {
		UseInferenceEngine = useInferenceEngine;
	}

	public int getCheckASN() {
		return CheckASN;
	}

	public void setCheckASN(int checkASN) {
		CheckASN = checkASN;
	}

	public int getLastSeen() {
		return LastSeen;
	}

	public void setLastSeen(int lastSeen) {
		LastSeen = lastSeen;
	}

	public int getCustomDays() {
		return customDays;
	}

	public void setCustomDays(int customDays) {
		this.customDays = customDays;
	}

	public String getRequestURL() {
		return RequestURL;
	}

	public void setRequestURL(String requestURL) {
		RequestURL = requestURL;
	}

	public String getKickMessage() {
		return KickMessage;
	}

	public void setKickMessage(String kickMessage) {
		KickMessage = kickMessage;
	}

	public int getNotifySeconds() {
		return NotifySeconds;
	}

	public void setNotifySeconds(int notifySeconds) {
		NotifySeconds = notifySeconds;
	}

	public boolean isBanOnAttempt() {
		return BanOnAttempt;
	}

	public void setBanOnAttempt(boolean banOnAttempt) {
		BanOnAttempt = banOnAttempt;
	}

	public String getIPBanReason() {
		return IPBanReason;
	}

	public void setIPBanReason(String iPBanReason) {
		IPBanReason = iPBanReason;
	}

	public String getPermissionDenied() {
		return PermissionDenied;
	}

	public void setPermissionDenied(String permissionDenied) {
		PermissionDenied = permissionDenied;
	}

	public boolean isValidatebanIPAccurate() {
		return ValidateBanIPAccurate;
	}

	public void setValidatebanIPAccurate(boolean validatebanIPAccurate) {
		ValidateBanIPAccurate = validatebanIPAccurate;
	}

	public boolean isValidateBanIPFast() {
		return ValidateBanIPFast;
	}

	public void setValidateBanIPFast(boolean validateBanIPFast) {
		ValidateBanIPFast = validateBanIPFast;
	}

	public String getValidateIPMode() {
		return ValidateIPMode;
	}

	public void setValidateIPMode(String validateIPMode) {
		ValidateIPMode = validateIPMode;
	}

	public boolean isSetCustomDays() {
		return SetCustomDays;
	}

	public void setSetCustomDays(boolean setCustomDays) {
		SetCustomDays = setCustomDays;
	}

	public boolean isValidateBanIP() {
		return ValidateBanIP;
	}

	public void setValidateBanIP(boolean validateBanIP) {
		ValidateBanIP = validateBanIP;
	}

	public String getValidateBanIPMessage() {
		return ValidateBanIPMessage;
	}

	public void setValidateBanIPMessage(String validateBanIPMessage) {
		ValidateBanIPMessage = validateBanIPMessage;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isIPTableEnabled() {
		return IPTableEnabled;
	}

	public void setIPTableEnabled(boolean iPTableEnabled) {
		IPTableEnabled = iPTableEnabled;
	}

	public boolean isBlackWhitelistEnabled() {
		return blackWhitelistEnabled;
	}

	public void setBlackWhitelistEnabled(boolean blackWhitelistEnabled) {
		this.blackWhitelistEnabled = blackWhitelistEnabled;
	}

	public String getBlackWhitelistMode() {
		return blackWhitelistMode;
	}

	public void setBlackWhitelistMode(String blackWhitelistMode) {
		this.blackWhitelistMode = blackWhitelistMode;
	}

	public long getBlackWhitelistRefresh() {
		return blackWhitelistRefresh;
	}

	public void setBlackWhitelistRefresh(long blackWhitelistRefresh) {
		this.blackWhitelistRefresh = blackWhitelistRefresh;
	}

	public String getBlacklistKickMessage() {
		return blacklistKickMessage;
	}

	public void setBlacklistKickMessage(String blacklistKickMessage) {
		this.blacklistKickMessage = blacklistKickMessage;
	}

	public boolean isBunkerEnabled() {
		return bunkerEnabled;
	}

	public void setBunkerEnabled(boolean bunkerEnabled) {
		this.bunkerEnabled = bunkerEnabled;
	}

	public int getBunkerThresholdConnections() {
		return BunkerThresholdConnections;
	}

	public void setBunkerThresholdConnections(int bunkerThresholdConnections) {
		BunkerThresholdConnections = bunkerThresholdConnections;
	}

	public int getBunkerTime() {
		return BunkerTime;
	}

	public void setBunkerTime(int bunkerTime) {
		BunkerTime = bunkerTime;
	}

	public ConfigCache() {
		AntiProxyConfig c = plugin.c;
		this.setKey(c.getKey());
		this.setCheckASN(c.getCheckASN());
		this.setCheckVPN(c.getCheckVPN());
		this.setUseInferenceEngine(c.getUseInferenceEngine());
		this.setLastSeen(c.getLastSeen());
		this.setCustomDays(c.getCustomDays());
		this.setRequestURL(c.getRequestUrl());
		this.setKickMessage(c.getKickMessage());
		this.setNotifySeconds(c.getNotifySeconds());
		this.setBanOnAttempt(c.getBanOnAttempt());
		this.setIPBanReason(c.getIPBanReason());
		this.setPermissionDenied(c.getPermissionDenied());
		this.setValidatebanIPAccurate(c.getValidateBanIPAccurate());
		this.setValidateBanIPFast(c.getValidateBanIPFast());
		this.setValidateIPMode(c.getValidateBanIPMode());
		this.setSetCustomDays(c.getSetCustomDays());
		this.setValidateBanIP(c.getValidateBanIP());
		this.setValidateBanIPMessage(c.getValidateBanIPMessage());
		this.setDebug(c.debug());
		this.setIPTableEnabled(c.getIPTableEnabled());
		this.setBlackWhitelistEnabled(c.blackWhitelistEnabled());
		this.setBlackWhitelistRefresh(c.blackWhitelistRefresh());
		this.setBlackWhitelistMode(c.blackWhitelistMode());
		this.setBlacklistKickMessage(c.blacklistKickMessage());
		this.setBunkerEnabled(c.getBunkerEnabled());
		this.setBunkerThresholdConnections(c.getBunkerThresholdConnections());
		this.setBunkerTime(c.getBunkerTime());
		this.setBunkerReleaseThreshold(c.getBunkerReleaseThreshold());
		this.setAttackReleaseThreshold(c.getAttackReleaseThreshold());
		this.setAttackThresholdConnections(c.getAttackThresholdConnections());
		this.setAttackTimeNotify(c.getAttackTimeNotify());
	}

	public int getAttackTimeNotify() {
		return AttackTimeNotify;
	}

	public void setAttackTimeNotify(int attackTimeNotify) {
		AttackTimeNotify = attackTimeNotify;
	}
}
