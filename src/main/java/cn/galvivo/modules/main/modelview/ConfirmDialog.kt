/*
 * Shows a centered, cancelable confirmation dialog over the given activity and passes a tap on its
 * confirm view to one stored ConfirmListener. showDialog inflates the layout and stores it in
 * dialogView, then initDialogViews looks up the confirm view and setDialogViews attaches its click
 * handler, so those two must run in that order after dialogView is set. The dialog is kept in a
 * field so that dismissDialog and onDestroy can close it. A confirm tap calls the listener and
 * then dismisses the dialog.
 */
package cn.galvivo.modules.main.modelview

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import app.base.mvp.BaseViewModel
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.util.LogUtil

class ConfirmDialog(var activity: Activity?) : BaseViewModel() {
    private val tag = ConfirmDialog::class.java.simpleName

    /**
     * Holds the dialog that showDialog built; a new one is created only while isDialogShowing
     * reports this one as not showing.
     */
    private var dialog: Dialog? = null
    private var dialogView: View? = null
    private var confirmButton: View? = null

    /**
     * Replaced on each showDialog call that gets past both checks; otherwise the earlier listener
     * stays.
     */
    private var listener: ConfirmListener? = null

    interface ConfirmListener {
        fun onConfirm()
    }

    override fun initView() {
        LogUtil.log(tag, "initView")
    }

    override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)
        LogUtil.log(tag, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log(tag, "onDestroy")

        // A dialog still on screen is closed when this view model is destroyed.
        dismissDialog()
    }

    fun dismissDialog() {
        LogUtil.log(tag, "dismissDialog")

        // Only a dialog reported as showing is dismissed and released; otherwise the field is left
        // untouched.
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    private fun initDialogViews() {
        LogUtil.log(tag, "initDialogViews")

        dialogView?.apply {
            // If the layout has no view with this id, confirmButton stays null and setDialogViews
            // attaches nothing.
            confirmButton = findViewById(R.id.confirm)
        }
    }

    private fun setDialogViews() {
        LogUtil.log(tag, "setDialogViews")

        confirmButton?.setOnClickListener {
            // The listener runs before the dismiss, so the dialog is still open while it runs.
            listener?.onConfirm()

            dismissDialog()
        }
    }

    fun showDialog(listener: ConfirmListener) {
        LogUtil.log(tag, "showDialog")

        if (!isActivityDestroyed(activity)) {
            // A second call while a dialog is showing is ignored, and its listener is not stored.
            if (!isDialogShowing(dialog)) {
                this.listener = listener

                // The let block builds, sizes and shows the dialog and then returns it, so the
                // field is assigned only after show() has run.
                dialog = Dialog(activity!!).let {
                    val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null)
                    it.setContentView(dialogView)
                    this.dialogView = dialogView
                    initDialogViews()
                    setDialogViews()
                    val window = it.window
                    val layoutParams = window?.attributes
                    // The width is the screen width less 76 dp. For example, on a 1080 px screen
                    // where dp2px turns 76 dp into 228 px, the width is 852 px. The height is a
                    // fixed 207 dp.
                    layoutParams?.width = ScreenUtil.getScreenWidth(activity) - ScreenUtil.dp2px(activity, 76f)
                    layoutParams?.height = ScreenUtil.dp2px(activity, 207f)
                    window?.setGravity(Gravity.CENTER)
                    // The changed attributes are assigned back so that the new size and gravity
                    // take effect on the window.
                    window?.attributes = layoutParams
                    window?.setBackgroundDrawableResource(R.color.transparent)
                    // Tapping outside the dialog or pressing back cancels it without calling the
                    // listener.
                    it.setCanceledOnTouchOutside(true)
                    it.apply {
                        setCancelable(true)
                        show()
                    }

                    return@let it
                }
            }
        }


    }

}
