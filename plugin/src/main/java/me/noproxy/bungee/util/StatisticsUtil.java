/*
 * Fetches account usage figures from the dashboard service over HTTPS and keeps them as strings
 * for display. getUsage returns the raw JSON, or null on any failure, and that text must be passed
 * to parseUsage before the four getters return anything but null.
 */
package me.noproxy.bungee.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.shared.URLUtil;

import net.md_5.bungee.api.ProxyServer;

public class StatisticsUtil {
    private NoProxyBungee plugin;
    private final String URL_BASE = "https://proxycheck.io/dashboard/export/usage/";
    private String queriesToday;
    private String dailyLimit;
    private String queriesTotal;
    private String accountTier;

    public StatisticsUtil() {
        plugin = (NoProxyBungee) ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");
    }

    public String getUsage() {
        try {
            // The API key is read from the plugin config at call time rather than stored in this
            // object.
            String url = URL_BASE + "?key=" + plugin.antiProxyConfig.getKey();
            URL obj = new URL(url);

            HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
            con.connect();

            URLUtil urlutil = new URLUtil(con);
            return urlutil.getResponse();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void parseUsage(String response) {
        try {
            JsonObject queryStatistics = new Gson().fromJson(response, JsonObject.class);
            // Fields are filled in this order, so a missing key makes get return null and throws
            // at that line; earlier fields then hold the new values while later ones keep their
            // old values.
            queriesToday = queryStatistics.get("Queries Today").getAsString();
            dailyLimit = queryStatistics.get("Daily Limit").getAsString();
            queriesTotal = queryStatistics.get("Queries Total").getAsString();
            accountTier = queryStatistics.get("Plan Tier").getAsString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getQueriesToday() {
        return queriesToday;
    }

    public String getDailyLimit() {
        return dailyLimit;
    }

    public String getQueriesTotal() {
        return queriesTotal;
    }

    public String getAccountTier() {
        return accountTier;
    }

}
