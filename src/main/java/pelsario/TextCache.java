/*
 * Computes MD5 strings of files by path and caches them in a shared map, so later lookups avoid
 * rereading the file. preload hashes an existing file on a three-thread pool; resolveText returns
 * the cached hash, or, when none is stored yet, computes one on the caller's thread without
 * caching it.
 */
package pelsario;

import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.ValidationUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TextCache {
    public static volatile TextCache instance;

    /**
     * A plain HashMap written by pool threads and read by callers; all access is synchronized on the map.
     */
    public HashMap<String, String> cache;
    public ExecutorService executor;

    public static TextCache getInstance() {
        if (instance == null) {
            synchronized (TextCache.class) {
                if (instance == null) {
                    TextCache created = new TextCache();
                    // 初始化代码
                    created.cache = new HashMap<>();
                    created.executor = Executors.newFixedThreadPool(3);
                    instance = created;
                }
            }
        }
        return instance;
    }

    public void preload(String path) {
        if (!ValidationUtils.isStringEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                // The map lock is released before hashing, so callers never wait on file reads;
                // two preloads of one path made before either finishes both hash the file, and the
                // later put wins.
                synchronized (cache) {
                    if (cache.containsKey(path)) {
                        return;
                    }
                }
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        String text = FileMd5Util.getFileMd5(path);
                        synchronized (cache) {
                            cache.put(path, text);
                        }
                    }
                });
            }
        }
    }

    public String resolveText(String path) {
        synchronized (cache) {
            // Uses containsKey rather than a null check, so a stored null hash is returned as is
            // instead of being recomputed.
            if (cache.containsKey(path)) {
                return cache.get(path);
            }
        }
        return FileMd5Util.getFileMd5(path);
    }
}
