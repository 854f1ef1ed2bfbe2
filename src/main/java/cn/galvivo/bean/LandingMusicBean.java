package cn.galvivo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the landing music guide (LandingMusicActivity, GET /landing/similar): a music, how many
 * works were made with it, those works' covers and the template that goes with it.
 */
public class LandingMusicBean implements Serializable {
    /** The guide's config id of this row, reported with the taps. */
    public String id;
    /** How many works use this music (the row's "N个视频使用"). */
    public int count;
    public Music music;
    public Template template;
    public List<Video> videoList;

    /** The music, in the fields the editor's MusicNetBeanResponse.MusicBean takes. */
    public static class Music implements Serializable {
        public String id;
        public String name;
        public int duration;
        public String audio_path;
        public String audio_etag;
        public String audio_url;
        public float audio_size;
        public String artist;
        public String lrc_jieba_path;
        public String lrc_jieba_url;
        public String krc_jieba_path;
        public String krc_jieba_url;
        public boolean faved;
        public String material_id;
        public String artist_icon;
        public String artist_id;
    }

    /** The template picked with the music; the adapter only keeps it as the selection. */
    public static class Template implements Serializable {
    }

    /** A work made with the music: its id opens it, its cover shows in the row. */
    public static class Video implements Serializable {
        public String id;
        public String logo_url;
    }
}
