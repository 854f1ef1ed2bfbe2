package cn.galvivo.utilcode.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads. No file of the first commit holds this class: written from its callers
 * (PhotoMultiPreviewActivity: getExecutor, the pool its save task runs on).
 */
public class ThreadUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
