package callback;

/**
 * Told when a batch of work (MediaThumbUtil.convertPhotosToJpeg) has finished.
 */
public interface ProcessCallback {
    void onComplete();
}
