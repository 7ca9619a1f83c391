package me.noproxy.bungee.util;

import java.util.logging.Level;

import me.noproxy.bungee.NoProxyBungee;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.config.Configuration;

public class AntiProxyConfig {
    private Configuration fileConfiguration;
    private NoProxyBungee plugin;

    public AntiProxyConfig(Configuration c) {
        plugin = (NoProxyBungee) ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");
        this.fileConfiguration = c;
    }

    public String getKey() {
        String key = this.fileConfiguration.getString("API-KEY");
        if (key.equalsIgnoreCase("1111-2222-3333-4444")) {
            plugin.getProxy().getLogger().log(Level.SEVERE, "NO VALID API KEY FOUND!");
            return "-1";
        }
        return key;
    }

    public int getCheckVPN() {
        return this.fileConfiguration.getBoolean("check-vpn") ? 1 : 0;
    }

    public String getRequestUrl() {
        return "https://proxycheck.io/v2/IP_HERE/?key=" + getKey() + "&vpn=" + getCheckVPN();
    }

    public String getKickMessage() {
        return this.fileConfiguration.getString("kick-message");
    }

    public int getNotifySeconds() {
        return this.fileConfiguration.getInt("kick-notify-time");
    }

    public long getCacheRetention() {
        long retention = this.fileConfiguration.getLong("cache-retention");
        if ((retention < 5) || (retention > 30)) {
            return 10;
        }
        return retention;
    }

    public String getPermissionDenied() {
        return ChatColor.translateAlternateColorCodes('&', this.fileConfiguration.getString("permission-denied"));
    }

    public boolean getMySQLEnabled() { return this.fileConfiguration.getBoolean("mysql-enabled"); }

    public String getMySQLAddress() { return this.fileConfiguration.getString("mysql-address"); }

    public String getMySQLPort() { return this.fileConfiguration.getString("mysql-port"); }

    public String getMySQLUsername() { return this.fileConfiguration.getString("mysql-username"); }

    public String getMySQLPassword() { return this.fileConfiguration.getString("mysql-password"); }

    public String getDatabaseName() { return this.fileConfiguration.getString("mysql-database"); }

    public boolean getBanIPOnAttempt() { return this.fileConfiguration.getBoolean("banip-on-attempt"); }

    public String getBanMessage() { return ChatColor.translateAlternateColorCodes('&', this.fileConfiguration.getString("banip-message")); }

}
