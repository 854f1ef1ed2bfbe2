package cn.galvivo.bean;

/**
 * A content item of the "find" list; ServerHandler.parseNewFind sets its like state.
 */
public class FindContentBean extends NewFindBean {

    /** The page of the feed this item came in (set by the server on each item). */
    private int page;

    public int getPage() {
        return page;
    }


    private final ContentData data = new ContentData();

    public ContentData getContentData() {
        return data;
    }

    public static class ContentData implements java.io.Serializable {
        /** 1 when the current user liked it, else 0. */
        public int liked;
        public Integer liked_count;
        @com.google.gson.annotations.SerializedName("quan_id")
        public int quanId;
        @com.google.gson.annotations.SerializedName("logo_url")
        public String logoUrl;
        /** 1 for an item of the user's own city, whose like counter is not shown. */
        @com.google.gson.annotations.SerializedName("is_same_city")
        public int isSameCity;
        public FindUser user;
        public String dmItemId;
        public String dmSceneId;
        public String dmTraceId;
        public String flagId;
        public String traceInfo;
        public java.util.Map route;
    }

    /** The maker of a find item, as its card shows them. */
    public static class FindUser implements java.io.Serializable {
        public String id;
        public String name;
        public String icon_url;
        public java.util.Map route;
    }
}
