package cn.galvivo.bean.eventbus;

/**
 * Posted when the photo chooser closes over the editor: "add" when photos or videos were added (the
 * album editor then keeps the added media), "" when the chooser closed without adding.
 */
public class AddPhotoAndVideoEvent {
    private final String msg;

    public AddPhotoAndVideoEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
