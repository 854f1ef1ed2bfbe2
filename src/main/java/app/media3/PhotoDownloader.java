/*
 * Downloads photo files on a fixed thread pool and skips any photo whose local file already
 * matches its stored MD5 etag. `pendingPhotos` is a concurrent map that serves as the set of
 * photos that are queued or in flight, so a photo enqueued again while still pending is not
 * downloaded a second time. When a download finishes, the entry is removed before the listener is
 * told, so the same photo can be enqueued again, for example to retry. Listener callbacks run on
 * pool threads, not the main thread.
 */
package app.media3;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.ormlite.model.Photo;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FileUtil;

import app.config.AppConfig;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoDownloader {
    public ExecutorService executor;
    /**
     * Keys are the photos that are queued or downloading. Values are an attempt count, set to 0
     * when the photo is marked.
     */
    public Map<Photo, Integer> pendingPhotos;
    public DownloadListener2 listener;


    public PhotoDownloader() {
        this(3);
    }

    /**
     * A count of zero or less falls back to 3 threads. For example, `new PhotoDownloader(0)` gets
     * a pool of 3.
     */
    public PhotoDownloader(int threadCount) {
        if (threadCount <= 0)
            threadCount = 3;

        executor = Executors.newFixedThreadPool(threadCount);
        pendingPhotos = new ConcurrentHashMap<Photo, Integer>();
    }

    public int getAttempts(Photo photo) {
        Integer v = pendingPhotos.get(photo);
        return v == null ? 0 : v;
    }

    public boolean isPending(Photo photo) {
        return pendingPhotos.containsKey(photo);
    }

    /**
     * Returns true only when the photo was not already pending. `enqueue` relies on this to submit
     * at most one task per pending photo.
     */
    public final boolean markPending(Photo photo) {
        if (!pendingPhotos.containsKey(photo)) {
            pendingPhotos.put(photo, 0);
            return true;
        } else {
            return false;
        }
    }

    public final boolean removePending(Photo photo) {
        pendingPhotos.remove(photo);
        return true;
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    /**
     * The pending mark is removed first, so a listener that re-enqueues the photo from `onFailure`
     * gets a new task.
     */
    public final void onDownloadFailed(Photo photo, String errorMsg) {
        removePending(photo);
        if (listener != null) {
            listener.onFailure(photo, MyApplication.getToString(R.string.failed_download_s_please_retry));
        }
    }

    public final void onDownloadSucceeded(Photo photo) {
        removePending(photo);
        if (listener != null) {
            listener.onSuccess(photo);
        }
    }

    /**
     * Runs on a pool thread. Returns true both when a local copy already matches and when the
     * download succeeds, and false only when the download fails. Every path removes the pending
     * mark and notifies the listener.
     */
    public final boolean downloadPhoto(Photo photo) {
        final String photoPath = AppConfig.externalDir + photo.getPhotoPath();
        File file = new File(photoPath);
        // 本地文件已存在且 etag 一致时无需重新下载
        boolean etagMatched = file.exists() && file.length() > 0
                && FileMd5Util.getFileMd5(photoPath).equals(photo.getPhotoEtag());

        if(!etagMatched){
            String url = photo.photo_url;
            // The parent directories are created first so the download can write into the nested
            // photo path.
            FileUtil.mkParentDir(photoPath);
            boolean downloadSuc =  CloudAdapter.INSTANCE.downloadFile(url, photoPath);
            if (downloadSuc)
                onDownloadSucceeded(photo);
            else
                onDownloadFailed(photo, MyApplication.getToString(R.string.net_work_error));
            return downloadSuc;
        }else {
            onDownloadSucceeded( photo  );
        }
        return true;
    }

    public void enqueue(final Photo photo) {
        if (this.markPending(photo)) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    downloadPhoto(photo);
                }
            });
        }
    }

    /**
     * Photos already pending are skipped one by one, so passing a list with duplicates queues each
     * photo once.
     */
    public void enqueueAll(List<Photo> photos) {
        for (Photo photo : photos) {
            enqueue(photo);
        }
    }

    public interface DownloadListener2 {
        void onSuccess(Photo photo);

        void onFailure(Photo photo, String errorMsg);
    }
}
