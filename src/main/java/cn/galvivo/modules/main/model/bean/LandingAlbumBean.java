package cn.galvivo.modules.main.model.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The landing guide's albums (落地页-热门影集): the landing page's template table
 * (GET /newalbum/topic_template/table?source=landing_page, ApiService.getPhotoTemplateList) as
 * LandingAlbumAdapter reads it: each entry's template and its demo video, whose mute state the
 * guide shares across the pages. No file holds this class; written from its reader.
 */
public class LandingAlbumBean {
    public List<oBean> list;

    public static class oBean {
        private String id;
        @SerializedName("table")
        private Template template;
        private Video video;

        public String getId() {
            return id;
        }

        public Template getTemplate() {
            return template;
        }

        public Video getVideo() {
            return video;
        }
    }

    public static class Template {
        private int template_id;

        public int getTemplate_id() {
            return template_id;
        }
    }

    public static class Video {
        private int id;
        private String mp4_url;
        private String logo_url;
        private int mute;

        public int getId() {
            return id;
        }

        public String getMp4_url() {
            return mp4_url;
        }

        public String getLogo_url() {
            return logo_url;
        }

        public int getMute() {
            return mute;
        }

        public void setMute(int mute) {
            this.mute = mute;
        }
    }
}
