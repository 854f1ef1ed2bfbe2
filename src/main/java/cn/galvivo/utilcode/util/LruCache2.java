package cn.galvivo.utilcode.util;

import android.util.LruCache;

/**
 * An in-memory cache keeping up to maxCount values by key, the least recently used going first.
 */
public class LruCache2 {
    private final LruCache<String, Object> cache;

    private LruCache2(int maxCount) {
        cache = new LruCache<>(maxCount);
    }

    public static LruCache2 getInstance(int maxCount) {
        return new LruCache2(maxCount);
    }

    public Object get(String key) {
        return cache.get(key);
    }

    public void put(String key, Object value) {
        cache.put(key, value);
    }

    public void clear() {
        cache.evictAll();
    }
}
