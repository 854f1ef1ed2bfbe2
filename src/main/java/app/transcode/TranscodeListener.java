/*
 * Reports a transcode's output path, progress as total and done, or error text.
 */
package app.transcode;

public interface TranscodeListener {

    void onSuccess(String outputPath);

    void onProgress(long total, long done);

    void onError(String msg);

}
