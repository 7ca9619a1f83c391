/*
 * Fetches account usage for the configured key from the service's usage export and keeps four of
 * its fields as strings. Call getUsage, pass its result to parseUsage, then read the getters,
 * which stay null until a parse succeeds.
 */
package me.noproxy.bukkit.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import me.noproxy.bukkit.NoProxy;
import me.noproxy.shared.URLUtil;

public class StatisticsUtil {
	private NoProxy plugin;
	private final String URL_BASE = "https://proxycheck.io/dashboard/export/usage/";
	private String queriesToday;
	private String dailyLimit;
	private String queriesTotal;
	private String accountTier;

	public StatisticsUtil(NoProxy plugin) {
		this.plugin = plugin;
	}

	public String getUsage() {
		try {
			// getKey returns "-1" for the placeholder key, and that value is sent unchanged.
			HttpsURLConnection con = (HttpsURLConnection) new URL(URL_BASE + "?key=" + plugin.noProxyConfig.getKey()).openConnection();
			con.connect();
			return new URLUtil(con).getResponse();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void parseUsage(String response) {
		try {
			JsonObject queryStatistics = new Gson().fromJson(response, JsonObject.class);
			// A missing field throws partway through; fields read before it keep their new values,
			// and later ones keep their old ones.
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
