package cn.galvivo.bean.eventbus;

/**
 * Posted when a work is removed from the drafts page (DraftFragment.onDelete).
 */
public class DraftDeletedEvent {
    public final String msg;

    public DraftDeletedEvent(String msg) {
        this.msg = msg;
    }
}
