/*
 * A tap on 取消 only dismisses the save-photos dialog, whichever button is passed in.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.DialogInterface;

/** The save-photos dialog's 取消. */
class CancelZipListener implements DialogInterface.OnClickListener {
    private final VideoPlayWithCommentActivity_B activity;

    CancelZipListener(VideoPlayWithCommentActivity_B activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The player activity is not touched.
        dialog.dismiss();
    }
}
