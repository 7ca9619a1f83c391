/*
 * Holds one lazily built snapshot of the plugin's settings, so other code can read them from
 * fields instead of going back to the configuration. getInstance builds it on first use, and the
 * constructor pulls every value from the plugin's antiProxyConfig through its getters. The plugin
 * registered as "NoProxy" must therefore be loaded, with that field set, before the first call.
 * After that the values change only through the setters, which touch this object alone. Stored
 * forms match what AntiProxyConfig returns: lookup switches as 0 or 1, some messages already
 * color-translated, and a prebuilt request URL.
 */
package me.noproxy.bungee.util;

import java.util.List;

import me.noproxy.bungee.NoProxyBungee;

import net.md_5.bungee.api.ProxyServer;

public class ConfigCache {

    /**
     * Instance of the plugin.
     */
    private NoProxyBungee plugin = (NoProxyBungee) ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");

    /**
     * Instance variable.
     */
    private static ConfigCache mInstance = null;

    /**
     * Configuration Variables
     */
    private String Key;

    /**
     * Shown to players refused by country; kept as read from banned-countries-message, with no
     * color translation.
     */
    private String BannedCountryMessage;

    private boolean BannedCountriesEnabled;

    /**
     * Holds the list that the configuration returned for banned-countries.
     */
    private List<String> BannedCountries;

    private int CacheRefresh;

    /**
     * 1 when check-vpn is on, else 0; UseInferenceEngine, CheckASN and LastSeen below use the same
     * 0/1 form.
     */
    private int CheckVPN;

    private int UseInferenceEngine;

    private int CheckASN;

    private String CacheMode;

    private int LastSeen;

    /**
     * Holds the custom-days value when set-custom-days is on, otherwise 7.
     */
    private int customDays;

    /**
     * Built once from the key, the four switches and the day count, with its IP_HERE segment still
     * in place. Changing any of those fields later through their setters does not rebuild it.
     */
    private String RequestURL;

    /**
     * Kick text as written in kick-message, with no color translation.
     */
    private String KickMessage;

    private int NotifySeconds;

    private boolean BanOnAttempt;

    private String IPBanReason;

    /**
     * Already color-translated from permission-denied, as are ValidateBanIPMessage and
     * blacklistKickMessage.
     */
    private String PermissionDenied;

    private boolean ValidateBanIPAccurate;

    private boolean ValidateBanIPFast;

    /**
     * Holds "fast", "accurate" or null, derived from the two flags above with fast taking
     * priority. Setting either flag later does not update it.
     */
    private String ValidateIPMode;

    /**
     * Records whether custom-days was used; customDays already reflects this choice.
     */
    private boolean SetCustomDays;

    private boolean ValidateBanIP;

    private String ValidateBanIPMessage;

    private boolean debug;

    private boolean IPTableEnabled;

    /**
     * Taken from iptable-prune; IPTablesService uses it as a number of hours when it builds its
     * expiring map, so it must be read before that service is first created.
     */
    private int IPTablePrune;

    private boolean blackWhitelistEnabled;

    private String blackWhitelistMode;

    /**
     * Read from list-refresh-time as an int and widened to long.
     */
    private long blackWhitelistRefresh;

    private String blacklistKickMessage;

    /**
     * Attack Handler
     */
    private boolean bunkerEnabled;

    private int BunkerThresholdConnections;

    private int BunkerTime;

    private int AttackTimeNotify;

    /**
     * MySQL Settings
     */

    private boolean MySQLEnabled;

    private String MySQLAddress;

    private int MySQLPort;

    private String MySQLUsername;

    private String MySQLPassword;

    private String MySQLDatabaseName;

    private int BunkerReleaseThreshold;

    private int AttackThresholdConnections;

    private int AttackReleaseThreshold;

    /**
     * Creates the snapshot on the first call and returns that same object afterwards. mInstance is
     * assigned only while it is null, so later edits to the configuration are not seen here unless
     * the setters are used.
     */
    public static ConfigCache getInstance() {
        if (mInstance == null) {
            mInstance = new ConfigCache();
        }
        return mInstance;
    }

    public boolean isMySQLEnabled() {
        return MySQLEnabled;
    }

    /**
     * Like every setter in this class, this changes only the in-memory copy; it neither writes the
     * configuration nor recomputes derived fields such as RequestURL or ValidateIPMode.
     */
    public void setMySQLEnabled(boolean mySQLEnabled) {
        MySQLEnabled = mySQLEnabled;
    }

    public String getMySQLAddress() {
        return MySQLAddress;
    }

    public void setMySQLAddress(String mySQLAddress) {
        MySQLAddress = mySQLAddress;
    }

    public int getMySQLPort() {
        return MySQLPort;
    }

    public void setMySQLPort(int mySQLPort) {
        MySQLPort = mySQLPort;
    }

    public String getMySQLUsername() {
        return MySQLUsername;
    }

    public void setMySQLUsername(String mySQLUsername) {
        MySQLUsername = mySQLUsername;
    }

    public String getMySQLPassword() {
        return MySQLPassword;
    }

    public void setMySQLPassword(String mySQLPassword) {
        MySQLPassword = mySQLPassword;
    }

    public String getMySQLDatabaseName() {
        return MySQLDatabaseName;
    }

