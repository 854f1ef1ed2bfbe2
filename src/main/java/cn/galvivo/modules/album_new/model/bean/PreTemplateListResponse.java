/*
 * Response holding a mute value and a list of preset templates. Each preset pairs a table
 * template, an optional MV template and a music item with display text, a demo video and ids. Each
 * entry also carries selection and download-progress state, and checkAllFileDownloaded tells
 * whether every file the entry needs is present.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PreTemplateListResponse {

    public int mute;
    public List<PreTemplateBean> list;


    public static class PreTemplateBean {

        public TemplateListBody.TemplateItem table;
        public ShortFilmTemplateListBean.ShortFilmTemplateItemBean mv;
        public MusicNetBeanResponse.MusicBean audio;

        public String tag_url;
        public String tag_name;
        public String desc;
        public String id;
        public String title;
        public String classify_name;
        public String template_type;
        public String theme_name;
        public VideoBean video;
        public int demo_id;
        public int template_id;
        public int topic_id;
        public boolean isSelect;

        public boolean isDownloading;

        public int downloadProgress;
        public boolean isLocal;

        // 没有音乐时视为未下载完成
        public boolean checkAllFileDownloaded() {
            // table must be non-null because its check runs unconditionally. A missing mv counts
            // as done, but a missing audio counts as not done. Example: with table and audio
            // downloaded and mv null the result is true; the same with audio null gives false.
            boolean tableChecked = table.checkAllFilesDownloaded();
            boolean mvChecked = mv != null ? mv.checkAllFilesDownloaded() : true;
            boolean audioChecked = audio != null && audio.checkAllFilesDownloaded();
            if (!tableChecked || !mvChecked || !audioChecked) {
                return false;
            }
            return true;
        }
    }

    public static class VideoBean implements Serializable {
        public int id;
        public String logo_path;
        public String logo_url;
        public String logo_etag;
        public String mp4_path;
        public String mp4_url;
        public String mp4_etag;
        public int duration;//seconds
        public int mute;//1 is mute
        public String race;//竞赛标志
        public int mp4_width;
        public int mp4_height;
        public String name;
        public int wifi_auto_play;//1 is auto palying
        public int mobile_auto_play;//1 is auto palying
        public int hls;//1 is hls
        public User user;
        public int shared;
        public int renderer;
        /**
         * The map uses wildcard types, so entries must be cast when read.
         */
        public Map<?, ?> video_route;
        public int author_id;
        public int iqiyi_cdn;// 1是0否
        public int published;//不为0是已发布,为0是未发布
    }

    public static class User implements Serializable {
        public int id;
        public int follow_state;
        public String icon_url;
        public Map<?, ?> route;
    }
}
