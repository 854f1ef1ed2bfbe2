/*
 * Holds one cached thread pool for the process. It reuses idle threads and adds threads when all
 * are busy.
 */
package cn.galvivo.utilcode.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads.
 */
public class ThreadUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
