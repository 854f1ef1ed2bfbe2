/*
 * Shows a follow-host dialog that only its buttons can close, and runs the caller's onConfirm when
 * confirm or follow is tapped. showDialog inflates the layout, initDialogViews finds the three
 * buttons, and setDialogViews wires their clicks. The follow button first calls followHost, which
 * reads the host id, room id and follow state from LiveUserInfoCache and passes them to a
 * FollowManager created on first use. onDestroy disposes that FollowManager and dismisses the
 * dialog.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View

import cn.galvivo.R
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.net.ServerHandler
import cn.galvivo.util.LogUtil
import app.community.FollowManager
import app.base.mvp.BaseViewModel

/**
 * 关注主播弹窗
 */
class FollowHostDialog(
    var activity: Activity?,
    private var onConfirm: (() -> Unit)?
) : BaseViewModel() {
    /**
     * Set by showDialog and checked there, so a showing dialog blocks a second one.
     */
    private var dialog: Dialog? = null

    val tag = FollowHostDialog::class.java.simpleName

    private var dialogView: View? = null

    private var followButton: View? = null
    private var confirmButton: View? = null
    private var cancelButton: View? = null

    /**
     * Created on the first follow tap while logged in, then reused until onDestroy disposes it.
     */
    private var followHelper: FollowManager? = null

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log(tag, "onDestroy")
        followHelper?.dispose()
        dismissDialog()
    }

    private fun initDialogViews() {
        LogUtil.log(tag, "initDialogViews")
        // Does nothing before showDialog has inflated the view; a missing id leaves that button
        // null and its click unwired.
        dialogView?.let {
            confirmButton = it.findViewById(2131369011)
            cancelButton = it.findViewById(R.id.tv_cancel)
            followButton = it.findViewById(R.id.tv_secure)
        }
    }

    private fun setDialogViews() {
        LogUtil.log(tag, "setDialogViews")
        confirmButton?.setOnClickListener {
            onConfirm?.invoke()
            dismissDialog()
        }
        cancelButton?.setOnClickListener {
            dismissDialog()
        }
        // The follow result comes back through a callback, but onConfirm and dismiss run at once
        // without waiting for it.
        followButton?.setOnClickListener {
            // 关注
            followHost()

            onConfirm?.invoke()
            dismissDialog()
        }
    }

    private fun dismissDialog() {
        LogUtil.log(tag, "dismissDialog")
        // dialog is reset to null only when isDialogShowing reports it showing.
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    /**
     * 关注/取消关注
     * */
    private fun followHost() {
        LogUtil.log(tag, "followHostOption")
        // When not logged in, nothing is sent, but the click handler still calls onConfirm and
        // closes the dialog.
        if (ServerHandler.isLoggedIn()) {
            if (followHelper == null) {
                followHelper = FollowManager()
            }
            val liveUserInfoCache = LiveUserInfoCache.instance
            val followerId = liveUserInfoCache.liveParam?.host_id
            // Missing room info counts as follow state 0 and a missing room id as 0, while host_id
            // is passed as it is, possibly null.
            val followState = liveUserInfoCache.roomInfo?.follow_state ?: 0
            val liveRid = liveUserInfoCache.liveParam?.room_id ?: 0
            followHelper?.toggleFollow(
                "live",
                followerId,
                followState,
                liveRid,
                object : FollowManager.FollowCallback {
                    // Both outcomes are only logged; the cached follow_state is not updated here.
                    override fun onSuccess(followState: Int?) {
                        LogUtil.log(tag, "onFollowSuccess,followState=${followState}")
                    }

                    override fun onFailure() {
                        LogUtil.log(tag, "onFollowFail")
                    }
                }
            )
        }
    }

    fun showDialog() {
        LogUtil.log(tag, "showDialog")
        // Returns early for a destroyed activity or an already showing dialog, so repeated calls
        // do not stack dialogs.
        if (isActivityDestroyed(activity)) {
            return
        }
        if (isDialogShowing(dialog)) {
            return
        }
        dialog = Dialog(activity!!)
        val layoutInflater = LayoutInflater.from(activity!!)
        dialogView =
            layoutInflater.inflate(R.layout.trtc_dialog_follow_host, null)
        dialog?.setContentView(dialogView!!)
        initDialogViews()
        setDialogViews()
        dialog?.window?.setBackgroundDrawableResource(R.color.trans)
        // Outside taps and back presses do not dismiss it, so only the three buttons close it.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.show()
    }
}
