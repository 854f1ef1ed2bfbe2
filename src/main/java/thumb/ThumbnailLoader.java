package thumb;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.galvivo.module_publish.model.bean.MediaInfo;

/**
 * Loads the covers and durations of the photo picker's videos off the main thread
 * (PhotoSelectFragment): a task submitted runs at once; a task put pending waits, by its grid
 * position, until load(position) asks for it (the grid asks for the cells on screen when a scroll
 * stops). Each task tells its callback the position it loaded.
 */
public class ThumbnailLoader {

    public interface ThumbnailCallback {
        void onLoaded(int position);
    }

    public static class ThumbnailTask implements Runnable {
        final MediaInfo mediaInfo;
        final int position;
        final ThumbnailCallback callback;

        public ThumbnailTask(MediaInfo mediaInfo, int position, ThumbnailCallback callback) {
            this.mediaInfo = mediaInfo;
            this.position = position;
            this.callback = callback;
        }

        @Override
        public void run() {
            MediaMetaLoader.loadMeta(mediaInfo, false);
            if (callback != null) {
                callback.onLoaded(position);
            }
        }
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<Integer, ThumbnailTask> pending = new HashMap<>();

    public void submit(ThumbnailTask task) {
        executor.execute(task);
    }

    public synchronized void putPending(int position, ThumbnailTask task) {
        pending.put(position, task);
    }

    /** Runs the task put pending for this position, once; nothing when none waits. */
    public void load(int position) {
        ThumbnailTask task;
        synchronized (this) {
            task = pending.remove(position);
        }
        if (task != null) {
            executor.execute(task);
        }
    }
}
