package cn.galvivo.bean;

/**
 * A content item of the "find" list; ServerHandler.parseNewFind sets its like state.
 */
public class FindContentBean extends NewFindBean {

    private final ContentData data = new ContentData();

    public ContentData getContentData() {
        return data;
    }

    public static class ContentData implements java.io.Serializable {
        /** 1 when the current user liked it, else 0. */
        public int liked;
        public Integer liked_count;
    }
}
