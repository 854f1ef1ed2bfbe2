package cn.galvivo.bean;

/**
 * A video item of the "find" list; ServerHandler.parseNewFind sets its like state.
 */
public class FindVideoBean extends NewFindBean {

    private final VideoData data = new VideoData();

    public VideoData getVideoData() {
        return data;
    }

    public static class VideoData implements java.io.Serializable {
        /** 1 when the current user liked it, else 0. */
        public int liked;
        public Integer liked_count;
    }
}
