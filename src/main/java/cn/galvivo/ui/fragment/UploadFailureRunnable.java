/*
 * Posted to the UI thread when an upload copy fails; dismisses the progress dialog and shows an
 * upload-error toast.
 */
package cn.galvivo.ui.fragment;

import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;

public class UploadFailureRunnable implements Runnable {
    public final UploadTask uploadTask;

    public UploadFailureRunnable(UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public void run() {
        AppUtil.safeDismiss(uploadTask.progressDialog);
        ToastUtils2.showShortToast("上传异常");
    }
}
