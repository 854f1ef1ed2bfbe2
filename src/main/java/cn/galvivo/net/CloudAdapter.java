package cn.galvivo.net;

import cn.galvivo.util.HttpClientHelper;

/**
 * The app's cloud storage adapter (uploads with a server signature, downloads). Minimal copy in
 * the start part with the download only, which the download tasks call; the owner (net) brings
 * the uploads.
 */
public enum CloudAdapter {

    INSTANCE;

    /**
     * Downloads url to destFilePath on the calling thread; true once the whole file is written.
     */
    public boolean downloadFile(String url, String destFilePath, HttpClientHelper.DownloadCallback callback) {
        return HttpClientHelper.getInstance().downloadFile(url, destFilePath, callback);
    }
}
