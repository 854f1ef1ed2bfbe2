package cn.galvivo.modules.im.model.bean;

/** Posted when the user follows someone from a chat. */
public class FollowEvent {
    public String userId;

    public FollowEvent(String userId) {
        this.userId = userId;
    }
}
