/*
 * Holds a snapshot of the plugin's settings, copied one by one from the plugin's NoProxyConfig
 * when the single instance is first built, so other classes read plain fields instead of going
 * back to the config. getInstance creates that instance lazily and then keeps returning it.
 * Nothing here rebuilds it, so later config changes are only seen through the few public setters.
 * NoProxy.instance and its noProxyConfig must already be set when getInstance is first called,
 * because the constructor reads them at once. ListFilter reads the cache mode from here, and
 * LoginFilter reads the kick message.
 */
package me.noproxy.bukkit.util;

import java.util.List;

import me.noproxy.bukkit.NoProxy;

@SuppressWarnings("FieldCanBeLocal,UnusedDeclaration,unused")
public class ConfigCache {
    /**
     * The field initializer runs before the constructor body, so NoProxy.instance is read when the
     * first ConfigCache is created. If it is still null then, the constructor's
     * plugin.noProxyConfig access throws NullPointerException.
     */
    private NoProxy plugin = NoProxy.instance;
    /**
     * The one shared instance handed out by getInstance. It stays null until the first call, and
     * nothing here resets it.
     */
    private static ConfigCache mInstance = null;
    private String Key;

    private String BannedCountryMessage;
    private boolean BannedCountriesEnabled;
    private List<String> BannedCountries;
    private int CacheRefresh;
    private int CheckVPN;
    private int UseInferenceEngine;
    private int CheckASN;

    private String CacheMode;
    private int LastSeen;
    private int customDays;
    private String RequestURL;
    private String KickMessage;

    private int NotifySeconds;
    private boolean UpdateNotify;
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
    private int IPTablePrune;

    private boolean blackWhitelistEnabled;
    private String blackWhitelistMode;
    private long blackWhitelistRefresh;
    private String blacklistKickMessage;
    private boolean bunkerEnabled;
    private int BunkerThresholdConnections;

    private int BunkerTime;
    private int AttackTimeNotify;
    private String bukkitWhitelistMessage;
    private int BunkerReleaseThreshold;
    private int AttackThresholdConnections;
    private int AttackReleaseThreshold;

    /**
     * Builds the instance on the first call, which is when every config value gets read, and
     * returns that same object on every later call.
     */
    public static ConfigCache getInstance() {
        if (mInstance == null) {
            mInstance = new ConfigCache();
        }
        return mInstance;
    }

    /**
     * The bunker and attack thresholds are plain int copies with no range checks, so zero or
     * negative config values pass through unchanged.
     */
    public int getBunkerReleaseThreshold() {
        return BunkerReleaseThreshold;
    }

    private void setBunkerReleaseThreshold(int bunkerReleaseThreshold) {
        BunkerReleaseThreshold = bunkerReleaseThreshold;
    }

    public int getAttackThresholdConnections() {
        return AttackThresholdConnections;
    }

    private void setAttackThresholdConnections(int attackThresholdConnections) {
        AttackThresholdConnections = attackThresholdConnections;
    }

    public int getAttackReleaseThreshold() {
        return AttackReleaseThreshold;
    }

    private void setAttackReleaseThreshold(int attackReleaseThreshold) {
        AttackReleaseThreshold = attackReleaseThreshold;
    }

    public String getKey() {
        return Key;
    }

    /**
     * Public, unlike most setters here, so the key can be replaced at runtime without rebuilding
     * the snapshot. The constructor also sets the key through it.
     */
    public void setKey(String key) {
        Key = key;
    }

    public int getCheckVPN() {
        return CheckVPN;
    }

    private void setCheckVPN(int checkVPN) {
        CheckVPN = checkVPN;
    }

    public int getUseInferenceEngine() {
        return UseInferenceEngine;
    }

    private void setUseInferenceEngine(int useInferenceEngine) {
        UseInferenceEngine = useInferenceEngine;
    }

    public int getCheckASN() {
        return CheckASN;
    }

    /**
     * Also public, so a later call overwrites the copied ASN value for every reader of the
     * singleton.
     */
    public void setCheckASN(int checkASN) {
        CheckASN = checkASN;
    }

    public int getLastSeen() {
        return LastSeen;
    }

    private void setLastSeen(int lastSeen) {
        LastSeen = lastSeen;
    }

    public int getCustomDays() {
        return customDays;
    }

