package cn.galvivo.bean.eventbus;

/**
 * A bus event: its kind (QuickCreateAlbumActivity posts EventMessage(4)) and, for an @ in a group chat,
 * the user to mention and the text (ChatDetailView.handleEventMessage).
 */
public class EventMessage {
    public int type;
    public String userId;
    public String mContent;

    public EventMessage(int type) {
        this.type = type;
    }
}
