/*
 * Opens a fans-group user info dialog for a given user and routes the dialog's actions to
 * callbacks held in param. The self flag compares the current user id with param.chatId and
 * chooses mode 1 or 2. Follow results go to resultCallback, the more action goes to userCallback,
 * and the open-profile action goes to errorCallback. onDestroy dismisses the dialog that was last
 * shown.
 */
package cn.galvivo.modules.im.model_view

import app.base.mvp.BaseViewModel

import cn.galvivo.bean.ColorUserInfo
import cn.galvivo.modules.live_trtc.ui.dialog.LiveFansGroupUserInfoDialog
import cn.galvivo.net.ServerHandler
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.ActivityUtils

class LiveModelViewFansGroupUserInfoDialog constructor(val param: ChatActionParams?) : BaseViewModel() {
    val logTag: String = LiveModelViewFansGroupUserInfoDialog::class.java.simpleName
    private var userInfoDialog: LiveFansGroupUserInfoDialog? = null

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log(logTag, "onDestroy")
        userInfoDialog?.dismiss()
    }

    fun showUserInfoDialog(userId: String?) {
        LogUtil.log(logTag, "showUserInfoDialog,userId=$userId")
        // Nothing is shown unless the activity in param is alive.
        if (!ActivityUtils.isActivityAlive(param?.activity)) return
        val selfUserId = "${ServerHandler.getCurrentUserId()}"
        val self = (selfUserId == param?.chatId)
        // Each call replaces the stored reference, so onDestroy dismisses only the most recent
        // dialog.
        userInfoDialog = LiveFansGroupUserInfoDialog(
                param?.activity, userId, self, if (self) 1 else 2,
                param?.chatId ?: "", ""
        )
        userInfoDialog?.setFollowCallback { targetUserId, targetUserName, targetUserIcon ->
            param?.resultCallback?.invoke(targetUserId, targetUserName, targetUserIcon)
        }
        userInfoDialog?.setListener(object : LiveFansGroupUserInfoDialog.UserActionListener {
            override fun onMoreAction(userId: String?, user: ColorUserInfo?) {
                LogUtil.log(logTag, "showUserInfoDialog,onReportClick,userId=$userId,user=$user")
                param?.userCallback?.invoke(userId, user)
            }

            override fun onOpenProfile(userId: String?) {
                LogUtil.log(logTag, "showUserInfoDialog,onToUserDetail,userId=$userId")
                param?.errorCallback?.invoke(userId)
            }
        })
        userInfoDialog?.show()
    }
}
