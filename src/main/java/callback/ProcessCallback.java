package callback;

/**
 * Told when a batch of work (MediaThumbUtil.convertPhotosToJpeg) has finished. No file holds this
 * interface: written from its callers, with the member they call.
 */
public interface ProcessCallback {
    void onComplete();
}
