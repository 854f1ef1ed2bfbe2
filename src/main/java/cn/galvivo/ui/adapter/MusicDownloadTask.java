/*
 * Downloads a track's audio file, then its lyric files, in the background while a progress dialog
 * is shown. doInBackground passes a DownloadProgressListener to DownloadManager, and that listener
 * calls onProgressUpdate(int), which publishes progress to the dialog on the UI thread. Only the
 * audio step decides the result; the lyric fetches run after it either way. onPostExecute closes
 * the dialog, then either reports the bean to the adapter's listener or plays the stored file, or
 * shows a failure toast.
 */
package cn.galvivo.ui.adapter;

import android.os.AsyncTask;

import app.config.AppConfig;
import app.film.download.DownloadManager;

import cn.galvivo.bean.MusicNetBeanResponse.MusicBean;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import java.io.File;
import java.io.IOException;

class MusicDownloadTask extends AsyncTask<String, Integer, Boolean> {
    final MusicBean bean;
    final MusicAdapter adapter;
    /**
     * Chooses what success leads to: reporting the bean as selected, or playing the downloaded
     * file.
     */
    final boolean selectMusic;

    public CustomProgressDialog progressDialog;

    public MusicDownloadTask(MusicAdapter adapter, MusicBean bean, boolean selectMusic) {
        this.adapter = adapter;
        this.bean = bean;
        this.selectMusic = selectMusic;
    }

    @Override
    public Boolean doInBackground(String... params) {
        boolean downAudio;
        //音乐
        File file = resolveInStorage(bean.audio_path);
        if (file == null) {
            downAudio = false;
        } else if (!file.exists()) {
            downAudio = DownloadManager.getInstance().doDownload(bean.audio_url
                    , file, null, 1, new DownloadProgressListener(this));
        } else {
            downAudio = true;
        }
        //Krc和Lrc: 下载krc歌词,如果没有则下载lrc歌词
        if (ValidationUtils.isStringNotEmpty(bean.krc_url)) {
            File krcFile = resolveInStorage(bean.krc_path);
            if (krcFile != null && !krcFile.exists()) {
                DownloadManager.getInstance().fetchFile(bean.krc_url, krcFile);
            }
        } else if (ValidationUtils.isStringNotEmpty(bean.lrc_url)) {
            File lrcFile = resolveInStorage(bean.lrc_path);
            if (lrcFile != null && !lrcFile.exists()) {
                DownloadManager.getInstance().fetchFile(bean.lrc_url, lrcFile);
            }
        }
        //krc_jieba, 如果没有则下载 lrc_jieba
        if (ValidationUtils.isStringNotEmpty(bean.krc_jieba_url)) {
            File krcJiebaFile = resolveInStorage(bean.krc_jieba_path);
            if (krcJiebaFile != null && !krcJiebaFile.exists()) {
                DownloadManager.getInstance().fetchFile(bean.krc_jieba_url, krcJiebaFile);
            }
        } else if (ValidationUtils.isStringNotEmpty(bean.lrc_jieba_url)) {
            File lrcJiebaFile = resolveInStorage(bean.lrc_jieba_path);
            if (lrcJiebaFile != null && !lrcJiebaFile.exists()) {
                DownloadManager.getInstance().fetchFile(bean.lrc_jieba_url, lrcJiebaFile);
            }
        }
        // The lyric fetches do not change this value; only the audio step does.
        return downAudio;
    }

    /**
     * Joins the root and relative path as plain strings, canonicalizes both, and accepts the file
     * only when it lies under the root plus a separator. For example, root "/s/" with "m/a.mp3"
     * gives "/s/m/a.mp3", which is accepted, while "../x" resolves to "/x" and returns null. The
     * added separator keeps a sibling such as "/sx" from matching "/s". An empty root falls back
     * to the working directory, and a canonicalization error returns null.
     */
    private static File resolveInStorage(String relativePath) {
        String root = String.valueOf(AppConfig.storageRoot);
        File file = new File(root + relativePath);
        try {
            String base = new File(root.isEmpty() ? "." : root).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            String target = file.getCanonicalPath();
            if (target.startsWith(prefix)) {
                return file;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * Lets DownloadProgressListener reach the protected publishProgress from the background
     * thread.
     */
    void onProgressUpdate(int progress) {
        publishProgress(progress);
    }

    @Override
    public void onPreExecute() {
        // No dialog is shown without a context; onProgressUpdate and onPostExecute both cope with
        // a null dialog.
        if (adapter.context != null) {
            progressDialog = AppUtil.showProgressDialog(adapter.context, "正在下载完整音乐...");
        }
    }

    @Override
    public void onPostExecute(Boolean isSuccess) {
        AppUtil.safeDismiss(progressDialog);
        if (isSuccess) {
            if (selectMusic) {
                if (adapter.musicActionListener != null) {
                    adapter.musicActionListener.onMusicSelected(bean);
                }
            } else {
                // Plays the file at storageRoot joined with audio_path, starting from the bean's
                // trimmed start.
                adapter.player.play(AppConfig.storageRoot + bean.audio_path, bean.start);  //播放本地音乐
            }
        } else {
            ToastUtils2.showShortToast(adapter.context, "音乐下载失败");
        }

    }

    @Override
    public void onProgressUpdate(Integer... values) {
        if (progressDialog != null) {
            progressDialog.setProgress(values[0]);
        }
    }

}
