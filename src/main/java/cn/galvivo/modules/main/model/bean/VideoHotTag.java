package cn.galvivo.modules.main.model.bean;

/**
 * The tags of one hot category (ApiService.getHotVideoTags).
 */
public class VideoHotTag {

    public static class Tag {
        public int tag_id;
        public String tag_title;
        public boolean select;
    }

    /** 200 when the tags came. */
    public int state;
    public java.util.List<Tag> data;
}
