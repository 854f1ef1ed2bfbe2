/*
 * One slot of a story, holding a video or a photo as named by type, plus subtitle, filter,
 * transition and duration.
 */
package cn.galvivo.modules.story.model.bean;

public class StoryItem {
    public static final String PHOTOTYPE = "phototype";//图片
    public static final String VIDEOTYPE = "videotype";//视频
    public static final String NONE = "none";

    /**
     * Starts as NONE until a caller sets PHOTOTYPE or VIDEOTYPE.
     */
    public String type = NONE;

    public StoryVideo storyVideo;//视频

    public StoryPhoto storyPhoto;//图片

    public boolean showSelectBox;//是否显示select box

    public String subtitle = "";//图片或视频上面的字幕

    public String filter = "";//滤镜

    public String transition = "";//动画

    public float duration = 5;//时长，精确的时候不需要取整
}
