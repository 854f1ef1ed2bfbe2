package listener;

/**
 * Progress of the cloud uploads LocalAndDraftUploadPresenter runs one at a time, by slide code.
 */
public interface DownloadProgressListener {
    void onStart(String slideCode);

    void onProgress(String slideCode, int progress);

    void onSuccess(String slideCode);

    /** The row waits behind the upload under way. */
    void onFailure(String slideCode);

    void onError(String slideCode, String msg);

    /** The presenter's name for onSuccess. */
    default void onComplete(String slideCode) {
        onSuccess(slideCode);
    }

    /** The presenter's name for onFailure. */
    default void onWaiting(String slideCode) {
        onFailure(slideCode);
    }

    /** The presenter's name for onError. */
    default void onFail(String slideCode, String msg) {
        onError(slideCode, msg);
    }
}
