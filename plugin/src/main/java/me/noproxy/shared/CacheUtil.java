/*
 * Holds one process-wide blacklist cache mapping IP to reason, with entries that expire ten
 * minutes after they are written; callers can add entries, read a live map view or empty it.
 */
package me.noproxy.shared;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

public class CacheUtil {
    private static CacheUtil mInstance = null;

    private me.noproxy.shared.ConcurrentDegenerativeHashMap cacheBlacklist = new me.noproxy.shared.ConcurrentDegenerativeHashMap(10, TimeUnit.MINUTES);

    public static CacheUtil getInstance() {
        if (mInstance == null) {
            mInstance = new CacheUtil();
        }
        return mInstance;
    }

    /**
     * Returns false only if the insert throws; adding an IP again replaces its reason and restarts
     * its ten-minute timer.
     */
    public boolean addIP(String IP, String reason) {
        try {
            cacheBlacklist.insert(IP, reason);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public ConcurrentMap<String, String> getCacheBlacklist() {
        return cacheBlacklist.getBaseCache().asMap();
    }

    public void clearCacheBlacklist() {
        cacheBlacklist.getBaseCache().asMap().clear();
    }
}
