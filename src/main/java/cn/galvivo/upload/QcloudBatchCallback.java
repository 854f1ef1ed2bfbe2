/*
 * Relays the Tencent adapter's reports for one group to the batch's caller, turning the group's
 * progress into overall progress and, when the group succeeds, starting the next group of ten at
 * index + 10.
 */
package cn.galvivo.upload;

import cn.galvivo.bean.UploadFile;

import java.util.List;

public class QcloudBatchCallback implements CloudAdapter.BatchUploadCallback {

    public final GroupUploadCallback group;

    public QcloudBatchCallback(GroupUploadCallback group) {
        this.group = group;
    }

    @Override
    public void onStart() {
        // Any onStart from the Tencent adapter reaches the caller, in addition to the one
        // batchUpload sends.
        if (group.callback != null) {
            group.callback.onStart();
        }
    }

    @Override
    public void onProgress(int progress) {
        if (group.callback != null) {
            // The group's start index is scaled to a percentage of all files. For 25 files at
            // index 0 with progress 100 and step 0.4, this gives 40. The clamp at 100 only bounds
            // the result.
            Float p = (group.index * 100f / group.files.size()) + (progress * group.progressStep);
            p = p > 100 ? 100 : p;
            group.callback.onProgress(p.intValue());
        }
    }

    @Override
    public void onError3(String err) {
        if (group.callback != null) {
            group.callback.onError3(err);
        }
    }

    @Override
    public void onFailure3(String err) {
        if (group.callback != null) {
            group.callback.onFailure3(err);
        }
    }

    @Override
    public void onGroupDone(String storage, List<UploadFile> files, boolean success) {
        if (success) {
            /**
             * 上一批已经上传完毕
             * 再上一批文件
             */
            group.adapter.groupUpload(group.index + 10, group.files,
                    storage, group.place, group.callback);
            return;
        }
        // A failed group ends the batch, passing every record signed so far, not just this
        // group's.
        if (group.callback != null) {
            group.callback.onGroupDone(storage, group.adapter.mUploadFiles, false);
        }
    }
}
