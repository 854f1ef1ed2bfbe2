/*
 * Keeps at most one tip dialog at a time in a singleton field and shows it near the bottom of the
 * given activity with two buttons. show() does nothing while the stored dialog is showing;
 * otherwise it builds a new one. Each button runs its callback from DualActionCallbacks and then
 * calls dismissDialog, which dismisses the dialog and clears the field.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.util.ScreenUtil

object LiveTipDialogHelper {
    private val TAG = LiveTipDialogHelper::class.java.simpleName

    private var dialog: Dialog? = null

    /**
     * 显示时：请确认页面关闭前调用 [dismissDialog]
     */
    fun show(activity: Activity, param: DualActionCallbacks) {
        // Only a showing dialog blocks a new one, so a stored dialog that is no longer showing is
        // replaced.
        if (null != dialog && dialog!!.isShowing) {
            return
        }
        dialog = Dialog(activity, R.style.dim_dialog_style)
        val inflater = LayoutInflater.from(activity)
        val contentView = inflater.inflate(R.layout.live_trtc_include_tip_dialog, null)

        dialog?.setContentView(contentView)

        bindButtons(contentView, activity, param)
        val window = dialog?.window
        val params = window?.attributes
        // Width is the screen width less 112 dp, e.g. 248 dp on a 360 dp screen. Height is fixed
        // at 147 dp, and because gravity is BOTTOM, y lifts the dialog 63 dp above the bottom
        // edge.
        params?.width = ScreenUtil.getScreenWidth(activity) - ScreenUtil.dp2px(activity, 112f)
        params?.height = ScreenUtil.dp2px(activity, 147f)
        params?.y = ScreenUtil.dp2px(activity, 63f)
        window?.setGravity(Gravity.BOTTOM)
        window?.attributes = params

        // Outside touches and the back key are disabled, so the two buttons or a call to
        // dismissDialog are the only ways to close it.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.show()
    }


    fun dismissDialog() {
        if (null != dialog && dialog!!.isShowing) {
            dialog?.dismiss()
            dialog = null
        }
    }

    private fun bindButtons(panelView: View?, activity: Activity, data: DualActionCallbacks) {
        val positiveButton = panelView?.findViewById<TextView>(R.id.positive_button)
        val negativeButton = panelView?.findViewById<TextView>(R.id.negative_button)

        positiveButton?.setOnClickListener {
            onPositiveClick(data, it)
        }

        negativeButton?.setOnClickListener {
            onNegativeClick(data, it)
        }
    }

    private fun onPositiveClick(data: DualActionCallbacks, view: View) {
        data.firstAction?.invoke()
        dismissDialog()
    }

    private fun onNegativeClick(data: DualActionCallbacks, view: View) {
        data.secondAction?.invoke()
        dismissDialog()
    }
}
