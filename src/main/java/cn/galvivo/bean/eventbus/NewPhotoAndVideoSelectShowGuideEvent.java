package cn.galvivo.bean.eventbus;

/**
 * Tells the photo chooser's list to show its first-use guide; byUser when the user asked for it.
 */
public class NewPhotoAndVideoSelectShowGuideEvent {
    public String msg;
    public boolean byUser;

    public NewPhotoAndVideoSelectShowGuideEvent(String msg, boolean byUser) {
        this.msg = msg;
        this.byUser = byUser;
    }
}
