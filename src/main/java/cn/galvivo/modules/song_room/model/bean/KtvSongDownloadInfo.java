/*
 * Serializable download reference for one song file, used for the original track, lyric and
 * accompaniment in the join and song list beans.
 */
package cn.galvivo.modules.song_room.model.bean;

import java.io.Serializable;

public class KtvSongDownloadInfo implements Serializable {
    public String url;          // 文件下载链接
    public String md5;          // 文件md5
    public int size;            // 文件大小
    public int offset;          // 伴奏的偏移值，毫秒单位，实际上只对伴奏有用
}
