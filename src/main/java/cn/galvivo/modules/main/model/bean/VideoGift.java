package cn.galvivo.modules.main.model.bean;

/** A work's gift settings. */
public class VideoGift {

    /** Who may send gifts to (or share) a work: the restriction's type, sent as the body's value. */
    public static class VideoGiftRestrict {
        public int value;
    }

    /** (r9 video9) The gifts lately sent to a work, shown one after another on its page (SongEnjoyHeaderView). */
    public static class VideoGiftFlows {
        public java.util.LinkedList<VideoGiftFlow> gifts;
    }

    /** (r9 video9) One gift sent to a work: the sender's icon, the gift's icon and how many. */
    public static class VideoGiftFlow {
        public String user_icon;
        public String gift_icon;
        public int number;
    }
}
