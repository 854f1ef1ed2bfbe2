/*
 * Receives callbacks for a full-length transcode of one segment or background and maps them into
 * the 10~30 band. Each of the sourceCheck entries gets an equal, truncated share of 20. When the
 * session finishes, the matching askBean entry gets the output path and its MD5, and the waiting
 * CreateTask is released through transFinished.
 */
package app.config2;

import cn.galvivo.modules.split_body.bean.SplitBodyUserData;
import cn.galvivo.util.FileMd5Util;

import java.util.Map;

import app.media5.TranscodeCallback;

class TranscodeListener implements TranscodeCallback {
    private final CreateTask task;

    private final Map sourceCheck;
    private final SplitBodyUserData.Segment segment;
    private final String etag;
    private final SplitBodyUserData.BGData bgData;

    public TranscodeListener(CreateTask task,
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
            // Example: base 10, two sources, halfway done: 10 + 10 * 0.5 = 15. The guard drops
            // reports with no total or with current past total.
            int progress = task.manager.progress + (int) (20f / sourceCheck.size() * current / total);

            task.manager.postProgress(progress);
        }
    }

    @Override
    public void onDone(String output) {
        // The share is truncated: with three sources each completion adds 6, so the band reaches
        // 28 before CreateTask sets 30.
        task.manager.progress += (int) (20f / sourceCheck.size());
        if (segment != null && etag.equals(segment.etag)) {
            segment.path = output;
            segment.convert_etag = FileMd5Util.getFileMd5(output);
        }
        if (bgData != null && etag.equals(bgData.etag)) {
            bgData.path = output;
            bgData.convert_etag = FileMd5Util.getFileMd5(output);
        }
        // Set last: because transFinished is volatile, the path and hash written above are visible
        // to CreateTask once it sees true.
        task.transFinished = true;
    }

    @Override
    public void onError(String output) {
        // Marks the task failed and ends the wait in CreateTask, as its timeout would, without
        // holding the task until then.
        task.failed = true;
        task.transFinished = true;
    }
}
