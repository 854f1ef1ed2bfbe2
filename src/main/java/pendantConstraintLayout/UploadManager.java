package pendantConstraintLayout;

/**
 * The event quick create posts once a share has completed (no file held it; written from
 * Make2Activity, which posts it with 4 and closes): the code of what finished.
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
