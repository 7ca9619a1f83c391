/*
 * Wraps a Guava loading cache of string keys to string values, where each entry expires a fixed
 * time after its last write. The second constructor also registers a removal listener, which Guava
 * calls whenever an entry leaves the cache, including by expiry or replacement. Values go in
 * through insert, and getBaseCache exposes the cache itself for reading and clearing.
 */
package me.noproxy.shared;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class ConcurrentDegenerativeHashMap {
    private LoadingCache<String, String> BaseCache;

    /**
     * expiration and timeUnits together set an entry's lifetime; for example, 10 and MINUTES drop
     * an entry ten minutes after its last put.
     */
    public ConcurrentDegenerativeHashMap(int expiration, TimeUnit timeUnits) {
        BaseCache = CacheBuilder.newBuilder()
                .expireAfterWrite(expiration, timeUnits)
                .build(
                        new CacheLoader<String, String>() {
                            @Override
                            public String load(String key) throws ExecutionException {
                                return getCacheValue(key);
                            }
                        }
                );
    }

    public ConcurrentDegenerativeHashMap(int expiration, TimeUnit timeUnits, RemovalListener<String, String> removalListener) {
        BaseCache = CacheBuilder.newBuilder()
                .expireAfterWrite(expiration, timeUnits)
                .removalListener(removalListener)
                .build(
                        new CacheLoader<String, String>() {
                            @Override
                            public String load(String key) throws ExecutionException {
                                return getCacheValue(key);
                            }
                        }
                );
    }

    private String getCacheValue(String key) throws ExecutionException {
        return BaseCache.get(key);
    }

    /**
     * Overwrites any existing value for the key, which also resets its expiry timer.
     */
    public void insert(String key, String reason) {
        BaseCache.put(key, reason);
    }

    public LoadingCache<String, String> getBaseCache() {
        return BaseCache;
    }
}
