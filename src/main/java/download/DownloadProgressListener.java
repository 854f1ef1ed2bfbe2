package download;

/**
 * Progress of the cloud work downloads DownloadLocalAndDraftPresenter runs one at a time, by work
 * id.
 */
public interface DownloadProgressListener {
    void onWaiting(String workId);

    void onStart(String workId);

    void onProgress(String workId, int progress);

    void onComplete(String workId);

    void onFailure(String workId, String message);
}
