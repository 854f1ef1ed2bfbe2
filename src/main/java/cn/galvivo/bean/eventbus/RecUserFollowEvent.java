package cn.galvivo.bean.eventbus;

/**
 * A user recommended in the follow feed was followed ("follow") or unfollowed; the feed updates the
 * row it shows.
 */
public class RecUserFollowEvent {
    public String action;

    public RecUserFollowEvent(String action) {
        this.action = action;
    }
}
