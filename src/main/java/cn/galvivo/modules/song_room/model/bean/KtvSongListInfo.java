/*
 * List of songs. Each serializable item holds the name, integer song id, artist, duration and
 * size, plus download info for the original, lyric and accompaniment files; KtvPreChoosedSongBean
 * reuses it.
 */
package cn.galvivo.modules.song_room.model.bean;

import java.io.Serializable;
import java.util.List;

public class KtvSongListInfo {
    public List<KtvSongItemInfo> songs;

    public static class KtvSongItemInfo implements Serializable {
        public String name;
        public int song_id;
        public String artist;
        public int duration;
        public int size;
        public KtvSongDownloadInfo origin;
        public KtvSongDownloadInfo lyric;
        public KtvSongDownloadInfo accompany;
    }
}
