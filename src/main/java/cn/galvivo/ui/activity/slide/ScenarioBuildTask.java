/*
 * Builds a video scenario entry for a material that MaterialDownloadTask has just downloaded and
 * adds it to the short-film scenario list, showing the given progress dialog meanwhile. The
 * background step fills the bean from the default conf JSON, the duration and volume 1.0. It adds
 * the server id and the HD or standard path and etag, matching the quality the download used. The
 * UI step dismisses the dialog, registers the scenario and shows a toast.
 */
package cn.galvivo.ui.activity.slide;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.config.AppConfig;
import app.richtext.ShortFilmJsonUtils;
import app.richtext.TimeFormatUtils;
import app.richtext.VideoFrameUtils;

import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

public class ScenarioBuildTask extends AsyncTask<Void, Void, LocalScenariosJSONBean> {
    public final CustomProgressDialog progressDialog;
    public final MaterialDownloadTask task;

    public ScenarioBuildTask(MaterialDownloadTask task, CustomProgressDialog progressDialog) {
        this.task = task;
        this.progressDialog = progressDialog;
    }

    @Override
    public LocalScenariosJSONBean doInBackground(Void... aVoid) {
        LocalScenariosJSONBean bean = new LocalScenariosJSONBean();
        bean.type = "video";
        bean.data = new LocalDataJSONBean();
        bean.json_conf = ShortFilmJsonUtils.loadJsonValue(FilePathUtil.resolvePath("version/normal_conf.json"));
        bean.duration = TimeFormatUtils.formatDuration(task.material.getDuration().longValue());
        bean.data.volume = 1.0f;
        // scene_id stays unset for materials with no server id.
        if (task.material.getIdInServer() != null) {
            bean.data.scene_id = String.valueOf(task.material.getIdInServer());
        }
        if (task.hd) {
            bean.data.path = AppConfig.externalDir + task.material.hd_mp4_path;
            bean.data.etag = task.material.hd_mp4_etag;
        } else {
            bean.data.path = AppConfig.externalDir + task.material.mp4_path;
            bean.data.etag = task.material.mp4_etag;
        }
        // A logo URL becomes the preview image. Otherwise a frame of the downloaded video is saved
        // as a quality-100 JPEG at the material's logo path, and that path is used.
        if (ValidationUtils.isStringNotEmpty(task.material.getLogo_url())) {
            bean.vista_path = task.material.logo_url;
        } else {
            String path = AppConfig.externalDir + task.material.getLogoPath();
            VideoFrameUtils.saveBitmap(VideoFrameUtils.getVideoFrame(bean.data.path), path, Bitmap.CompressFormat.JPEG, 100);
            bean.vista_path = path;
        }
        // The manager receives the whole bean, including the data filled above, and its result
        // replaces that data part.
        bean.data = ShortFilmJSONManager.INS.getNetVideoJsonBean(bean);
        return bean;
    }

    @Override
    public void onPostExecute(LocalScenariosJSONBean localScenariosJSONBean) {
        super.onPostExecute(localScenariosJSONBean);
        AppUtil.safeDismiss(progressDialog);
        ShortFilmJSONManager.INS.addScenario(localScenariosJSONBean);
        ToastUtils2.showShortToast(task.fragment.getContext(), "已添加");
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        AppUtil.safeShow(progressDialog);
    }
}
