package cn.galvivo.modules.lyric_video.model;

import java.util.List;

/**
 * A page of the lyric video's music list (the server's "audios"): each music's audio (m4a) and the
 * two lyric pictures drawn over the video (1 for a wide clip, 2 for a tall one), with how far down
 * each is drawn.
 */
public class MusicList {
    public List<MusicItem> audios;

    public static class MusicItem {
        public String id;
        public String name;
        public String artist;
        public String lyrics;
        public float duration;
        public String m4a_path;
        public String m4a_etag;
        public String lyrics_image_path_1;
        public String lyrics_image_etag_1;
        public String lyrics_image_path_2;
        public String lyrics_image_etag_2;
        public float top_offset_1;
        public float top_offset_2;
        public transient boolean isSelect;
    }
}
