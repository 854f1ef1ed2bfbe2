package cn.galvivo.ui.adapter;

import app.film.download.ResourceDownloader;

/**
 * Forwards downloader progress to the task, which can't be referenced from a lambda with protected
 * publishProgress access.
 */
class DownloadProgressListener
        implements ResourceDownloader.ProgressListener {
    final MusicDownloadTask downloadTask;

    DownloadProgressListener(MusicDownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public void onProgress3(int progress) {
        downloadTask.onProgressUpdate(progress);
    }
}
