package download;

/**
 * Progress of the cloud work downloads DownloadLocalAndDraftPresenter runs one at a time, by work
 * id. No file holds this interface: written from its callers (the presenter) and implementers
 * (CloudDraftActivity, CloudWorkActivity).
 */
public interface DownloadProgressListener {
    void onWaiting(String workId);

    void onStart(String workId);

    void onProgress(String workId, int progress);

    void onComplete(String workId);

    void onFailure(String workId, String message);
}
