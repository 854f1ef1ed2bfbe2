package cn.galvivo.modules.main.ui.activity;

import cn.galvivo.ui.dialog.CommonDialog;

/** The dialog with the server's answer to a refused delete: it only tells, either button closes it. */
class DeleteResultListener implements CommonDialog.ActionListener {
    private final VideoPlayWithCommentActivity_B activity;

    DeleteResultListener(VideoPlayWithCommentActivity_B activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onCancel() {
    }
}
