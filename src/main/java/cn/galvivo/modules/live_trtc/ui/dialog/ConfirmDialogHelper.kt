/*
 * Shows one confirm/cancel dialog at a time through a singleton, and does nothing when the
 * activity is null or finishing. The listener runs the confirm callback only on confirm, and both
 * buttons end in dismissDialog, which resets all stored state.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.app.Activity
import cn.galvivo.ui.dialog.CommonDialog

object ConfirmDialogHelper {

    private val tag = this::class.java.simpleName
    private var dialog: CommonDialog? = null
    private var activity: Activity? = null
    private var confirmCallback: (() -> Unit)? = null

    fun show(activity: Activity?, confirmCallback: (() -> Unit)?) {
        if (activity == null || activity.isFinishing) return
        if (dialog?.isShowing == true) return

        this.activity = activity
        this.confirmCallback = confirmCallback

        dialog = CommonDialog(activity)
        dialog?.setMessage(activity.getString(2131887275))
        dialog?.setCancelText("取消")
        dialog?.setConfirmText("确定")
        dialog?.setCancelable(false)
        // The listener keeps its own copy of the callback, so it never reads the stored field.
        dialog?.setListener(ConfirmDialogListener(confirmCallback))
        dialog?.show()
    }

    private fun dismissDialog() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        // These fields are cleared even when the dialog is no longer showing.
        dialog = null
        activity = null
        confirmCallback = null
    }

    private class ConfirmDialogListener(private val confirmCallback: (() -> Unit)?) : CommonDialog.ActionListener {
        override fun onCancel() {
            dismissDialog()
        }

        override fun onConfirm() {
            confirmCallback?.invoke()
            dismissDialog()
        }
    }
}
