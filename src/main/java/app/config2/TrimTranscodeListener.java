/*
 * Receives callbacks for a trimmed transcode of one segment or background and reports progress in
 * the 10~30 band. Each of the sourceCheck entries gets an equal, truncated share of 20. When the
 * session finishes, the matching entry is pointed at the trimmed output with its MD5, and its trim
 * window is cleared. CreateTask is then released through transFinished.
 */
package app.config2;

import cn.galvivo.modules.split_body.bean.SplitBodyUserData;
import cn.galvivo.util.FileMd5Util;

import java.util.Map;

import app.media5.TranscodeCallback;

class TrimTranscodeListener implements TranscodeCallback {
    private final CreateTask task;

    private final Map sourceCheck;
    private final SplitBodyUserData.Segment segment;
    private final String etag;
    private final SplitBodyUserData.BGData bgData;

    public TrimTranscodeListener(CreateTask task,
                                 Map sourceCheck,
                                 SplitBodyUserData.Segment segment,
                                 String etag,
                                 SplitBodyUserData.BGData bgData) {
        this.task = task;
        this.sourceCheck = sourceCheck;
        this.segment = segment;
        this.etag = etag;
        this.bgData = bgData;
    }

    @Override
    public void onProgress(long total, long current) {
        // video transcode -> 10~30
        if (total > 0 && current <= total) {
            int progress = task.manager.progress + (int) (20f / sourceCheck.size() * current / total);

            task.manager.postProgress(progress);
        }
    }

    @Override
    public void onDone(String output) {
        // The share is truncated: with three sources each adds (int) 6.67 = 6.
        task.manager.progress += (int) (20f / sourceCheck.size());
        if (segment != null && etag.equals(segment.etag)) {
            // The output already holds only the trimmed range, so the window is reset to start 0,
            // end -1 to keep it from being trimmed a second time.
            segment.start = 0;
            segment.end = -1;
            segment.path = output;
            segment.convert_etag = FileMd5Util.getFileMd5(output);
        }
        if (bgData != null && etag.equals(bgData.etag)) {
            bgData.start = 0;
            bgData.end = -1;
            bgData.path = output;
            bgData.convert_etag = FileMd5Util.getFileMd5(output);
        }
        // Set after the entry is updated, so the volatile write publishes those changes to the
        // polling CreateTask.
        task.transFinished = true;
    }

    @Override
    public void onError(String output) {
        // Marks the task failed and releases CreateTask's wait loop, as its timeout would.
        task.failed = true;
        task.transFinished = true;
    }
}
