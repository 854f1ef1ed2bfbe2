/*
 * Forwards download progress to one of two targets: a MusicDownloadTask or a DownloadTask. Each
 * constructor sets exactly one of them and leaves the other null, and onProgress3 sends the value
 * to whichever one is set.
 */
package cn.galvivo.ui.adapter;

import app.film.download.ResourceDownloader;

public class DownloadProgressListener
        implements ResourceDownloader.ProgressListener {
    final MusicDownloadTask downloadTask;
    public final DownloadTask task;

    DownloadProgressListener(MusicDownloadTask downloadTask) {
        this.downloadTask = downloadTask;
        this.task = null;
    }

    public DownloadProgressListener(DownloadTask task) {
        this.downloadTask = null;
        this.task = task;
    }

    @Override
    public void onProgress3(int progress) {
        if (downloadTask != null) {
            downloadTask.onProgressUpdate(progress);
        } else {
            // Reached only through the DownloadTask constructor. The progress value is wrapped in
            // a one-element array.
            DownloadTask.publishProgressUpdate(task, new Integer[]{progress});
        }
    }
}
