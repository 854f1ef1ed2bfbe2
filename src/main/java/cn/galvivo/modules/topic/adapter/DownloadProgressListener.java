/*
 * Forwards each download progress value from the resource downloader to its LoadMusicTask, which
 * publishes it to the UI thread through publishProgress.
 */
package cn.galvivo.modules.topic.adapter;

import app.film.download.ResourceDownloader;

public class DownloadProgressListener implements ResourceDownloader.ProgressListener {


    private final LoadMusicTask loadTask;

    public DownloadProgressListener(LoadMusicTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void onProgress3(int p) {
        loadTask.postProgress(p);
    }

}
