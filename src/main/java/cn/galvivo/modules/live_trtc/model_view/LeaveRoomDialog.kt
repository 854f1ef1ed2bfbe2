/*
 * Asks the user to confirm leaving a live room, or calls onConfirm at once when no dialog can be
 * shown. showDialog stores the callback, builds a 300 by 157 dp dialog that only its buttons
 * close, and wires the buttons. Confirm calls LiveTrtcActivity.exitLive, then onConfirm, then
 * dismisses. onDestroy dismisses any open dialog before the base cleanup.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View

import cn.galvivo.R
import cn.galvivo.modules.live_trtc.ui.activity.LiveTrtcActivity
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.DensityUtils
import app.base.mvp.BaseViewModel

/**
 * 离开房间弹窗
 */
class LeaveRoomDialog : BaseViewModel() {
    private val tag = LeaveRoomDialog::class.java.simpleName
    private var dialog: Dialog? = null

    private var dialogView: View? = null

    private var confirmButton: View? = null
    private var cancelButton: View? = null

    /**
     * Replaced each time showDialog builds a dialog; read by the confirm click.
     */
    private var onConfirm: (() -> Unit)? = null

    override fun initView() {
        LogUtil.log(tag, "initView")
    }

    override fun onDestroy() {
        dismissDialog()
        super.onDestroy()
        LogUtil.log(tag, "onDestroy")
    }

    private fun initDialogViews() {
        LogUtil.log(tag, "initDialogViews")
        dialogView?.let {
            confirmButton = it.findViewById(2131368822)
            cancelButton = it.findViewById(R.id.tv_cancel)
        }
    }

    private fun setDialogViews() {
        LogUtil.log(tag, "setDialogViews")
        confirmButton?.setOnClickListener {
            // Order on confirm: exitLive first, then the caller's onConfirm, then dismiss.
            clearRoomState()
            onConfirm?.invoke()
            dismissDialog()
        }
        cancelButton?.setOnClickListener {
            dismissDialog()
        }
    }

    /**
     * 清除房间状态数据
     */
    private fun clearRoomState() {
        LiveTrtcActivity.exitLive()
    }

    fun dismissDialog() {
        LogUtil.log(tag, "dismissDialog")
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    fun showDialog(context: Context?, onConfirm: (() -> Unit)?) {
        LogUtil.log(tag, "showDialog")
        // A null or non-Activity context, a destroyed activity or an inactive room skips the
        // dialog and confirms directly.
        if (context is Activity && !isActivityDestroyed(context) && LiveTrtcActivity.isRoomActive()) {
            // With a dialog already open, returns without calling onConfirm and keeps the earlier
            // callback.
            if (isDialogShowing(dialog)) {
                return
            }
            this.onConfirm = onConfirm
            dialog = Dialog(context)
            val layoutInflater = LayoutInflater.from(context)
            dialogView =
                layoutInflater.inflate(R.layout.trtc_dialog_leave_room, null)
            dialog?.setContentView(dialogView!!)
            initDialogViews()
            setDialogViews()
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.setCancelable(false)
            val window = dialog?.window
            val layoutParam = window?.attributes
            // Fixed size: 300 and 157 dp converted to pixels by DensityUtils.dp2px.
            layoutParam?.width =
                DensityUtils.dp2px(300f)
            layoutParam?.height =
                DensityUtils.dp2px(157f)
            window?.attributes = layoutParam
            dialog?.window?.attributes?.dimAmount = 0.0f
            window?.setBackgroundDrawableResource(R.color.trans)
            dialog?.show()
        } else {
            onConfirm?.invoke()
        }
    }


}
