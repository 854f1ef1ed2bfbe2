/*
 * Connects the expired-work dialog on player C to the VIP order page. The activity is kept only as
 * the context to start that page from, with the source "video_expired".
 */
package cn.galvivo.modules.main.ui.activity;

import cn.galvivo.ui.activity.VipOrderActivity;
import cn.galvivo.ui.dialog.CommonDialog;

/** The expired-work dialog of VideoPlayWithCommentActivity_C: confirmed, the VIP order page opens. */
class BuyVipDialogListener implements CommonDialog.ActionListener {
    private final VideoPlayWithCommentActivity_C activity;

    BuyVipDialogListener(VideoPlayWithCommentActivity_C activity) {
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
