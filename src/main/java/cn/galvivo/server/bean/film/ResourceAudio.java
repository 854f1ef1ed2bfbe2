/*
 * Holds a track's public lyric and catalogue fields alongside private fields reached through
 * accessors, and converts the track into the music picker's MusicBean by copying fields one to
 * one. The conversion renames singer to artist, length to duration, url to audio_url, etag to
 * audio_etag, path to audio_path and size to audio_size, and turns each null boxed number into 0.
 */
package cn.galvivo.server.bean.film;

/**
 * A piece of music for a film, as ServerHandler.parseResourceAudio reads it (type 2, no category),
 * with its lyrics files and the part of it that plays (start/end, seconds).
 * The type says where it lives: 1 a local file, 2 a cloud file, 3 a gzipped cloud file.
 */
public class ResourceAudio implements java.io.Serializable {
    /**
     * with_lyrics, artist_id, artist_icon, material_id and faved are not carried over by
     * resourceAudioTransMusicBean.
     */
    public Boolean with_lyrics;
    public String url;
    public String id;
    /**
     * Each lyrics format has a remote url and a local path, for the plain and jieba variants
     * alike; all eight are copied unchanged.
     */
    public String krc_url;
    public String krc_path;
    public String lrc_url;
    public String lrc_path;
    public String krc_jieba_url;
    public String krc_jieba_path;
    public String lrc_jieba_url;
    public String lrc_jieba_path;
    public String artist_id;
    public String artist_icon;
    public String material_id;
    public boolean faved;

    /**
     * catId and seq are not copied into the MusicBean either.
     */
    private String catId;
    private String name;
    private String etag;
    private Integer length;
    private String path;
    private String singer;
    private Integer size;
    /**
     * start and end are boxed, so null means unset. In the conversion, a null start with an end of
     * 30.5 becomes start 0 and end 30.5.
     */
    private Float start;
    private Float end;
    /**
     * A null type becomes 0 in the MusicBean, which is none of the 1, 2 or 3 the class comment
     * lists.
     */
    private Integer type;
    private String seq;
    /** The scenario (by order) the audio starts at. */
    private int startScenarioOrder;
    /** How long it plays, in milliseconds (SlideSoundHandlerForExpress). */
    private int playLengthInMs;

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public void setStart(Float start) {
        this.start = start;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getEtag() {
        return etag;
    }

    public Integer getType() {
        return type;
    }

    public String getCatId() {
        return catId;
    }

    public String getSinger() {
        return singer;
    }

    public Integer getSize() {
        return size;
    }

    public Integer getLength() {
        return length;
    }

    public Float getStart() {
        return start;
    }

    public Float getEnd() {
        return end;
    }

    public void setEnd(Float end) {
        this.end = end;
    }

    /**
     * startScenarioOrder has no setter here and, as a primitive, reads 0 unless it is filled from
     * data.
     */
    public int getStartScenarioOrder() {
        return startScenarioOrder;
    }

    public int getPlayLengthInMs() {
        return playLengthInMs;
    }

    public void setPlayLengthInMs(int playLengthInMs) {
        this.playLengthInMs = playLengthInMs;
    }

    /** The audio as the music pickers' song (MusicBean), the reverse of MusicBean.musicBeanTransResourceAudio. */
    public cn.galvivo.bean.MusicNetBeanResponse.MusicBean resourceAudioTransMusicBean() {
        cn.galvivo.bean.MusicNetBeanResponse.MusicBean musicBean = new cn.galvivo.bean.MusicNetBeanResponse.MusicBean();
        musicBean.id = id;
        musicBean.name = name;
        musicBean.artist = singer;
        // Each null check runs before unboxing, so a missing value gives 0 rather than a
        // NullPointerException.
        musicBean.type = type == null ? 0 : type;
        musicBean.audio_url = url;
        musicBean.audio_etag = etag;
        musicBean.audio_path = path;
        musicBean.audio_size = size == null ? 0 : size;
        musicBean.duration = length == null ? 0 : length;
        musicBean.start = start == null ? 0 : start;
        musicBean.end = end == null ? 0 : end;
        musicBean.lrc_url = lrc_url;
        musicBean.lrc_path = lrc_path;
        musicBean.krc_url = krc_url;
        musicBean.krc_path = krc_path;
        musicBean.lrc_jieba_url = lrc_jieba_url;
        musicBean.lrc_jieba_path = lrc_jieba_path;
        musicBean.krc_jieba_url = krc_jieba_url;
        musicBean.krc_jieba_path = krc_jieba_path;
        return musicBean;
    }
}
