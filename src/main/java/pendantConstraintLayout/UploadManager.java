package pendantConstraintLayout;

/**
 * The event quick create posts once a share has completed: the code of what finished.
 */
public class UploadManager {
    private final int type;

    public UploadManager(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
