/*
 * Shows one two-button dialog at a time from a singleton, pinned near the bottom of the screen,
 * either centred or against the left edge. show builds the dialog, bindViews wires the confirm and
 * cancel buttons to the supplied callbacks, and both buttons end in dismissDialog, which clears
 * the shared dialog field. The dialog ignores back presses and outside touches, so those two
 * buttons are the only way it closes.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import analytics2.StatUtil
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.util.ScreenUtil

object ActionDialogHelper {

    /**
     * Holds the single live dialog, and show reads it to refuse a second copy while one is
     * visible.
     */
    private var dialog: Dialog? = null
    private val tag = this::class.java.simpleName

    fun show(activity: Activity, showAtBottom: Boolean, callbacks: TwoActionCallbacks?) {
        // A leftover reference to a dialog that is no longer showing does not block a new one,
        // because only isShowing is checked.
        if (dialog?.isShowing == true) return
        dialog = Dialog(activity, R.style.easy_dialog)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_action_no_title, null)
        dialog?.setContentView(view)
        bindViews(view, activity, callbacks)

        dialog?.window?.let { window ->
            val lp: WindowManager.LayoutParams? = window.attributes
            if (showAtBottom) {
                // For a 1080 px screen where 88 dp converts to 264 px, the width is 816 px.
                lp?.width = ScreenUtil.getScreenWidth(activity) - ScreenUtil.dp2px(activity, 88f)
                lp?.height = ScreenUtil.dp2px(activity, 152f)
                lp?.y = ScreenUtil.dp2px(activity, 64f)
                window.setGravity(Gravity.BOTTOM)
                window.attributes = lp
            } else {
                lp?.width = ScreenUtil.getScreenWidth(activity) - ScreenUtil.dp2px(activity, 88f)
                lp?.height = ScreenUtil.dp2px(activity, 152f)
                lp?.x = ScreenUtil.dp2px(activity, 10f)
                lp?.y = ScreenUtil.dp2px(activity, 64f)
                window.setGravity(Gravity.BOTTOM or Gravity.LEFT)
                window.attributes = lp
            }
        }

        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.show()
    }

    private fun bindViews(view: View?, activity: Activity, callbacks: TwoActionCallbacks?) {
        val btnConfirm = view?.findViewById<TextView>(R.id.btn_confirm)
        val btnCancel = view?.findViewById<TextView>(R.id.tv_cancel)

        btnConfirm?.setOnClickListener { v ->
            callbacks?.confirmAction?.invoke()
            dismissDialog()
            StatUtil.onEvent(53008022)
        }
        btnCancel?.setOnClickListener { v ->
            callbacks?.cancelAction?.invoke()
            dismissDialog()
            StatUtil.onEvent(53008023)
        }
    }

    private fun dismissDialog() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
            dialog = null
        }
    }
}
