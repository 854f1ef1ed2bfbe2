/*
 * CustomProgressDialog that uses the white progress layout. Progress updates go to the inherited
 * progress view cast to ProgressView2, so that layout must provide a ProgressView2.
 */
package cn.galvivo.ui.view;

import android.content.Context;

import cn.galvivo.R;

public class WhiteCustomProgressDialog extends CustomProgressDialog {
    public WhiteCustomProgressDialog(Context context, String content) {
        super(context, content);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_custom_progress_white;
    }

    @Override
    public void updateProgress(int progress) {
        ((ProgressView2)this.progressView).setProgress(progress);
    }




}
