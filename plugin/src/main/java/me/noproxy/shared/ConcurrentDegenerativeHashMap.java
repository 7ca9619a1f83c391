package me.noproxy.shared;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class ConcurrentDegenerativeHashMap {
    private LoadingCache<String, String> BaseCache;

    public ConcurrentDegenerativeHashMap(int expiration, TimeUnit timeUnits) {
        BaseCache = CacheBuilder.newBuilder()
                .expireAfterWrite(expiration, timeUnits)
                .build(
                        new CacheLoader<String, String>() {
                            @Override
                            public String load(String value) throws ExecutionException {
                                return getCacheValue(value);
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
                            public String load(String value) throws ExecutionException {
                                return getCacheValue(value);
                            }
                        }
                );
    }

    private String getCacheValue(String value) throws ExecutionException {
        return BaseCache.get(value);
    }

    public void insert(String value, String reason) {
        BaseCache.put(value, reason);
    }

    public LoadingCache<String, String> getBaseCache() {
        return BaseCache;
    }
}
