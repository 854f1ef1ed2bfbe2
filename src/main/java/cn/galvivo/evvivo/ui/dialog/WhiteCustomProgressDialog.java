/*
 * Loading dialog variant that supplies white_custom_progress_dialog_publish as its layout and
 * forwards progress to a ProgressView2.
 */
package cn.galvivo.evvivo.ui.dialog;

import android.content.Context;

import cn.galvivo.R;

public class WhiteCustomProgressDialog extends CustomProgressDialog {
    public WhiteCustomProgressDialog(Context context, String message) {
        super(context, message);
    }

    @Override
    public int getLayoutId() {
        return R.layout.white_custom_progress_dialog_publish;
    }

    @Override
    public void setProgress2(int progress) {
        // The cast requires progressView to be a ProgressView2, otherwise a ClassCastException is
        // thrown.
        ProgressView2 progressView2 = (ProgressView2) progressView;
        progressView2.setProgress(progress);
    }
}
