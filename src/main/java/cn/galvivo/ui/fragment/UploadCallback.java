/*
 * Handles CloudAdapter's result for one UploadTask. It stores the reported storage on the
 * fragment, and on success sets the task's object key to the server path.
 */
package cn.galvivo.ui.fragment;

import cn.galvivo.bean.UploadFile;
import cn.galvivo.upload.CloudAdapter;

public class UploadCallback implements CloudAdapter.UploadCallback {
    public final UploadTask uploadTask;
    public final UploadFile uploadFile;

    public UploadCallback(UploadTask inputUploadTask, UploadFile inputUploadFile) {
        this.uploadTask = inputUploadTask;
        this.uploadFile = inputUploadFile;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onResult(boolean result, UploadFile uploadFile) {
        // Storage is copied even when the upload fails. The server path comes from the file passed
        // to the constructor, not from the parameter.
        uploadTask.fragment.uploadedStorage = uploadFile.storage;
        if (result) {
            uploadTask.objectKey = this.uploadFile.serverPath;
        }
    }

    @Override
    public void onFail(String error) {
    }
}
