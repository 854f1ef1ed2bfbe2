/*
 * Closes the given CommonDialog on both cancel and confirm, so either button simply dismisses it.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import cn.galvivo.ui.dialog.CommonDialog

/**
 * 确认或取消时关闭对话框
 */
class LiveIncomeDialogDismissListener (
    private val dialog: CommonDialog
) : CommonDialog.ActionListener {
    override fun onCancel() {
        this.dialog.dismiss()
    }

    override fun onConfirm() {
        this.dialog.dismiss()
    }
}
