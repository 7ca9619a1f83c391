package me.noproxy.bungee.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.shared.URLUtil;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ComponentBuilder;

public class QueryUtil {

    private String playerIP;
    private NoProxyBungee plugin;
    private boolean isProxy;
    private boolean isVPN;
    private boolean isValidIP;

    public QueryUtil() {
        this.plugin = (NoProxyBungee) ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");
    }

    public String sendRequest(String IP, String username) {

        playerIP = IP;

        String url = plugin.c.getRequestUrl().replace("IP_HERE", IP) + "&tag=" + "MC" + ":" + username;

        try {
            URL obj = new URL(url);
            HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
            con.connect();

            URLUtil urlutil = new URLUtil(con);
            return urlutil.getResponse();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void parseResponse(String response) {
        try {
            JsonObject statusObject = new Gson().fromJson(response, JsonObject.class);
            String status = statusObject.get("status").getAsString();
            if (status.equalsIgnoreCase("ok")) {
                isValidIP = true;
                JsonObject ipData = statusObject.getAsJsonObject(playerIP);
                if (ipData.get("proxy").getAsString().equalsIgnoreCase("yes")) {
                    isProxy = true;
                    if (ipData.get("type").getAsString().equalsIgnoreCase("VPN")) {
                        isVPN = true;
                    }
                } else {
                    isProxy = false;
                    isVPN = false;
                }
            } else if (status.equalsIgnoreCase("warning")) {
                plugin.getProxy().getConsole().sendMessage(new ComponentBuilder("[NoProxy] Warning! Your queries are about to run out!").create());
            } else if (status.equalsIgnoreCase("denied")) {
                plugin.getProxy().getConsole().sendMessage(new ComponentBuilder("[NoProxy] ERROR! Your query was denied!").create());
            } else if (status.equalsIgnoreCase("error")) {
                plugin.getProxy().getConsole().sendMessage(new ComponentBuilder("[NoProxy] ERROR! There was an error submitting your query!").create());
                isValidIP = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isVPN() {
        return isVPN;
    }

    public boolean isProxy() {
        return isProxy;
    }

    public boolean isValidIP() {
        return isValidIP;
    }
}
