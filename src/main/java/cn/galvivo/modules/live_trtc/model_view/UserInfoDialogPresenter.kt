/*
 * Opens a user info card for a live-room user when the host's activity is alive and the viewer is
 * logged in, passing the room id and role from LiveUserInfoCache and wiring the host's callbacks
 * into the dialog.
 */
package cn.galvivo.modules.live_trtc.model_view

import app.base.mvp.BaseViewModel
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.dialog.LiveUserInfoDialog
import cn.galvivo.net.ServerHandler
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.ActivityUtils

class UserInfoDialogPresenter(private val host: LiveUserActionCallbacks?) : BaseViewModel() {

    private val tag = UserInfoDialogPresenter::class.java.simpleName
    private var userInfoDialog: LiveUserInfoDialog? = null

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(tag, "onDestroy")
        userInfoDialog?.dismiss()
    }

    fun showUserInfoDialog(userId: String?) {
        LogUtil.d(tag, "showUserInfoDialog,userId=$userId")

        val context = host?.activity
        if (!ActivityUtils.isActivityAlive(context)) return
        // When the viewer is not logged in, the host's onClose callback runs instead and no dialog
        // is created.
        if (!ServerHandler.isLoggedIn()) {
            host?.onClose?.invoke()
            return
        }

        // Each call creates a new dialog and replaces the reference, so onDestroy dismisses only
        // the latest one. Missing cache values fall back to room id 0 and role 2.
        userInfoDialog = LiveUserInfoDialog(context,
                userId,
                LiveUserInfoCache.liveParam?.room_id ?: 0,
                LiveUserInfoCache.roomInfo?.role ?: 2
        )
        userInfoDialog?.run {
            setMainPageCallback(host?.onSelect)
            setFollowCallback(host?.onCount)
            setUserCallback(host?.onUserInfo)
            show()
        }
    }

    /** The viewer's live grade, after a level update; the card shows it when it opens next. */
    var liveGradeLevel: Int = 0
        private set

    fun refreshLiveGradeLevel(level: Int) {
        liveGradeLevel = level
    }
}
