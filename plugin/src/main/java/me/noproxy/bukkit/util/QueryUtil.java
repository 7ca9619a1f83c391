/*
 * Asks the proxy-check service about one address and keeps the verdict as proxy, VPN and
 * valid-address flags on the instance. sendRequest fills the address into the configured URL, tags
 * it with the username and returns the raw JSON. It also stores the address, which parseResponse
 * uses as the key of the per-address entry, so it must run first; checkForProxy chains the two.
 */
package me.noproxy.bukkit.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import me.noproxy.shared.ConsoleMessage;
import me.noproxy.shared.Debug;
import me.noproxy.shared.URLUtil;

import org.bukkit.ChatColor;

public class QueryUtil {

	private String playerIP;

	private boolean isProxy;
	private boolean isVPN;
	private boolean isValidIP;

	public String sendRequest(String IP, String username) {
		// The placeholder IP_HERE is replaced by the address, and for player Steve "&tag=MC:Steve"
		// is appended.
		String url = ConfigCache.getInstance().getRequestURL().replace("IP_HERE", IP) + "&tag=MC:" + username;
		playerIP = IP;
		try {
			long startTime = System.currentTimeMillis();

			HttpsURLConnection con = (HttpsURLConnection) new URL(url).openConnection();
			con.connect();

			Debug.getInstance().m(ChatColor.GREEN + "Sent request URL: " + ChatColor.RED + url);
			String response = new URLUtil(con).getResponse();

			Debug.getInstance().m(ChatColor.GREEN + "Took: " + ChatColor.RED + (System.currentTimeMillis() - startTime) + "ms");
			return response;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean checkForProxy(String IP, String username) {
		parseResponse(sendRequest(IP, username));
		return isProxy;
	}

	public void parseResponse(String response) {
		try {
			JsonObject statusObject = new Gson().fromJson(response, JsonObject.class);
			String status = statusObject.get("status").getAsString();

			// && binds tighter than ||, so status ok is enough on its own, while warning also
			// needs an entry for the address.
			if (status.equalsIgnoreCase("ok") || status.equalsIgnoreCase("warning") && statusObject.has(playerIP)) {
				Debug.getInstance().m(ChatColor.GREEN + "Request Status: " + status.toUpperCase());
				isValidIP = true;

				JsonObject ipData = statusObject.getAsJsonObject(playerIP);

				// isVPN can be true only when proxy is yes, so a VPN result is also a proxy
				// result.
				if (ipData.get("proxy").getAsString().equalsIgnoreCase("yes")) {
					isProxy = true;
					isVPN = ipData.get("type").getAsString().equalsIgnoreCase("VPN");
				} else {
					isProxy = false;
					isVPN = false;
				}
			}
			if (status.equalsIgnoreCase("warning")) {
				ConsoleMessage.getInstance().m(ChatColor.RED + "Warning! Your queries are about to run out!");
			} else if (status.equalsIgnoreCase("denied")) {
				ConsoleMessage.getInstance().m(ChatColor.RED + "ERROR! Your query was denied!");
			} else if (status.equalsIgnoreCase("error")) {
				ConsoleMessage.getInstance().m(ChatColor.RED + "ERROR! There was an error submitting your query!");
				isValidIP = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isProxy() {
		return isProxy;
	}

	public boolean isVPN() {
		return isVPN;
	}

	public boolean isValidIP() {
		return isValidIP;
	}
}
