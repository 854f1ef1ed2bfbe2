/*
 * Shows one bottom-anchored dialog with confirm, secondary and cancel buttons, and dismisses it
 * when the owner is destroyed. showDialog builds a new Dialog from a layout and keeps it in a
 * field. Each button handler first calls dismissDialog, which dismisses the dialog and clears that
 * field, so a later showDialog can build again. Confirm and secondary then run the caller's
 * callback, and every click is reported to the Sensors Data tracker.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.util.LogUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import app.base.mvp.BaseViewModel

class BottomDialogController(val activity: Activity?) : BaseViewModel() {
    private val tag = BottomDialogController::class.java.simpleName

    /**
     * Set in showDialog, and cleared to null by dismissDialog only when the dialog was showing.
     */
    private var dialog: Dialog? = null
    private var contentView: View? = null

    override fun onCreate() {
        super.onCreate()
        LogUtil.log(tag, "onDestroy")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log(tag, "onDestroy")
        dismissDialog()
    }

    fun dismissDialog() {
        LogUtil.log(tag, "dismissDialog")

        // A dialog that exists but is not showing stays in the field; the next showDialog replaces
        // it.
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    fun showDialog(onConfirm: (() -> Unit)?, onSecondary: (() -> Unit)?) {
        LogUtil.log(tag, "showDialog")

        //判断页面是否被销毁
        if (isActivityDestroyed(activity)) return

        // A second call while a dialog is visible does nothing, so its callbacks are dropped and
        // two dialogs never stack.
        if (isDialogShowing(dialog)) {
            return
        }

        dialog = Dialog(activity!!)

        val view = LayoutInflater.from(activity).inflate(R.layout.bottom_dialog_layout, null)

        dialog?.setContentView(view)
        contentView = view

        val confirm = view?.findViewById<View>(R.id.confirm)
        val secondary = contentView?.findViewById<View>(R.id.mBtn)
        contentView?.findViewById<View>(R.id.cancel)?.setOnClickListener { onDismissClick(it) }
        confirm?.setOnClickListener { onConfirmClick(onConfirm, it) }
        secondary?.setOnClickListener { onSecondaryClick(onSecondary, it) }

        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)

        val window = dialog?.window
        val lp = window?.attributes
        // Setting the width to the screen width makes the sheet span the full bottom edge.
        lp?.width = ScreenUtil.getScreenWidth(activity)
        window?.attributes = lp

        val params = window?.attributes
        params?.dimAmount = 0.0f

        window?.setBackgroundDrawableResource(R.drawable.common_dark_alpha_50_round_5)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.mystyle)

        dialog?.show()
    }

    @SensorsDataInstrumented
    private fun onDismissClick(it: View) {
        dismissDialog()

        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    @SensorsDataInstrumented
    private fun onConfirmClick(onConfirm: (() -> Unit)?, it: View) {
        // The dialog is dismissed before the callback runs, so a callback that calls showDialog
        // finds nothing visible and can open a new dialog.
        dismissDialog()
        onConfirm?.invoke()

        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    @SensorsDataInstrumented
    private fun onSecondaryClick(onSecondary: (() -> Unit)?, it: View) {
        dismissDialog()
        onSecondary?.invoke()

        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }
}
