/*
 * A tap on 取消 only dismisses the save-photos dialog, whichever button index is passed in.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.DialogInterface;

/** The save-photos dialog's 取消 on VideoPlayWithCommentActivity_C. */
class CancelZipClickListener implements DialogInterface.OnClickListener {
    private final VideoPlayWithCommentActivity_C activity;

    CancelZipClickListener(VideoPlayWithCommentActivity_C activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The activity and the button index are not read here.
        dialog.dismiss();
    }
}
