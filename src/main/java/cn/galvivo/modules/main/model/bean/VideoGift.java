package cn.galvivo.modules.main.model.bean;

/** A work's gift settings. */
public class VideoGift {

    /** Who may send gifts to (or share) a work: the restriction's type, sent as the body's value. */
    public static class VideoGiftRestrict {
        public int value;
    }
}
