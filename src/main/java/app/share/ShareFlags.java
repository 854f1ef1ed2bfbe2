/*
 * Holds four global share-state booleans in one lazily created shared instance that any caller
 * reaches through getInstance. Only shareDialogShown has a getter; the other flags are set through
 * setters or read directly as public fields.
 */
package app.share;

public class ShareFlags {
    public static volatile ShareFlags instance;

    public boolean shareDialogShown;

    public boolean permissionGranted;

    public boolean qqShareReady;

    public boolean wxShareReady;

    /**
     * Uses double-checked locking: the volatile field lets threads skip the lock once the instance
     * exists, and the second null check inside the lock stops two threads from each creating one.
     */
    public static ShareFlags getInstance() {
        if (instance == null) {
            synchronized (ShareFlags.class) {
                if (instance == null) {
                    instance = new ShareFlags();
                }
            }
        }
        return instance;
    }

    public boolean getShareDialogShown() {
        return shareDialogShown;
    }

    public void setPermissionGranted(boolean permissionGranted) {
        this.permissionGranted = permissionGranted;
    }

    public void setShareDialogShown(boolean shareDialogShown) {
        this.shareDialogShown = shareDialogShown;
    }

    public void setQqShareReady(boolean qqShareReady) {
        this.qqShareReady = qqShareReady;
    }

    public void setWxShareReady(boolean wxShareReady) {
        this.wxShareReady = wxShareReady;
    }
}
