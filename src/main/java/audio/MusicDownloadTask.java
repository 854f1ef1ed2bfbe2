/*
 * doInBackground treats an existing file as done. Otherwise it announces the start, creates the
 * parent folders and downloads synchronously, and succeeds only if the download returns true and
 * the file is on disk. onPostExecute then reports completion and the result on the main thread.
 */
package audio;

import android.os.AsyncTask;

import app.config.AppConfig;

import cn.galvivo.bean.MusicNetBeanResponse;

import java.io.File;

import network.download.DownloadManager;

/**
 * Downloads a song's audio (audio_url) to the app's external directory plus its audio_path, the file
 * the short-video music screens then play, and tells the listener.
 */
public class MusicDownloadTask extends AsyncTask<Integer, Integer, Boolean> {
    public interface DownloadListener2 {
        void onResult(boolean isSuccess);

        void onDownloadComplete();

        void onDownloadStart();
    }

    private final MusicNetBeanResponse.MusicBean bean;
    private final DownloadListener2 listener;

    public MusicDownloadTask(MusicNetBeanResponse.MusicBean bean, DownloadListener2 listener) {
        this.bean = bean;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        File file = new File(AppConfig.externalDir + bean.audio_path);
        // An existing file skips onDownloadStart, but completion and true are still reported.
        if (file.exists()) return true;
        // This callback runs on the background thread, not the main thread.
        listener.onDownloadStart();
        file.getParentFile().mkdirs();
        return DownloadManager.getInstance().downloadSync(bean.audio_url, file.getPath(), null, null, null) && file.exists();
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        listener.onDownloadComplete();
        listener.onResult(ok);
    }
}
