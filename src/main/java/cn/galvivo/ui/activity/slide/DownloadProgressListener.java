/*
 * Passes each progress value from the resource downloader to its MaterialDownloadTask, whose
 * onProgressUpdate then runs on the UI thread.
 */
package cn.galvivo.ui.activity.slide;

import app.film.download.ResourceDownloader;

public class DownloadProgressListener implements ResourceDownloader.ProgressListener {
    public final MaterialDownloadTask task;

    public DownloadProgressListener(MaterialDownloadTask task) {
        this.task = task;
    }


    @Override
    public void onProgress3(int progress) {
        MaterialDownloadTask.postProgress(task, new Integer[]{progress});
    }

}