    private void setCustomDays(int customDays) {
        this.customDays = customDays;
    }

    /**
     * Package-private, so only classes in me.noproxy.bukkit.util can read the request URL.
     */
    String getRequestURL() {
        return RequestURL;
    }

    private void setRequestURL(String requestURL) {
        RequestURL = requestURL;
    }

    /**
     * LoginFilter hides every log message that contains this text.
     */
    public String getKickMessage() {
        return KickMessage;
    }

    private void setKickMessage(String kickMessage) {
        KickMessage = kickMessage;
    }

    public int getNotifySeconds() {
        return NotifySeconds;
    }

    private void setNotifySeconds(int notifySeconds) {
        NotifySeconds = notifySeconds;
    }

    public boolean isBanOnAttempt() {
        return BanOnAttempt;
    }

    private void setBanOnAttempt(boolean banOnAttempt) {
        BanOnAttempt = banOnAttempt;
    }

    public String getIPBanReason() {
        return IPBanReason;
    }

    private void setIPBanReason(String IPBanReason) {
        this.IPBanReason = IPBanReason;
    }

    public String getPermissionDenied() {
        return PermissionDenied;
    }

    private void setPermissionDenied(String permissionDenied) {
        PermissionDenied = permissionDenied;
    }

    /**
     * The accessor pair is spelled isValidatebanIPAccurate and setValidatebanIPAccurate, with a
     * lowercase b, while the field and the config getter use ValidateBanIP. Callers must use this
     * spelling.
     */
    public boolean isValidatebanIPAccurate() {
        return ValidateBanIPAccurate;
    }

    private void setValidatebanIPAccurate(boolean validatebanIPAccurate) {
        ValidateBanIPAccurate = validatebanIPAccurate;
    }

    public boolean isValidateBanIPFast() {
        return ValidateBanIPFast;
    }

    private void setValidateBanIPFast(boolean validateBanIPFast) {
        ValidateBanIPFast = validateBanIPFast;
    }

    /**
     * Filled from the config's getValidateBanIPMode, but stored and exposed under the name
     * ValidateIPMode.
     */
    public String getValidateIPMode() {
        return ValidateIPMode;
    }

    private void setValidateIPMode(String validateIPMode) {
        ValidateIPMode = validateIPMode;
    }

    public boolean isSetCustomDays() {
        return SetCustomDays;
    }

    private void setSetCustomDays(boolean setCustomDays) {
        SetCustomDays = setCustomDays;
    }

    public boolean isValidateBanIP() {
        return ValidateBanIP;
    }

    private void setValidateBanIP(boolean validateBanIP) {
        ValidateBanIP = validateBanIP;
    }

    /**
     * Package-private like getRequestURL, so this message is only reachable from within this
     * package.
     */
    String getValidateBanIPMessage() {
        return ValidateBanIPMessage;
    }

