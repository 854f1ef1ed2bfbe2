/*
 * Models the list of short-film templates and checks, for each template, whether its config file
 * and every resource the config lists are on local storage. checkAllFilesDownloaded reads the
 * unpacked config under AppConfig.externalDir and walks its "resource" array. It asks
 * DownloadPresenter.isFileOutdated about each file and clears isLocal as soon as one needs
 * downloading. Items compare and hash by template_id and code only, so the flags progress,
 * isLocal, isSelect and isDownLoading never affect equality.
 */
package cn.galvivo.modules.short_film.bean;

import cn.galvivo.modules.album_new.model.bean.AlertConfig;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.FileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortFilmTemplateListBean {
    /**
     * Parsed list of templates; null until something assigns it.
     */
    public List<ShortFilmTemplateItemBean> table;


    public static class ShortFilmTemplateItemBean implements Serializable {

        /**
         * A fixed value keeps serialized items readable after compatible changes to the class's
         * fields.
         */
        private static final long serialVersionUID = -7497546518325868496L;

        public String template_id;
        public String name;
        public String mark;
        public String code;
        public String logo_url;
        public String logo_path;
        public String filter;
        public String select_logo_url;
        public String left_tag_url;
        public String right_tag_url;
        /**
         * Starts true for any item built through the implicit constructor.
         */
        public boolean available = true;
        public TipConfig tip_config;
        public String alert_msg;
        public AlertConfig alert_config;
        public String config_etag;
        public String config_path;
        public String config_url;
        public String cloud_code;
        public String cdn;

        public String photo_type;
        public PhotoTypeAlert photo_type_alert;
        public int photo_min_count;
        public int photo_max_count;
        public boolean vip_only;

        /**
         * Client-side state is left out of equals and hashCode, so changing it never changes an
         * item's identity in sets or maps.
         */
        public int progress;
        public boolean isLocal;
        public boolean isSelect;
        public boolean isDownLoading;

        /**
         * 判断所有文件是否已经下载
         */
        public boolean checkAllFilesDownloaded() {
            // Every ".gz" is stripped from the config path: config_path "tpl/7/config.json.gz"
            // becomes externalDir + "tpl/7/config.json". replace removes all occurrences, not only
            // a trailing one.
            String configFilePath = AppConfig.externalDir + config_path.replace(".gz", "");
            // Without a valid unpacked config the template cannot count as local.
            if (!FileUtil.isValidFile(configFilePath)) {
                isLocal = false;
                return false;
            }
            String content = FileUtil.isValidFile(configFilePath) ? FileUtil.INS.readFile2String(new File(configFilePath)) : null;
            // If the content is empty or unread, the checks are skipped and the method returns
            // false without touching isLocal.
            if (EmptyCheckUtil.isStringNotEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // A config without a "resource" key has nothing more to check and counts as
                    // fully downloaded.
                    if (jsonObject.has("resource")) {
                        JSONArray resources = jsonObject.optJSONArray("resource");
                        for (int i = 0; i < resources.length(); i++) {
                            JSONObject resourceObj = resources.optJSONObject(i);
                            if (resourceObj != null) {
                                // Each resource path has ".gz" stripped the same way as the config
                                // path before it is joined to externalDir.
                                String filePath = resourceObj.optString("path").replace(".gz", "");
                                String etagServer = resourceObj.optString("etag");
                                // The first resource reported as outdated against its server etag
                                // marks the template as not local and ends the scan.
                                boolean isNeedDownload = DownloadPresenter.isFileOutdated(AppConfig.externalDir + filePath, etagServer, false);
                                if (isNeedDownload) {
                                    isLocal = false;
                                    return false;
                                }
                            }
                        }
                    }
                    // Success returns true but leaves isLocal unchanged.
                    return true;
                } catch (Exception e) {
                    // A read or parse failure deletes both the unpacked config and its .gz copy,
                    // then falls through to return false, so the next check finds no config.
                    File mFile = new File(configFilePath);
                    if (mFile.exists()) {
                        mFile.delete();
                    }
                    File mFileGz = new File(configFilePath + ".gz");
                    if (mFileGz.exists()) {
                        mFileGz.delete();
                    }
                }
            }
            return false;
        }

        @Override
        public boolean equals(Object o) {
            // The classes must match exactly, so an instance of a subclass never equals a plain
            // item.
            if (o == null || getClass() != o.getClass()) return false;
            if (this == o) return true;
            // An item missing template_id or code equals only itself, through the identity check
            // above.
            if (this.template_id == null || this.code == null) return false;
            ShortFilmTemplateItemBean other = (ShortFilmTemplateItemBean) o;
            return this.template_id.equals(other.template_id) && this.code.equals(other.code);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares; Objects.hash accepts nulls.
            return Objects.hash(template_id, code);
        }


        @Override
        public java.lang.String toString() {
            return "ShortFilmTemplateItemBean{" +
                    "template_id='" + template_id + '\'' +
                    ", name='" + name + '\'' +
                    ", mark='" + mark + '\'' +
                    ", code='" + code + '\'' +
                    ", logo_url='" + logo_url + '\'' +
                    ", logo_path='" + logo_path + '\'' +
                    ", filter='" + filter + '\'' +
                    ", select_logo_url='" + select_logo_url + '\'' +
                    ", left_tag_url='" + left_tag_url + '\'' +
                    ", right_tag_url='" + right_tag_url + '\'' +
                    ", available=" + available +
                    ", tip_config=" + tip_config +
                    ", alert_msg='" + alert_msg + '\'' +
                    ", alert_config=" + alert_config +
                    ", config_etag='" + config_etag + '\'' +
                    ", config_path='" + config_path + '\'' +
                    ", config_url='" + config_url + '\'' +
                    ", cloud_code='" + cloud_code + '\'' +
                    ", cdn='" + cdn + '\'' +
                    ", photo_type='" + photo_type + '\'' +
                    ", photo_type_alert=" + photo_type_alert +
                    ", photo_min_count='" + photo_min_count + '\'' +
                    ", photo_max_count='" + photo_max_count + '\'' +
                    ", vip_only=" + vip_only +
                    ", progress=" + progress +
                    ", isLocal=" + isLocal +
                    ", isSelect=" + isSelect +
                    ", isDownLoading=" + isDownLoading +
                    '}';
        }

        /**
         * Title, description and untyped route map carried in a template's tip_config.
         */
        public static class TipConfig implements Serializable {
            private static final long serialVersionUID = -1741701207889209181L;

            public String title;
            public String desc;
            public Map<?, ?> route;
        }

        /**
         * Description text and logo URL carried in a template's photo_type_alert.
         */
        public static class PhotoTypeAlert implements Serializable {

            private static final long serialVersionUID = 8643184934532448503L;

            public String desc;
            public String logo_url;
        }
    }
}
