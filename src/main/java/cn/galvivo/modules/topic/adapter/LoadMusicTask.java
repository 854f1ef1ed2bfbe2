/*
 * Downloads one music file off the UI thread while marking its local path as busy in the adapter's
 * downloadState. Progress arrives through DownloadProgressListener and is shown in the row's bar
 * and text. On success the task reports an event and requests storage permission, and
 * MusicPermissionCallback then opens the editor; on failure it shows a toast. The adapter and
 * musicBean fields are package-private so that the callback can reach them.
 */
package cn.galvivo.modules.topic.adapter;

import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.config.AppConfig;
import app.film.download.DownloadManager;

import cn.galvivo.R;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class LoadMusicTask extends AsyncTask<String, Integer, Boolean> {
    final MusicNetBeanResponse.MusicBean musicBean;
    private final ProgressBar progressBar;
    private final TextView progressText;
    final LandingMusicAdapter adapter;

    public LoadMusicTask(LandingMusicAdapter adapter, MusicNetBeanResponse.MusicBean musicBean, ProgressBar progressBar, TextView progressText) {
        this.adapter = adapter;
        this.musicBean = musicBean;
        this.progressBar = progressBar;
        this.progressText = progressText;
    }

    /**
     * 供下载回调发布进度
     */
    void postProgress(int progress) {
        publishProgress(progress);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        File file = new File(AppConfig.externalDir + musicBean.audio_path);
        // Starts as true, so a file that already exists skips the download and counts as a
        // success.
        boolean success = true;
        if (!file.exists()) {
            //开始下载
            success = DownloadManager.getInstance().doDownload(musicBean.audio_url,
                    file, null, 1, new DownloadProgressListener(this));
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean p) {
        // Cleared before branching, so both success and failure end the busy state and the row
        // accepts taps again.
        adapter.downloadState.put(AppConfig.externalDir + musicBean.audio_path, false);
        // doInBackground always returns a non-null boxed boolean, so unboxing here is safe.
        if (p) {
            // Uses the adapter's current configId, which belongs to the last row that started a
            // download.
            adapter.reportEvent(53103005, adapter.configId, musicBean.id);
            ArrayList<PermissionBean> permissionBean = new ArrayList<>();
            permissionBean.add(new PermissionBean("STORAGE", adapter.context.getString(R.string.permission_group_storage), adapter.context.getString(R.string.permission_group_storage_desc)));
            PermissionHelper.instance.request(adapter.context, permissionBean, new MusicPermissionCallback(this));
        } else {
            ToastUtil.showShortToast(adapter.context, "音乐下载失败");
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // The value is shown as given; for example 42 sets the bar to 42 and the text to "42%".
        progressBar.setProgress(progress[0]);
        progressText.setText(progress[0] + "%");
    }

    @Override
    protected void onPreExecute() {
        adapter.downloadState.put(AppConfig.externalDir + musicBean.audio_path, true);
    }
}