    private void setValidateBanIPMessage(String validateBanIPMessage) {
        ValidateBanIPMessage = validateBanIPMessage;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Public so debug output can be toggled at runtime. The new value lives only in this object
     * and is not written back to the config.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isIPTableEnabled() {
        return IPTableEnabled;
    }

    /**
     * Public like setDebug, so the IP table switch can be flipped without rebuilding the snapshot.
     */
    public void setIPTableEnabled(boolean IPTableEnabled) {
        this.IPTableEnabled = IPTableEnabled;
    }

    public boolean isBlackWhitelistEnabled() {
        return blackWhitelistEnabled;
    }

    private void setBlackWhitelistEnabled(boolean blackWhitelistEnabled) {
        this.blackWhitelistEnabled = blackWhitelistEnabled;
    }

    public String getBlackWhitelistMode() {
        return blackWhitelistMode;
    }

    private void setBlackWhitelistMode(String blackWhitelistMode) {
        this.blackWhitelistMode = blackWhitelistMode;
    }

    public long getBlackWhitelistRefresh() {
        return blackWhitelistRefresh;
    }

    private void setBlackWhitelistRefresh(long blackWhitelistRefresh) {
        this.blackWhitelistRefresh = blackWhitelistRefresh;
    }

    public String getBlacklistKickMessage() {
        return blacklistKickMessage;
    }

    private void setBlacklistKickMessage(String blacklistKickMessage) {
        this.blacklistKickMessage = blacklistKickMessage;
    }

    public boolean isBunkerEnabled() {
        return bunkerEnabled;
    }

    private void setBunkerEnabled(boolean bunkerEnabled) {
        this.bunkerEnabled = bunkerEnabled;
    }

    public int getBunkerThresholdConnections() {
        return BunkerThresholdConnections;
    }

    private void setBunkerThresholdConnections(int bunkerThresholdConnections) {
        BunkerThresholdConnections = bunkerThresholdConnections;
    }

    public int getBunkerTime() {
        return BunkerTime;
    }

    private void setBunkerTime(int bunkerTime) {
        BunkerTime = bunkerTime;
    }

    public boolean isUpdateNotify() {
        return UpdateNotify;
    }

    private void setUpdateNotify(boolean updateNotify) {
        UpdateNotify = updateNotify;
    }

    /**
     * Copies each value through its setter in one pass, all read from the same NoProxyConfig
     * reference c, so the snapshot reflects that object as it is at this moment. Nothing is
     * defaulted or checked, so a null from the config stays null here and only fails where a
     * reader uses it.
     */
    public ConfigCache() {
        NoProxyConfig c = plugin.noProxyConfig;
        this.setKey(c.getKey());
        this.setCheckASN(c.getCheckASN());
        this.setCheckVPN(c.getCheckVPN());
        this.setUseInferenceEngine(c.getUseInferenceEngine());
        this.setLastSeen(c.getLastSeen());
        this.setCustomDays(c.getCustomDays());
        this.setCacheMode(c.getCacheMode());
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
        // The setter stores the list reference it receives rather than a copy.
        this.setBannedCountries(c.getBannedCountries());
        this.setBannedCountriesEnabled(c.getBannedCountriesEnabled());
        this.setBannedCountryMessage(c.getBannedCountryMessage());
        this.setCacheRefresh(c.getCacheRefresh());
        this.setIPTablePrune(c.getIPTablesPrune());
        this.setUpdateNotify(c.getUpdateNotify());
        this.setBukkitWhitelistMessage(c.getBukkitWhitelistMessage());
    }

    public int getAttackTimeNotify() {
        return AttackTimeNotify;
    }

    private void setAttackTimeNotify(int attackTimeNotify) {
        AttackTimeNotify = attackTimeNotify;
    }

    /**
     * ListFilter.cacheToFile compares this value case-insensitively with FAST and ACCURATE. For
     * example, "fast" picks the clear-and-rewrite path, while any other value makes cacheToFile
     * write nothing and return false. A null mode makes that comparison throw
     * NullPointerException.
     */
    public String getCacheMode() {
        return CacheMode;
    }

    /**
     * Public, so the cache mode can be switched at runtime, and the next cacheToFile call uses the
     * new value.
     */
    public void setCacheMode(String cacheMode) {
        CacheMode = cacheMode;
    }

    public String getBannedCountryMessage() {
        return BannedCountryMessage;
    }

    private void setBannedCountryMessage(String bannedCountryMessage) {
        BannedCountryMessage = bannedCountryMessage;
    }

    public boolean isBannedCountriesEnabled() {
        return BannedCountriesEnabled;
    }

    private void setBannedCountriesEnabled(boolean bannedCountriesEnabled) {
        BannedCountriesEnabled = bannedCountriesEnabled;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes what every later caller
     * sees.
     */
    public List<String> getBannedCountries() {
        return BannedCountries;
    }

    private void setBannedCountries(List<String> bannedCountries) {
        BannedCountries = bannedCountries;
    }

    public int getCacheRefresh() {
        return CacheRefresh;
    }

    private void setCacheRefresh(int cacheRefresh) {
        CacheRefresh = cacheRefresh;
    }

    /**
     * Filled from the config's getIPTablesPrune (plural) but stored under the singular name.
     */
    public int getIPTablePrune() {
        return IPTablePrune;
    }

    private void setIPTablePrune(int IPTablePrune) {
        this.IPTablePrune = IPTablePrune;
    }

    public String getBukkitWhitelistMessage() {
        return bukkitWhitelistMessage;
    }

    /**
     * Public like setCacheMode. The constructor fills it from getBukkitWhitelistMessage.
     */
    public void setBukkitWhitelistMessage(String bukkitWhitelistMessage) {
        this.bukkitWhitelistMessage = bukkitWhitelistMessage;
    }
}
