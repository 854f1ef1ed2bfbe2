package cn.galvivo.modules.story.model.bean;

/**
 * StoryFragment使用播放的音频，几个fragment中使用的数据来源不一样
 */
public class StoryMusic {

    /**
     * Spelled "could" as a literal, and compared against type.
     */
    public static final String COULD = "could";//云音乐
    public static final String LOCAL = "local";//本地音乐

    public String localPath;//本地音频文件路径

    public String couldPath;//云音频的路径

    public float start = 0;

    /**
     * -1 marks an end that has not been set.
     */
    public float end = -1;

    public String type;//云音乐或者本地音频 StoryMusic.COULD or StoryMusic.LOCAL

    public String etag;

    public String url;

    public String musicName;//音乐名称

    public String artist;//艺术家

}
