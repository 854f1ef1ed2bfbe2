/*
 * Connects the expired-work dialog's confirm button to the VIP order page. The activity is kept
 * only as the context to start that page from, with the source "video_expired".
 */
package cn.galvivo.modules.main.ui.activity;

import cn.galvivo.ui.activity.VipOrderActivity;
import cn.galvivo.ui.dialog.CommonDialog;

/** The expired-work dialog of VideoPlayWithCommentActivity_B: confirmed, the VIP order page opens. */
class BuyDialogListener implements CommonDialog.ActionListener {
    private final VideoPlayWithCommentActivity_B activity;

    BuyDialogListener(VideoPlayWithCommentActivity_B activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        VipOrderActivity.showActivity(activity, "video_expired", 0);
    }

    /**
     * Cancelling starts nothing.
     */
    @Override
    public void onCancel() {
    }
}
