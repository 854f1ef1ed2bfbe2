package upload;

/**
 * The event the home feeds receive under this name when the innermost tab strip turns a page:
 * whether that page is the one shown.
 */
public class UploadManager {
    private final boolean visible;

    public UploadManager(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
