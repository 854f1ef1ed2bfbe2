package cn.galvivo.ui.adapter;

import app.film.download.ResourceDownloader;

public class DownloadProgressListener implements ResourceDownloader.ProgressListener {
    public final DownloadTask task;

    public DownloadProgressListener(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onProgress3(int progress) {
        // Forwards download progress to the task so it is delivered on the UI thread.
        DownloadTask.publishProgressUpdate(task, new Integer[]{progress});
    }
}
