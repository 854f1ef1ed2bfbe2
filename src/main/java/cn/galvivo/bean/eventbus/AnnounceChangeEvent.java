package cn.galvivo.bean.eventbus;

/**
 * Posted when a group's announcements changed (the publish screen posts "create"), so the group's
 * works page reloads its notice (GroupWorkFragment).
 */
public class AnnounceChangeEvent {
    public String kind;

    public AnnounceChangeEvent(String kind) {
        this.kind = kind;
    }
}
