package cn.galvivo.bean.eventbus;

/**
 * Posted when a work is removed from the drafts page (DraftFragment.onDelete). No file holds this
 * class: written from its one caller, which posts it with an empty message.
 */
public class DraftDeletedEvent {
    public final String msg;

    public DraftDeletedEvent(String msg) {
        this.msg = msg;
    }
}
