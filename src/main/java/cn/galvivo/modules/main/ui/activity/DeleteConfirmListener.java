/*
 * Confirming shows a "正在删除" progress dialog and starts the delete of the activity's current slide
 * through its comment presenter. Cancelling does nothing. Both buttons act on the activity's
 * fields directly.
 */
package cn.galvivo.modules.main.ui.activity;

import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.AppUtil;

/** The delete confirmation of VideoPlayWithCommentActivity_B: confirmed, the work is deleted. */
class DeleteConfirmListener implements CommonDialog.ActionListener {
    private final VideoPlayWithCommentActivity_B activity;

    DeleteConfirmListener(VideoPlayWithCommentActivity_B activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // The progress dialog handle is stored in the activity's loadingDialog field, overwriting
        // any earlier reference there.
        activity.loadingDialog = AppUtil.showProgressDialog(activity, "正在删除");
        activity.commentPresenter.deleteVideo(activity.slide);
    }

    @Override
    public void onCancel() {
    }
}
