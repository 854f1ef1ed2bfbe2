package cn.galvivo.ui.activity.bean;

/**
 * Posted when a follow button is tapped, before the request goes out: the place it was tapped in
 * and the user to follow or unfollow.
 */
public class ClickFollowEvent {
    public String place;
    public String userId;

    public ClickFollowEvent(String place, String userId) {
        this.place = place;
        this.userId = userId;
    }
}
