package cn.galvivo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The music list the server answers (GET music lists and search): the songs and, on the first page,
 * the music categories. Field names are the server's JSON keys.
 */
public class MusicNetBeanResponse implements Serializable {
    public List<MusicBean> music_list;
    public List<MusicCat> cats;

    /** One song. */
    public static class MusicBean implements Serializable {
        public String name;
        /** Lyric offset in milliseconds (negative: lyrics earlier). */
        public int offset;
        /** Chosen in the recommended-music list (kept on the bean, not sent by the server). */
        public boolean isChecked;
        /** Playing in the recommended-music list. */
        public boolean isPlaying;
    }

    /** One music category. */
    public static class MusicCat implements Serializable {
        public String cat_id;
        public String cat_name;
        public String cat_icon_url;
    }
}
