/*
 * Runs the disk write for one successful lyric download on its own thread, passing the response
 * body, the extension and the callback's stored timing values to writeResponseBodyToDisk, whose
 * result is discarded.
 */
package app.ktv;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class WriteToDiskTask implements Runnable {
    public final String extension;
    public final DownloadCallback callback;
    public final Response<ResponseBody> response;

    public WriteToDiskTask(DownloadCallback callback, Response<ResponseBody> response, String extension) {
        this.callback = callback;
        this.response = response;
        this.extension = extension;
    }

    @Override
    public void run() {
        callback.handler.writeResponseBodyToDisk(response.body(), callback.md5, extension, callback.playTime, callback.requestTime, callback.lyricOffset, callback.lyricPause);
    }
}
