package cn.galvivo.modules.main.ui.activity;

import cn.galvivo.ui.dialog.CommonDialog;

/** The dialog with the server's answer to a refused delete on VideoPlayWithCommentActivity_C: it only tells. */
class DeleteVideoDialogListener implements CommonDialog.ActionListener {
    private final VideoPlayWithCommentActivity_C activity;

    DeleteVideoDialogListener(VideoPlayWithCommentActivity_C activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onCancel() {
    }
}
