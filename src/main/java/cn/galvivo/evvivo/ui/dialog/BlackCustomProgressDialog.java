/*
 * Progress dialog variant that supplies a dark progress layout and forwards progress values to its
 * CircleProgressView.
 */
package cn.galvivo.evvivo.ui.dialog;

import cn.galvivo.evvivo.ui.CircleProgressView;
import cn.galvivo.R;

public class BlackCustomProgressDialog extends CustomProgressDialog {
    @Override
    public int getLayoutId() {
        return R.layout.black_custom_progress_dialog;
    }

    protected BlackCustomProgressDialog() {
        super(null, null);
    }

    @Override
    public void setProgress2(int progress) {
        ((CircleProgressView) progressView).setProgress(progress);
    }
}
