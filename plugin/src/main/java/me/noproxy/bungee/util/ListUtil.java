/*
 * Reads and edits a named list on the remote dashboard service over HTTPS, using the API key from
 * the plugin's config. To show a list, callers fetch it with sendReadRequest, fill a
 * caller-supplied list with loadListPages, build chat text for one page with
 * parseListResponseByPage and read that text through readResponse. Edits go through
 * sendEditRequest, then parseEditRequest, then editResponse. Parsed results live in instance
 * fields, so each parse step must run before its getter, and readResponse keeps growing across
 * page calls until clearReadResponse resets it.
 */
package me.noproxy.bungee.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.PrintStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.shared.URLUtil;
import me.noproxy.shared.action;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;

public class ListUtil {
    private NoProxyBungee plugin;
    private final String URL_BASE = "https://proxycheck.io/dashboard/";
    private String listType; // dashboard list name, set in constructor
    private String editResponse;
    private String readResponse = "";
    private float numberOfPages;

    public ListUtil(String listType) {
        // Looks up the running plugin by its registered name; the API key is read from this
        // instance's config on every request rather than cached here.
        plugin = (NoProxyBungee) ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");
        this.listType = listType;
    }

    public String sendReadRequest(action listAction) {
        try {
            // The path is the list name, then the lower-cased action name, then the key as a query
            // parameter, so list "blacklist" with an action named LIST gives
            // blacklist/list/?key=...
            URI uri = new URI(URL_BASE + listType + "/" + listAction.toString().toLowerCase() + "/?key=" + plugin.antiProxyConfig.getKey());

            HttpsURLConnection con = (HttpsURLConnection) uri.normalize().toURL().openConnection();

            con.connect();
            URLUtil urlutil = new URLUtil(con);
            return urlutil.getResponse();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a bad URI or a network error, yields null, so callers must
            // null-check before parsing.
            return null;
        }
    }

    public String sendEditRequest(String IP, action listAction) {
        try {
            String url = URL_BASE + listType + "/" + listAction.toString().toLowerCase() + "/?key=" + plugin.antiProxyConfig.getKey();
            URL obj = new URL(url);

            HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
            // Output must be enabled and the method set before getOutputStream is called; the IP
            // is sent as a single form field named data.
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            PrintStream ps = new PrintStream(con.getOutputStream());
            ps.print("data=" + IP);
            ps.close();

            con.connect();

            URLUtil urlutil = new URLUtil(con);
            return urlutil.getResponse();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Stores the JSON success value with quotes stripped, or null when the field is absent or
     * parsing fails; a null response makes Gson return null, and the resulting exception lands in
     * the catch.
     */
    public void parseEditRequest(String response) {
        try {
            JsonObject addResponseObject = new Gson().fromJson(response, JsonObject.class);
            if (addResponseObject.get("success") != null) {
                editResponse = addResponseObject.get("success").toString().replace("\"", "");
            } else {
                editResponse = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            editResponse = null;
        }
    }

    public void parseListResponseByPage(ArrayList<String> pagelist, int page) {
        try {
            // Pages are 1-based and ten entries long: page 2 gives toSend 10 and shows indices 10
            // through 19.
            int toSend = 10 * (page - 1);
            for (int i = toSend; i <= toSend + 9; i++) {
                // An empty list appends a single notice and stops before any indexing.
                if (pagelist.size() == 0) {
                    readResponse = readResponse + ChatColor.LIGHT_PURPLE.toString() + ChatColor.BOLD + "• " + ChatColor.WHITE + "Your " + listType + " is empty.";
                    return;
                }

                // Break out if i is out of bounds (like if for example i = 25 and arraylist.size() = 24)
                if (i >= pagelist.size()) {
                    return;
                }
                // Each entry already ends with a newline from loadListPages, so the entries stack
                // as separate chat lines.
                readResponse = readResponse + ChatColor.LIGHT_PURPLE.toString() + ChatColor.BOLD + "• " + ChatColor.WHITE + pagelist.get(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<String> loadListPages(String response, ArrayList<String> pagelist) {
        try {
            JsonObject listResponseObject = new Gson().fromJson(response, JsonObject.class);

            // An empty IP object returns the list unchanged and leaves numberOfPages at its
            // previous value.
            if (listResponseObject.getAsJsonObject("IP").size() == 0) { // if list is empty
                return pagelist;
            }

            // Entries are fetched by the string keys "1" through "n", where n is the object's
            // size, so the keys are expected to run consecutively from 1.
            for (int i = 1; i <= listResponseObject.getAsJsonObject("IP").size(); i++) {
                pagelist.add(listResponseObject.getAsJsonObject("IP").get((String.valueOf(i))).toString().replace("\"", "") + "\n");
            }
            // Integer division happens before the result is widened to float: 24 entries gives
            // 2.0, not 2.4.
            numberOfPages = pagelist.size() / 10;

            return pagelist;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String editResponse() {
        return editResponse;
    }

    public String readResponse() {
        return readResponse;
    }

    public float getNumberOfPages() {
        return numberOfPages;
    }

    /**
     * Needed between page renders because parseListResponseByPage only appends.
     */
    public void clearReadResponse() {
        this.readResponse = "";
    }
}
