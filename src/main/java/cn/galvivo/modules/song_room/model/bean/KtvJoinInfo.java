/*
 * Details of a song to join: id, name, artist, duration, type, gift count, index and size,
 * download info for original, lyric and accompaniment, and a video URL.
 */
package cn.galvivo.modules.song_room.model.bean;

public class KtvJoinInfo{
    public String song_id;
    public String name;
    public String artist;
    public String duration;
    public int type;
    public String gift_counts;
    public int index;
    public int size;
    public KtvSongDownloadInfo origin;
    public KtvSongDownloadInfo lyric;
    public KtvSongDownloadInfo accompany;
    public String video_url;
}
