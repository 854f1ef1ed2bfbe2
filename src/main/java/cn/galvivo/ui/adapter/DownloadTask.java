/*
 * Downloads one music bean's full audio file in the background while a progress dialog is shown.
 * Afterwards it either hands the bean to the adapter's listener or plays the local file, depending
 * on chooseAfterDownload.
 */
package cn.galvivo.ui.adapter;

import android.os.AsyncTask;

import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;

import app.config.AppConfig;

import app.film.download.DownloadManager;

import java.io.File;

public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
    public final MusicMaterialAdapter adapter;
    public final MusicNetBeanResponse.MusicBean bean;
    public final boolean chooseAfterDownload;
    public CustomProgressDialog progressDialog;

    public DownloadTask(MusicMaterialAdapter adapter, MusicNetBeanResponse.MusicBean bean, boolean chooseAfterDownload) {
        this.adapter = adapter;
        this.bean = bean;
        this.chooseAfterDownload = chooseAfterDownload;
    }

    @Override
    public Boolean doInBackground(String... objects) {
        // The local path is the external directory joined with audio_path. If that file already
        // exists, the download is skipped and the result is true.
        File file = new File(AppConfig.externalDir +  bean.audio_path);
        return file.exists() || DownloadManager.getInstance().doDownload(bean.audio_url,
            file, null, 1, new DownloadProgressListener(this));
    }

    @Override
    public void onPostExecute(Boolean result) {
        // The dialog is dismissed before the branch, so it closes on both success and failure.
        // progressDialog stays null when onPreExecute had no context.
        AppUtil.safeDismiss(progressDialog);
        if (result) {
            if (chooseAfterDownload) {
                if (adapter.musicActionListener != null) {
                    adapter.musicActionListener.onMusicChosen(bean);
                }
            }
            else {
                adapter.player.play(AppConfig.externalDir + bean.audio_path, bean.start);
            }
        }
        else {
            ToastUtils2.showShortToast(adapter.context, "音乐下载失败");
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        if (progressDialog != null) {
            progressDialog.setProgress(values[0]);
        }
    }

    @Override
    public void onPreExecute() {
        if (adapter.context != null) {
            progressDialog = AppUtil.showProgressDialog(adapter.context, "正在下载完整音乐...");
        }
    }

    /**
     * Static entry that forwards to publishProgress, so code holding the task can report progress.
     * onProgressUpdate uses only the first element.
     */
    public static void publishProgressUpdate(DownloadTask task, Integer[] progress) {
        task.publishProgress(progress);
    }
}
