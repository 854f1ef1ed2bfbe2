/*
 * Describes a downloadable background template with separate 16:9 and 9:16 configs, display and
 * access fields, and client-side flags for selection and download state. checkAllFilesDownloaded
 * checks the local config files and clears isLocal when they are stale. Equality depends on code
 * alone.
 */
package cn.galvivo.modules.split_body.bean;

import cn.galvivo.modules.album_new.model.bean.AlertConfig;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;

import java.io.Serializable;
import java.util.Objects;

public class SplitBodyBackgroundBean implements Serializable {

    public Config config_16_9;
    public Config config_9_16;
    public String name;
    public String left_tag_url;
    public String right_tag_url;
    public String logo_url;
    public String logo_path;
    public String kind;
    public String cdn;
    public String code;

    public boolean vip_only;
    public int vip_template;
    public boolean available;
    public AlertConfig alert_config;

    public String template_id;
    public SplitBodyUserData.District district;

    //others
    public boolean isSelect;
    public boolean isLocal;       //是否有本地数据
    public boolean isDownloading; //正在下载
    public int position;
    public int downloadProgress;  //下载进度


    public boolean checkAllFilesDownloaded() {
        boolean isFine = true;
        // These three template ids pass without any file check.
        if ("-1000".equals(template_id) || "m0".equals(template_id) || "m1".equals(template_id)) {
            isFine = true;
        } else {
            boolean is916TemplateOk = true;
            // A missing config counts as up to date; only present configs are checked, by their
            // config_path.
            if (config_9_16 != null) {
                is916TemplateOk = DownloadPresenter.isResourceUpToDate(config_9_16.config_path);
            }

            boolean is169TemplateOk = true;
            if (config_16_9 != null) {
                is169TemplateOk = DownloadPresenter.isResourceUpToDate(config_16_9.config_path);
            }

            isFine = is916TemplateOk && is169TemplateOk;
            // Only clears isLocal; a passing check leaves the flag as it was.
            if (!isFine) {
                isLocal = false;
            }
        }
        return isFine;
    }

    /**
     * Resource info for one aspect ratio: remote config URL and etag, size, and local paths of the
     * config and its image.
     */
    public static class Config implements Serializable {
        public String cloud_code;
        public String config_url;
        public String config_etag;
        public int config_width;
        public int config_height;
        public String config_path;
        public String config_image_url;
        public String config_image_path;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SplitBodyBackgroundBean that = (SplitBodyBackgroundBean) o;
        // Only code is compared, the same field hashCode uses, so beans with equal codes count as
        // one in sets and maps.
        return code.equals(that.code);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code);
    }
}
