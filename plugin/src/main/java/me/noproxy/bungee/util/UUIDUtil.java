/*
 * Resolves a Minecraft account name to its UUID through the Mojang profiles API. The body is read
 * with URLUtil and parsed with Gson.
 */
package me.noproxy.bungee.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import me.noproxy.shared.URLUtil;

public class UUIDUtil {
    private final String URL_BASE = "https://api.mojang.com/users/profiles/minecraft/";
    private String name;

    public UUIDUtil(String name) {
        this.name = name;
    }

    /**
     * Looks the name up with Mojang.
     * @return the dashed UUID, or "Invalid username" when there is none
     */
    public String nameToUUID() {
        try {
            HttpsURLConnection con = (HttpsURLConnection) new URL(URL_BASE + name).openConnection();
            con.connect();
            // Any status other than 200, or any exception, ends at the "Invalid username" return.
            if (con.getResponseCode() == 200) {
                JsonObject profile = new Gson().fromJson(new URLUtil(con).getResponse(), JsonObject.class);
                String id = profile.get("id").getAsString();
                // Inserts dashes into the 32-character id, so 0123456789abcdef0123456789abcdef
                // becomes 01234567-89ab-cdef-0123-456789abcdef. An id that does not match the
                // pattern is returned unchanged.
                return id.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Invalid username";
    }
}
