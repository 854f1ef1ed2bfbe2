/*
 * Holds a parsed template list: an optional background URL for a "more templates" entry and a list
 * of TemplateItem records. Each item carries display data, config and cover locations, optional
 * linked mv and audio beans, and download or selection state that the app sets.
 * checkAllFilesDownloaded reads the item's local config file under AppConfig.externalDir and
 * checks each resource it lists against its etag through DownloadPresenter.isFileOutdated. It then
 * asks the mv and audio beans to run the same check. equals and hashCode use only the id and
 * config fields, so items compare alike whatever their UI state.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.ValidationUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import app.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateListBody {
    public MoreTemplate more_template;
    public ArrayList<TemplateItem> table;

    public static class MoreTemplate {
        public String bg_url;
    }

    public static class TemplateItem implements Serializable {
        private static final long serialVersionUID = 7782468640598487070L;
        public int template_id;
        public String name;
        public String code;
        public String logo_path;
        public String logo_url;
        public boolean vip_only;
        public String tag_path;
        public String tag_url;
        public boolean available;
        public String alert_msg;
        public AlertConfig alert_config;
        public boolean isSelect;
        public ShortFilmTemplateListBean.ShortFilmTemplateItemBean mv;
        public MusicNetBeanResponse.MusicBean audio;
        public String config_etag;
        public String config_path;
        public String config_url;
        public String cloud_code;
        public CoverConfig cover_config;
        public String cover_path;
        public String cover_url;
        public int downLoadProgress;
        public String title;
        public String content;
        public String cdn;
        public String kind;
        public int is_new;
        public String audio_name;
        public String audio_id;

        /**
         * checkAllFilesDownloaded only ever clears this flag. It never sets it true, and its
         * empty-config and parse-error exits leave it unchanged.
         */
        public boolean isLocal;
        public boolean isDownLoading;

        /**
         * Marked transient, so Java serialization of the item skips this field and a deserialized
         * item has it null.
         */
        public transient JSONObject route;
        /**
         * The cover types implement Serializable because they are reached through a non-transient
         * field of the serializable item.
         */
        public static class CoverConfig implements Serializable{
            private static final long serialVersionUID = 2061460817357431618L;
            public CoverSize size;
            public CoverRect rect;
            public static class CoverSize implements Serializable{
                private static final long serialVersionUID = 331546457720861015L;
                public int width;
                public int height;
            }
            public static class CoverRect implements Serializable{
                private static final long serialVersionUID = -741407134923204293L;
                public int x;
                public int y;
                public int width;
                public int height;
            }
        }



        /**
         * Returns true only when the config file exists and has content, no resource it lists is
         * outdated, and any attached mv and audio beans pass their own check. Template 1001 skips
         * all of this. For any other id, config_path must be non-null, since replace is called on
         * it directly.
         */
        public boolean checkAllFilesDownloaded() {
            // template 1001 is always treated as downloaded
            if(template_id == 1001) return true;
            // The local copy is looked up without its .gz suffix: a config_path of
            // "/t/config.json.gz" becomes externalDir + "/t/config.json". The two parts are joined
            // by plain concatenation, so one of them must supply the separator.
            String configPath = this.config_path.replace(".gz", "");
            File configFile = new File(AppConfig.externalDir + configPath);

            if (!configFile.exists()) {
                isLocal = false;
                return false;
            }

            String configContent = FileUtil.INS.readFile2String(configFile);
            // A missing or empty read counts as not downloaded.
            if (!ValidationUtils.isStringNotEmpty(configContent)) return false;

            try {
                JSONObject configJson = new JSONObject(configContent);
                // A config without a "resource" key passes this stage. If the key holds something
                // other than an array, optJSONArray returns null and the length call throws, which
                // the catch below turns into false.
                if (configJson.has("resource")) {
                    JSONArray resourceArray = configJson.optJSONArray("resource");
                    for (int i = 0; i < resourceArray.length(); i++) {
                        JSONObject resourceItem = resourceArray.optJSONObject(i);
                        // Entries that are not JSON objects are skipped rather than failing the
                        // check.
                        if (resourceItem != null) {
                            String itemPath = resourceItem.optString("path").replace(".gz", "");
                            String etag = resourceItem.optString("etag");
                            // Resource paths get the same .gz stripping and concatenation as the
                            // config path. The first outdated resource ends the check.
                            if (DownloadPresenter.isFileOutdated(AppConfig.externalDir + itemPath, etag, false)) {
                                isLocal = false;
                                return false;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse or lookup failure reports not downloaded.
                return false;
            }

            // Linked mv and audio are checked only after the template's own files pass. A null
            // link means there is nothing more to check.
            if (mv != null && !mv.checkAllFilesDownloaded()) {
                isLocal = false;
                return false;
            }

            if (audio != null && !audio.checkAllFilesDownloaded()) {
                isLocal = false;
                return false;
            }

            return true;
        }

        /**
         * Two items are equal when they have the same template id and the same config etag, path
         * and URL. UI state such as isSelect or progress is ignored. A null config_etag,
         * config_path or config_url matches only another null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            TemplateItem templateItem = (TemplateItem) o;
            return  template_id == templateItem.template_id &&
                    Objects.equals(this.config_etag, templateItem.config_etag) &&
                    Objects.equals(this.config_path, templateItem.config_path) &&
                    Objects.equals(this.config_url, templateItem.config_url)
                    ;
        }

        /**
         * Uses exactly the four fields compared in equals, so equal items hash alike and
         * hash-based collections stay consistent.
         */
        @Override
        public int hashCode() {
            return Objects.hash(template_id
                    ,config_etag
                    ,config_path
                    ,config_url);
        }

        /**
         * Debug text listing most fields, with the mv and audio parts pushed onto their own lines.
         */
        @Override
        public String toString() {
            return "TemplateItem{" +
                    "template_id=" + template_id +
                    ", name='" + name + '\'' +
                    ", code='" + code + '\'' +
                    ", logo_path='" + logo_path + '\'' +
                    ", vip_only=" + vip_only +
                    ", tag_path='" + tag_path + '\'' +
                    ", tag_url='" + tag_url + '\'' +
                    ", available=" + available +
                    ", alert_msg='" + alert_msg + '\'' +
                    ", alert_config=" + alert_config +
                    ", config_etag='" + config_etag + '\'' +
                    ", config_path='" + config_path + '\'' +
                    ", config_url='" + config_url + '\'' +
                    ", cloud_code='" + cloud_code + '\'' +
                    ", isLocal=" + isLocal +
                    ", isDownLoad=" + isDownLoading +
                    ", isSelect=" + isSelect +
                    ", downLoadProgress=" + downLoadProgress +
                    ",\n" +
                    ", mv = " + (mv == null ? "null" : mv.toString()) +
                    ",\n" +
                    ", audio = " + (audio == null ? "null" : audio.toString()) +
                    '}';
        }
    }
}
