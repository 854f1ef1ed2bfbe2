/*
 * One music track used for a video: where it lives in cloud storage and on the device, its id and
 * etag, the start, end and duration times, channel count, lyric file paths and URLs, the favourite
 * flag and artist details. It is Serializable, and toString prints every field.
 */
package cn.galvivo.modules.album_new.model.bean;

import java.io.Serializable;

/**
 * 音乐列表数据
 */
public class MusicBean implements Serializable {
    /**
     * Fixed, so serialized copies still load after compatible field changes instead of failing
     * with InvalidClassException.
     */
    private static final long serialVersionUID = -5500357640073210938L;

    public String subPath;//文件在云端存储的相对路径(相对于bucket的路径)如:wave1/surf/1321411.mp3
    public String musicPath;//音乐渲染的本地路径如: /appdata/color/cache/cloud/music/xxx.mp3
    public String musicId;//音乐在版本库中的唯一编号
    public String musicName;//歌曲名字
    public String singer;//歌手
    public float startTime;//音乐开始时间
    public float endTime;//音乐结束时间
    public float duration;//音乐时长
    public String etag;//音乐的key 用来标识音乐是否更改过 更改了会生成新的key
    public int type;
    public int channelCount;//声道
    public String lrc_path;//歌词
    public String lrc_url;
    public String krc_path;
    public String krc_url;

    public String lrc_jieba_path;//为分词后歌词地址
    public String lrc_jieba_url;
    public String krc_jieba_path;
    public String krc_jieba_url;
    public boolean faved;

    public String material_id;

    public String artist_id;
    public String artist_icon;

    /**
     * Prints every field as name=value. String fields are wrapped in single quotes, so a null
     * prints as 'null' and cannot be told apart from the text "null". musicId appears first and
     * again after etag.
     */
    @Override
    public String toString() {
        return "MusicBean{" +
                "musicId='" + musicId + '\'' +
                ", subPath='" + subPath + '\'' +
                ", musicPath='" + musicPath + '\'' +
                ", musicName='" + musicName + '\'' +
                ", singer='" + singer + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", duration=" + duration +
                ", etag='" + etag + '\'' +
                ", musicId='" + musicId + '\'' +
                ", type=" + type +
                ", channelCount=" + channelCount +
                ", lrc_path='" + lrc_path + '\'' +
                ", lrc_url='" + lrc_url + '\'' +
                ", krc_path='" + krc_path + '\'' +
                ", krc_url='" + krc_url + '\'' +
                ", lrc_jieba_path='" + lrc_jieba_path + '\'' +
                ", lrc_jieba_url='" + lrc_jieba_url + '\'' +
                ", krc_jieba_path='" + krc_jieba_path + '\'' +
                ", krc_jieba_url='" + krc_jieba_url + '\'' +
                ", faved=" + faved +
                ", material_id='" + material_id + '\'' +
                ", artist_id='" + artist_id + '\'' +
                ", artist_icon='" + artist_icon + '\'' +
                '}';
    }


}
