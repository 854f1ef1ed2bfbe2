package app.richtext;

import java.util.List;

import app.config.AppConfig;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.short_film.bean.ConfigJSONBean;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.GzipUtils;

/**
 * Downloads the files an effect or custom template needs: one file to a path, and the resources its
 * config lists (each a path under the CDN, saved under the app's external directory; a ".gz" resource
 * is unpacked beside itself), skipping those whose local copy matches its etag. Runs on the caller's
 * (background) thread.
 */
public class BeautyFileDownloader {

    /**
     * Downloads url to path, tried again on failure as DownloadPresenter does; what is at path is
     * replaced (all callers pass overwrite true).
     */
    public static boolean download(String url, String path, boolean overwrite) {
        return DownloadPresenter.downloadFileToPath(url, path, 1);
    }

    /** Downloads each listed resource from cdn; true when all of them are there afterwards. */
    public static boolean downloadResources(List<ConfigJSONBean.Resource> resources, String cdn) {
        if (resources == null) {
            return true;
        }
        for (ConfigJSONBean.Resource resource : resources) {
            if (resource == null || resource.path == null || resource.path.isEmpty()) {
                continue;
            }
            String url = AppConfig.joinUrl(cdn, resource.path);
            String localPath = AppConfig.externalDir + resource.path;
            FileUtil.mkParentDir(localPath);
            boolean ok;
            if (localPath.endsWith(".gz")) {
                if (DownloadPresenter.isFileChanged(localPath.replace(".gz", ""), resource.etag)) {
                    ok = download(url, localPath, true) && GzipUtils.gunzipPath(localPath);
                } else {
                    ok = true;
                }
            } else {
                ok = !DownloadPresenter.isFileChanged(localPath, resource.etag) || download(url, localPath, true);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }
}
