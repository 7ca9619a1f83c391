package me.noproxy.shared;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class CacheUtil {
    private static CacheUtil mInstance = null;

    // Keeps insertion order so the most recently added IP can be found.
    private HashMap<String, String> cacheBlacklist = new LinkedHashMap<>();

    public static CacheUtil getInstance() {
        if (mInstance == null) {
            mInstance = new CacheUtil();
        }

        return mInstance;
    }

    /**
     * Add a new IP to the cache blacklist.
     */
    public boolean addIP(String IP, String reason) {
        try {
            cacheBlacklist.put(IP, reason);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Remove an IP from the cache blacklist.
     */
    public boolean removeIP(String IP) {
        try {
            if (!cacheBlacklist.containsKey(IP)) {
                return false;
            }
            cacheBlacklist.remove(IP);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Return the cached IPs mapped to their reasons.
     */
    public HashMap<String, String> getCacheBlacklist() {
        return cacheBlacklist;
    }

    /**
     * Return the latest IP which was added to the
     * cache blacklist.
     */
    public String getLastIP() {
        if (cacheBlacklist.size() == 0) return "";
        String lastIP = "";
        for (String IP : cacheBlacklist.keySet()) {
            lastIP = IP;
        }
        return lastIP;
    }

    /**
     * Clear the cache blacklist.
     */
    public void clearCacheBlacklist() {
        cacheBlacklist.clear();
    }
}
