package cn.galvivo.bean.eventbus;

/**
 * Posted when what a user page shows changed (GroupDetailActivity posts it after leaving a group, so
 * the user's group list reloads), carrying the user's id where the poster knows it.
 */
public class RefreshUserDetailEvent {
    public String userId;

    public RefreshUserDetailEvent(String userId) {
        this.userId = userId;
    }
}
