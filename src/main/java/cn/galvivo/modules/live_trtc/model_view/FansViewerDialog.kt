/*
 * Shows a bottom-sheet style dialog for a single fans-viewer entry. showDialog builds a fresh
 * Dialog and inflates its content each time it runs, unless the activity is gone or a dialog is
 * already showing. The confirm button dismisses the dialog and then hands viewerData to the
 * callback. The close button, touching outside and back dismiss it without calling the callback.
 * onDestroy dismisses any dialog still showing, so a ViewModel owner that forwards its lifecycle
 * does not leave the window attached.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import app.base.mvp.BaseViewModel
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveV650FansViewerData
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.util.LogUtil

/**
 * 粉丝对话框
 */
class FansViewerDialog(
    var activity: Activity?,
    var viewerData: LiveV650FansViewerData?,
    private var onViewerSelected: ((data: LiveV650FansViewerData?) -> Unit)?
) : BaseViewModel() {
    private val tag = FansViewerDialog::class.java.simpleName
    private var dialog: Dialog? = null
    private var contentView: View? = null

    override fun onCreate() {
        super.onCreate()
        LogUtil.debug(tag, "onDestroy")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.debug(tag, "onDestroy")
        dismissDialog()
    }

    /**
     * 关闭对话框
     */
    fun dismissDialog() {
        LogUtil.debug(tag, "dismissDialog")
        // The field is cleared only when the dialog is showing, so a dialog that was already
        // dismissed keeps its reference until the next showDialog replaces it.
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    fun showDialog() {
        LogUtil.debug(tag, "showDialog")
        if (isActivityDestroyed(activity)) {
            return
        }
        // A second call while one is visible is ignored rather than stacking dialogs.
        if (isDialogShowing(dialog)) {
            return
        }
        dialog = Dialog(activity!!)
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.layout_fans_viewer_list, null)
        dialog?.setContentView(view)
        contentView = view
        val itemView: View? = view?.findViewById(R.id.tv_confirm)
        val ivClose: View? = contentView?.findViewById(R.id.iv_cancel)
        ivClose?.setOnClickListener {
            dismissDialog()
        }
        itemView?.setOnClickListener {
            // Dismissal runs before the callback, so the callback can open another dialog without
            // this one still on screen.
            dismissDialog()
            onViewerSelected?.invoke(viewerData)
        }
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        val window = dialog?.window
        val lp = window?.attributes
        // The window spans the full screen width with a fixed height of 121dp, pinned to the
        // bottom over a transparent background.
        val width: Int = ScreenUtil.getScreenWidth(activity)
        lp?.width = width
        lp?.height = ScreenUtil.dp2px(activity, 121f)
        window?.attributes = lp
        window?.setBackgroundDrawableResource(R.color.transparent)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.Theme_LiveSharePop)
        dialog?.show()
    }
}
