/*
 * Plain data holder for one song: name, duration and artist as text, plus origin, lyric and
 * accompany download descriptors.
 */
package cn.galvivo.modules.song_room.model.bean;

import cn.galvivo.bean.BaseBean;

public class KtvSongInfo implements BaseBean {
    public String name;
    public String duration;
    public String artist;
    public KtvSongDownloadInfo origin;
    public KtvSongDownloadInfo lyric;
    public KtvSongDownloadInfo accompany;
}
