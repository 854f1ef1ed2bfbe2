package cn.galvivo.bean.eventbus;

/**
 * Tells the photo chooser's list to show its first-use guide; byUser when the user asked for it.
 * No file holds this class: written from its callers (NewPhotoAndVideoSelectActivity posts it,
 * AlbumLocalFragment reads byUser).
 */
public class NewPhotoAndVideoSelectShowGuideEvent {
    public String msg;
    public boolean byUser;

    public NewPhotoAndVideoSelectShowGuideEvent(String msg, boolean byUser) {
        this.msg = msg;
        this.byUser = byUser;
    }
}
