/*
 * Downloads a material's standard or HD video to external storage in the background and acts on
 * the result on the UI thread. onPreExecute creates the progress dialog, onProgressUpdate fills it
 * from DownloadProgressListener callbacks, and onPostExecute dismisses it. After a successful
 * download, category 1 passes this task to ScenarioBuildTask to build a scenario entry. Any other
 * category marks the material as type 7, saves it and posts a MaterialAddEvent. A failed download
 * only shows a toast.
 */
package cn.galvivo.ui.activity.slide;

import android.os.AsyncTask;

import app.config.AppConfig;
import app.film.download.DownloadManager;
import app.media3.MaterialConverter;

import cn.galvivo.bean.eventbus.MaterialAddEvent;
import cn.galvivo.ormlite.dao.MaterialDao;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.server.bean.film.parent.Conf;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class MaterialDownloadTask extends AsyncTask<String, Integer, Boolean> {
    public final MaterialFragment fragment;
    public CustomProgressDialog progressDialog;
    public final boolean hd;
    public final Material material;

    public MaterialDownloadTask(MaterialFragment fragment, boolean hd, Material material) {
        this.fragment = fragment;
        this.hd = hd;
        this.material = material;
    }

    // lets the download listener report progress from outside this task
    public static void postProgress(MaterialDownloadTask task, Integer[] values) {
        task.publishProgress(values);
    }

    public final void startScenarioTask(CustomProgressDialog progressDialog) {
        new ScenarioBuildTask(this, progressDialog).execute();
    }

    @Override
    public Boolean doInBackground(String... strings) {
        String fullPath = hd
                ? AppConfig.externalDir + this.material.hd_mp4_path
                : AppConfig.externalDir + this.material.mp4_path;
        String url = hd ? this.material.hd_mp4_url : this.material.mp4_url;
        File file = new File(fullPath);
        // A file that already exists counts as success, so a material downloaded before is not
        // fetched again.
        if (file.exists()) {
            return true;
        }
        return DownloadManager.getInstance().doDownload(url, file, null, 1, new DownloadProgressListener(this));
    }

    @Override
    public void onPostExecute(Boolean success) {
        AppUtil.safeDismiss(this.progressDialog);
        if (success) {
            Conf conf;
            // The activity's static category picks the next step. For category 1 this toast
            // appears now, and ScenarioBuildTask shows the same text when it finishes.
            switch (MaterialActivity.category) {
                case 1:
                    startScenarioTask(AppUtil.getProgressDialog(this.fragment.getActivity(), "正在处理素材"));
                    ToastUtils2.showShortToast(this.fragment.getContext(), "已添加");
                    break;
                default:
                    ToastUtils2.showShortToast(this.fragment.getContext(), "添加成功");
                    material.setMaterialType(7);
                    conf = MaterialConverter.materialToConf(material);
                    MaterialDao.getInstance().createOrUpdate(material);
                    EventBus.getDefault().post(new MaterialAddEvent("", conf));
                    break;
            }
        } else {
            ToastUtils2.showShortToast(this.fragment.getContext(), "素材下载失败");
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        // Only the first value is read, and it relies on onPreExecute having created the dialog
        // first.
        this.progressDialog.setProgress(values[0]);
    }

    @Override
    public void onPreExecute() {
        this.progressDialog = AppUtil.showProgressDialog(this.fragment.getContext(), "正在下载素材...");
    }
}