    public void setMySQLDatabaseName(String mySQLDatabaseName) {
        MySQLDatabaseName = mySQLDatabaseName;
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

    /**
     * The stored key may be "-1" when the configured key matched the literal that AntiProxyConfig
     * swaps out.
     */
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

    /**
     * Callers get the URL with its IP_HERE segment still unfilled.
     */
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

    public void setIPBanReason(String IPBanReason) {
        this.IPBanReason = IPBanReason;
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

    /**
     * Returns null when neither validation flag was on at load time.
     */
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

    public void setIPTableEnabled(boolean IPTableEnabled) {
        this.IPTableEnabled = IPTableEnabled;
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


    /**
     * Copies every setting out of the plugin's antiProxyConfig, which is dereferenced at once and
     * so must already be set. Within this class this is the only point where the configuration is
     * read into the snapshot.
     */
    public ConfigCache() {
        // The plugin field initializer has already run by the time this body starts, so the field
        // can be used here.
        AntiProxyConfig config = this.plugin.antiProxyConfig;
        this.setKey(config.getKey());
        this.setCheckASN(config.getCheckASN());
        this.setCheckVPN(config.getCheckVPN());
        this.setUseInferenceEngine(config.getUseInferenceEngine());
        this.setLastSeen(config.getLastSeen());
        this.setCustomDays(config.getCustomDays());
        this.setCacheMode(config.getCacheMode());
        // Built from fresh configuration reads rather than from the Key and switch fields set
        // above; both come from the same configuration, so they agree at this moment.
        this.setRequestURL(config.getRequestUrl());
        this.setKickMessage(config.getKickMessage());
        this.setNotifySeconds(config.getNotifySeconds());
        this.setBanOnAttempt(config.getBanOnAttempt());
        this.setIPBanReason(config.getIPBanReason());
        this.setPermissionDenied(config.getPermissionDenied());
        this.setValidatebanIPAccurate(config.getValidateBanIPAccurate());
        this.setValidateBanIPFast(config.getValidateBanIPFast());
        // Computed from the configuration directly, not from the two flags stored just above; fast
        // wins when both are on.
        this.setValidateIPMode(config.getValidateBanIPMode());
        this.setSetCustomDays(config.getSetCustomDays());
        this.setValidateBanIP(config.getValidateBanIP());
        this.setValidateBanIPMessage(config.getValidateBanIPMessage());
        this.setDebug(config.debug());
        this.setIPTableEnabled(config.getIPTableEnabled());
        this.setBlackWhitelistEnabled(config.blackWhitelistEnabled());
        this.setBlackWhitelistRefresh(config.blackWhitelistRefresh());
        this.setBlackWhitelistMode(config.blackWhitelistMode());
        this.setBlacklistKickMessage(config.blacklistKickMessage());
        this.setBunkerEnabled(config.getBunkerEnabled());
        this.setBunkerThresholdConnections(config.getBunkerThresholdConnections());
        this.setBunkerTime(config.getBunkerTime());
        this.setBunkerReleaseThreshold(config.getBunkerReleaseThreshold());
        this.setAttackReleaseThreshold(config.getAttackReleaseThreshold());
        this.setAttackThresholdConnections(config.getAttackThresholdConnections());
        this.setAttackTimeNotify(config.getAttackTimeNotify());
        this.setBannedCountries(config.getBannedCountries());
        this.setBannedCountriesEnabled(config.getBannedCountriesEnabled());
        this.setBannedCountryMessage(config.getBannedCountryMessage());
        this.setCacheRefresh(config.getCacheRefresh());
        this.setIPTablePrune(config.getIPTablesPrune());
        this.setMySQLEnabled(config.getMySQLEnabled());
        this.setMySQLAddress(config.getMySQLAddress());
        this.setMySQLPort(config.getMySQLPort());
        this.setMySQLUsername(config.getMySQLUsername());
        this.setMySQLPassword(config.getMySQLPassword());
        this.setMySQLDatabaseName(config.getDatabaseName());
    }

    public int getAttackTimeNotify() {
        return AttackTimeNotify;
    }

    public void setAttackTimeNotify(int attackTimeNotify) {
        AttackTimeNotify = attackTimeNotify;
    }

    public String getCacheMode() {
        return CacheMode;
    }

    public void setCacheMode(String cacheMode) {
        CacheMode = cacheMode;
    }

    public String getBannedCountryMessage() {
        return BannedCountryMessage;
    }

    public void setBannedCountryMessage(String bannedCountryMessage) {
        BannedCountryMessage = bannedCountryMessage;
    }

    public boolean isBannedCountriesEnabled() {
        return BannedCountriesEnabled;
    }

    public void setBannedCountriesEnabled(boolean bannedCountriesEnabled) {
        BannedCountriesEnabled = bannedCountriesEnabled;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it is seen by every other
     * reader of the snapshot.
     */
    public List<String> getBannedCountries() {
        return BannedCountries;
    }

    public void setBannedCountries(List<String> bannedCountries) {
        BannedCountries = bannedCountries;
    }

    public int getCacheRefresh() {
        return CacheRefresh;
    }

    public void setCacheRefresh(int cacheRefresh) {
        CacheRefresh = cacheRefresh;
    }

    public int getIPTablePrune() {
        return IPTablePrune;
    }

    public void setIPTablePrune(int IPTablePrune) {
        this.IPTablePrune = IPTablePrune;
    }
}
