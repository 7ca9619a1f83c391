/*
 * Checks one IP against a remote lookup by filling a configured URL template, fetching the JSON
 * reply and keeping the verdict in fields. checkForProxy runs a request and a parse and returns
 * the proxy flag; the other getters read what the last parse set. The request sets playerIP, and
 * the parser then looks up the reply's object under that key, so parseResponse relies on a
 * sendRequest call on the same instance. A warning, a denial or an error status is also reported
 * on the proxy console.
 */
package me.noproxy.bungee.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.HttpsURLConnection;

import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.bungee.util.verbose.Debug;
import me.noproxy.shared.URLUtil;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ComponentBuilder;

public class QueryUtil {

    private NoProxyBungee plugin = (NoProxyBungee) ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");

    /**
     * Written inside the request task and read by parseResponse as the JSON key for the per-IP
     * object.
     */
    private String playerIP;

    /**
     * These flags are kept per instance and are only overwritten when a later parse reaches the
     * matching branch, so values can carry over between checks.
     */
    private boolean isProxy;
    private boolean isVPN;
    private boolean isValidIP;

    private boolean inBannedCountry;
    private String country;
    

    /**
     * Blocks until the HTTPS request finishes and returns the response text, or null if the
     * connection or the read throws.
     */
    public String sendRequest(String IP, String username)
    {
        // IP_HERE in the configured URL is replaced by the IP, and a tag is appended, so the
        // username Steve adds "&tag=MC:Steve".
        final String url = ConfigCache.getInstance().getRequestURL().replace("IP_HERE", IP) + "&tag=MC:" + username;

        CompletableFuture<String> f = CompletableFuture.supplyAsync(() -> {
            playerIP = IP;
            try {

                long startTime = System.currentTimeMillis();

                URL obj = new URL(url);
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                con.connect();

                Debug.getInstance().m(ChatColor.GREEN + "Sent request URL: " + ChatColor.RED + url);
                URLUtil urlutil = new URLUtil(con);

                Debug.getInstance().m(ChatColor.GREEN + "Took: " + ChatColor.RED + (System.currentTimeMillis() - startTime) + "ms");
                return urlutil.getResponse();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        });

       // join makes this call synchronous, so the calling thread waits out the whole round trip.
       return f.join();
    }

    /**
     * The parse must run before the flag is read, because isProxy keeps its previous value until
     * parseResponse updates it.
     */
    public boolean checkForProxy(String IP, String username) {
        this.parseResponse(this.sendRequest(IP, username));
        return this.isProxy;
    }

    /**
     * Any exception from a null response or a missing member is caught and printed, and the flags
     * keep whatever was set before it was thrown.
     */
    public void parseResponse(String response) {

        try {

            JsonObject statusObject = new Gson().fromJson(response, JsonObject.class);
            String status = statusObject.get("status").getAsString();

            // && binds tighter than ||, so an ok status enters without the key check, while a
            // warning status enters only if the reply has an object for this IP.
            if (status.equalsIgnoreCase("ok") || status.equalsIgnoreCase("warning") && statusObject.has(playerIP)) {
                Debug.getInstance().m(ChatColor.GREEN + "Request Status: " + status.toUpperCase());
                isValidIP = true;

                JsonObject ipData = statusObject.getAsJsonObject(playerIP);

                // Only the "yes" value marks a proxy; the type must also be VPN for the VPN flag,
                // and a non-proxy reply clears both flags.
                if (ipData.get("proxy").getAsString().equalsIgnoreCase("yes")) {
                    isProxy = true;
                    if (ipData.get("type").getAsString().equalsIgnoreCase("VPN")) {
                        isVPN = true;
                    }
                } else {
                    isProxy = false;
                    isVPN = false;
                }

                // The banned-country check runs only when the config value is 1 and the IP has
                // already been flagged as a proxy or a VPN.
                if(ConfigCache.getInstance().getCheckASN() == 1) {
                    if (isVPN || isProxy) {
                        if (ipData.has("country")) {
                            if (ConfigCache.getInstance().getBannedCountries().contains(ipData.get("country").getAsString())) {

                                country = ipData.get("country").getAsString();
                                inBannedCountry = true;
                            } else {
                                Debug.getInstance().m(ChatColor.GREEN + "Country: " + ipData.get("country").getAsString());
                            }
                        } else {
                            Debug.getInstance().m(ChatColor.RED + "IP-DATA has no member country");
                        }
                    }
                }
            }

            // These console notices run after the per-IP parse, so a warning reply is both parsed
            // and reported.
            if(status.equalsIgnoreCase("warning"))
            {
                this.plugin.getProxy().getConsole().sendMessage(new ComponentBuilder("[NoProxy] Warning! Your queries are about to run out!").create());
            }

            else if(status.equalsIgnoreCase("denied"))
            {
                this.plugin.getProxy().getConsole().sendMessage(new ComponentBuilder("[NoProxy] ERROR! Your query was denied!").create());
            }

            else if(status.equalsIgnoreCase("error"))
            {
                this.plugin.getProxy().getConsole().sendMessage(new ComponentBuilder("[NoProxy] ERROR! There was an error submitting your query!").create());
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

    public boolean isInBannedCountry() {
        return inBannedCountry;
    }

    public String getCountry() {
        return country;
    }

}
