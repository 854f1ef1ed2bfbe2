/*
 * Shows a fixed-size, centred tip dialog with a cancel and a confirm button, one instance at a
 * time. showDialog inflates the layout, then initDialogViews finds the two buttons and
 * bindDialogClicks wires them; this order matters because the listeners need the found views.
 * Confirm runs the stored callback before closing, and both buttons and onDestroy close the dialog
 * through dismissDialog.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import app.base.mvp.BaseViewModel
import cn.galvivo.R
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.DensityUtils

class TipDialogPresenter : BaseViewModel() {

    private val tag = TipDialogPresenter::class.java.simpleName
    private var dialog: Dialog? = null
    private var dialogView: View? = null

    private var context: Context? = null
    private var onConfirm: (() -> Unit)? = null

    private var cancelButton: TextView? = null
    private var confirmButton: TextView? = null

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(tag, "onDestroy")
        dismissDialog()
    }

    // 关闭 dialog
    private fun dismissDialog() {
        LogUtil.d(tag, "dismissDialog")
        // The dialog is dismissed and nulled only when isDialogShowing reports true; otherwise the
        // old instance is kept until showDialog replaces it.
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    private fun initDialogViews() {
        LogUtil.d(tag, "initDialogViews")
        dialogView?.run {
            cancelButton = findViewById(R.id.tv_close)
            confirmButton = findViewById(R.id.tv_save)
        }
    }

    private fun bindDialogClicks() {
        LogUtil.d(tag, "setDialogViews")
        cancelButton?.setOnClickListener {
            dismissDialog()
        }
        confirmButton?.setOnClickListener {
            onConfirm?.invoke()
            dismissDialog()
        }
    }

    fun showDialog(context: Context?, onConfirm: (() -> Unit)?) {
        LogUtil.d(tag, "showDialog,context=$context")
        if (!ActivityUtils.isContextAlive(context)) return
        // A second call while the dialog is showing is ignored, so the earlier context and
        // onConfirm stay in effect.
        if (isDialogShowing(dialog)) return

        this.context = context
        this.onConfirm = onConfirm

        // 283 by 114 dp is converted to pixels and applied to the window attributes below.
        var dialogWidth = DensityUtils.dp2px(283f)
        var dialogHeight = DensityUtils.dp2px(114f)

        dialog = Dialog(context!!)
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_tip, null)

        dialog?.setContentView(view)
        dialogView = view
        initDialogViews()
        bindDialogClicks()

        // Outside touches and the back key cannot cancel the dialog. The key listener returns
        // false, so keys still reach default handling, which setCancelable(false) stops from
        // cancelling. Apart from onDestroy, only the two buttons close it.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.setOnKeyListener { _, _, _ -> false }

        val dialogWindow: Window? = dialog?.window
        val lp = dialogWindow?.attributes
        lp?.width = dialogWidth
        lp?.height = dialogHeight
        dialogWindow?.attributes = lp
        dialogWindow?.attributes?.dimAmount = 0.0f
        dialogWindow?.setGravity(Gravity.CENTER)
        dialogWindow?.setBackgroundDrawableResource(R.drawable.bg_rectangle_corner8_aaaaaa)
        dialog?.show()
    }
}
