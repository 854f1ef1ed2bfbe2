/*
 * Receives the signature answer for one group of a batch, records the signed files on the adapter,
 * and passes the group to the storage the answer names, wrapping itself in that storage's batch
 * callback so progress and the next group can be computed from its fields.
 */
package cn.galvivo.upload;

import cn.galvivo.upload.bean.UploadSignatureBean;

import java.util.List;

import app.util2.LogUtils2;
import cn.galvivo.util.ToastUtils2;

public class GroupUploadCallback implements CloudAdapter.SignCallback {

    public final CloudAdapter adapter;
    public final CloudAdapter.BatchUploadCallback callback;
    public final int index;
    /**
     * The whole batch list, not just this group; with index it gives overall progress and the next
     * start position.
     */
    public final List files;
    public final String place;
    public final float progressStep;

    public GroupUploadCallback(CloudAdapter adapter, CloudAdapter.BatchUploadCallback callback, int index, List files, String place, float progressStep) {
        this.adapter = adapter;
        this.callback = callback;
        this.index = index;
        this.files = files;
        this.place = place;
        this.progressStep = progressStep;
    }

    @Override
    public void onSuccess2(UploadSignatureBean data) {
        adapter.mUploadFiles.addAll(data.getFiles());
        if (CloudAdapter.UPLOAD_STORAGE_ALI.equals(data.getStorage())
                || CloudAdapter.UPLOAD_STORAGE_ALI_VIDEO.equals(data.getStorage())
                || CloudAdapter.UPLOAD_STORAGE_ALI_LIVE.equals(data.getStorage())) {
            adapter.batchUploadToALi(data, new AliBatchCallback(this));
        } else if (CloudAdapter.UPLOAD_STORAGE_QCLOUD.equals(data.getStorage())) {
            adapter.batchUploadToQCloud(data, new QcloudBatchCallback(this));
        } else {
            if (callback != null) {
                // An unsupported storage tag is reported as the error, so getSignAndUpload stops
                // waiting.
                callback.onFailure3(data.getStorage());
            }
        }
    }

    @Override
    public void onFailure(String err) {
        LogUtils2.logWithTag("CloudAdapter", err);
        ToastUtils2.show(err);
        if (callback != null) {
            callback.onFailure3("");
        }
    }
}
