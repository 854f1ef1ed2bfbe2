package cn.galvivo.bean.eventbus;

/**
 * Posted when a kind of notices was read: its kind and how many stay unread (the message tab's
 * counts refresh).
 */
public class NotificationCountEvent {
    public final String kind;
    public final int count;

    public NotificationCountEvent(String kind, int count) {
        this.kind = kind;
        this.count = count;
    }
}
