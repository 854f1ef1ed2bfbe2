/*
 * Runs Runnables on a cached thread pool, either at once or later by integer index from a map of
 * pending tasks. MediaValidateTask is one such task: it checks a media item and reports its index
 * when the item is invalid.
 */
package app.draft;

import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.util.MediaThumbUtil;
import cn.galvivo.util.ValidationUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskScheduler {

    /**
     * 校验媒体信息的回调
     */
    public interface IndexCallback {
        void onInvalid(int index);
    }

    /**
     * 线程池
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 待执行任务Map
     */
    public Map<Integer, Runnable> pendingTasks = new HashMap<>();

    /**
     * 媒体校验任务
     */
    public static class MediaValidateTask implements Runnable {
        public MediaInfo media;
        public int index;
        public IndexCallback callback;

        public MediaValidateTask(MediaInfo media, int index, IndexCallback callback) {
            this.media = media;
            this.index = index;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Invalid means a null item, an empty image path or a non-positive duration; the item
            // then goes to MediaThumbUtil.updateVideoInfo and the callback runs on the pool
            // thread.
            if (media == null || !ValidationUtils.isStringNotEmpty(media.imagePath) || !(media.duration > 0)) {
                MediaThumbUtil.updateVideoInfo(media, true);
                if (callback != null) {
                    callback.onInvalid(index);
                }
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // shutdownNow interrupts running tasks, and the map becomes null, so runPending and
        // putPending must not be called afterwards.
        if (executor != null) executor.shutdownNow();
        if (pendingTasks != null) {
            pendingTasks.clear();
            pendingTasks = null;
        }
    }

    /**
     * 执行待执行任务
     *
     * @param index 任务索引
     */
    public void runPending(int index) {
        // Moves the task from the map to the pool, so a stored task runs at most once; an unknown
        // index does nothing, and putPending with a used index replaces the earlier task.
        Runnable r = pendingTasks.get(index);
        if (r != null) {
            executor.execute(r);
            pendingTasks.remove(index);
        }
    }

    /**
     * 新任务，立即执行
     */
    public void execute(Runnable r) {
        executor.execute(r);
    }

    /**
     * 把任务放入待执行任务队列
     */
    public void putPending(int index, Runnable r) {
        pendingTasks.put(index, r);
    }
}
