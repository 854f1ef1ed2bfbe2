package cn.galvivo.bean;

/**
 * A video item of the "find" list; ServerHandler.parseNewFind sets its like state.
 */
public class FindVideoBean extends NewFindBean {

    /** The page of the feed this item came in (set by the server on each item). */
    private int page;

    public int getPage() {
        return page;
    }


    private final VideoData data = new VideoData();

    public VideoData getVideoData() {
        return data;
    }

    public static class VideoData implements java.io.Serializable {
        /** 1 when the current user liked it, else 0. */
        public int liked;
        public Integer liked_count;
        @com.google.gson.annotations.SerializedName("quan_id")
        public int quanId;
        @com.google.gson.annotations.SerializedName("logo_url")
        public String logoUrl;
        @com.google.gson.annotations.SerializedName("is_same_city")
        public int isSameCity;
        public int width;
        public int height;
        public String right_tag_url;
        public String desc;
        public String group_name;
        public FindContentBean.FindUser user;
        public String dmItemId;
        public String dmSceneId;
        public String dmTraceId;
        public String flagId;
        public String traceInfo;
        public java.util.Map route;
    }
}
