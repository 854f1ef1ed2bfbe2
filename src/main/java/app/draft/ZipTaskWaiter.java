/*
 * Converts the file at path into pathDest with an AudioTranscoder and blocks the calling thread
 * until the transcoder reports completion or an error, passing progress and the result on to an
 * optional listener.
 */
package app.draft;

import cn.galvivo.util.LogUtil;

import java.io.File;

public class ZipTaskWaiter {
    /**
     * Volatile so the polling loop sees the write made on the callback's thread.
     */
    public volatile boolean finished = false;
    public AudioTranscoder.TranscodeListener listener;

    public void setListener(AudioTranscoder.TranscodeListener listener) {
        this.listener = listener;
    }

    public void compressAndWait(String path, String pathDest) {
        AudioTranscoder transcoder = new AudioTranscoder(new File(path), new File(pathDest));
        transcoder.setListener(new AudioTranscoder.TranscodeListener() {
            @Override
            public void onProgress(double progress) {
                if (listener != null) listener.onProgress(progress);
            }

            @Override
            public void onComplete() {
                finished = true;
                if (listener != null) listener.onComplete();
            }

            @Override
            public void onError(String msg) {
                finished = true;
                if (listener != null) listener.onError(msg);
            }
        });
        transcoder.start();  // 这里会立刻返回，不阻塞
        // 阻塞当前线程，直到任务完成
        while (!finished) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                LogUtil.e(e);
            }
        }
    }
}
