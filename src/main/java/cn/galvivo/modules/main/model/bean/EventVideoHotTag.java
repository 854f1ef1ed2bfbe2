package cn.galvivo.modules.main.model.bean;

/**
 * The category and tag picked on the hot tag screen, handed back to the publish screen that opened
 * it.
 */
public class EventVideoHotTag {
    public VideoHotCateGory.CateGory cateGory;
    public VideoHotTag.Tag tag;

    public EventVideoHotTag(VideoHotCateGory.CateGory cateGory, VideoHotTag.Tag tag) {
        this.cateGory = cateGory;
        this.tag = tag;
    }
}
