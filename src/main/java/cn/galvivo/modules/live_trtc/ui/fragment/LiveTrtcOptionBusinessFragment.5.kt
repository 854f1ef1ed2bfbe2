package cn.galvivo.modules.live_trtc.ui.fragment

import android.content.Context
import android.media.AudioManager
import android.view.View
import android.widget.PopupWindow
import androidx.core.view.ViewCompat
import analytics2.StatUtil
import util.GlobalContext as AppContext
import cn.galvivo.modules.live_common.bean.LiveRoomPendantInfo
import cn.galvivo.modules.live_common.widget.view.LiveJalmeTroDialog
import cn.galvivo.modules.live_common.widget.view.LiveJalmeTroView
import cn.galvivo.modules.live_direct_messages.model_view.LiveModelViewPrivateChatHostConversation
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg
import cn.galvivo.modules.live_trtc.bean.LiveBeautyBeautyLevelModel
import cn.galvivo.modules.live_trtc.bean.LiveHostOptionItem
import cn.galvivo.modules.live_trtc.bean.LiveIMGuideUserSendGift
import cn.galvivo.modules.live_trtc.bean.LiveIMUpgradeLevel
import cn.galvivo.modules.live_trtc.bean.LiveParamLinkStatusItem
import cn.galvivo.modules.live_trtc.bean.LiveUserInfo
import cn.galvivo.modules.live_trtc.model_view.EnterEffectView
import cn.galvivo.modules.live_trtc.model_view.GiftAnimationController
import cn.galvivo.modules.live_trtc.model_view.LiveMaiController
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewAudienceList
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogAudienceOption
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogGuideUserSendGift
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogHostOption
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewFans650
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewGuard
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewRedPackageSend
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewTask
import cn.galvivo.modules.live_trtc.model_view.LiveRoomFloatWindow
import cn.galvivo.modules.live_trtc.model_view.LiveRoomPendantView
import cn.galvivo.modules.live_trtc.model_view.NewAudienceBanner
import cn.galvivo.modules.live_trtc.model_view.QuitLiveGuideController
import cn.galvivo.modules.live_trtc.presenter.LiveBeautyManager
import cn.galvivo.modules.live_trtc.presenter.LiveTrtcBussinessPresenter
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.adapter.LiveBarragesAdapterV3
import cn.galvivo.modules.live_trtc.ui.dialog.LiveBeautySettingDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveDiscountLotteryResultDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveTrtcGiftWallDialog
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.net.ServerHandler as BackgroundPresenter
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.ActivityUtils
import analytics2.StatUtil as StatTracker
import java.util.LinkedList

class LiveTrtcOptionBusinessFragment : BaseFragment() {

    val logTag = LiveTrtcOptionBusinessFragment::class.java.simpleName

    var guardView: LiveModelViewGuard? = null
    var giftEntryView: GiftAnimationController? = null
    var contributionView: LiveMaiController? = null
    var giftPanel: NewAudienceBanner? = null

    var audienceMaiView: EnterEffectView? = null
    var linkStatusItems: List<LiveParamLinkStatusItem>? = null

    var backpackModel: LiveModelViewTask? = null

    var redPackageSendView: LiveModelViewRedPackageSend? = null

    var noblePopup: PopupWindow? = null

    var currentUserId: Int = 0
    var roomId: Int = 0

    var presenter: LiveTrtcBussinessPresenter? = null

    var areaShown = false

    var firstRechargeIconUrl: String? = null

    var hostFlag = false

    var pendantView2: LiveRoomPendantView? = null
    var hostOptionDialog: LiveModelViewDialogHostOption? = null
    var audienceOptionDialog: LiveModelViewDialogAudienceOption? = null
    var jalmeTroDialog: LiveJalmeTroDialog? = null

    var jalmeTroView: LiveJalmeTroView? = null
    var lotteryResultDialog: LiveDiscountLotteryResultDialog? = null
    var guideGiftDialog: LiveModelViewDialogGuideUserSendGift? = null

    var giftWallDialog: LiveTrtcGiftWallDialog? = null
    var audienceListView: LiveModelViewAudienceList? = null

    var commonDialog: CommonDialog? = null

    var barrageAdapter: LiveBarragesAdapterV3? = null

    var floatWindow: LiveRoomFloatWindow? = null
    var quitLiveGuideController: QuitLiveGuideController? = null
    var callback: LiveRoomCallbacks? = null
    lateinit var tabTitles: Array<String>
    var isLinkingMic = false
    var fansView: LiveModelViewFans650? = null
    var privateChatConversation: LiveModelViewPrivateChatHostConversation? = null
    fun playGiftSvga(imGiftMsg: IMGiftMsg?) {
        val msg = imGiftMsg ?: return
        // Only type 1 messages with a non-empty svga_url are animated; other gift messages are
        // ignored here.
        if (msg.type == 1
                && ValidationUtils.isStringNotEmpty(msg.svga_url)) {
            giftEntryView?.addAnimation(msg.svga_url, msg.text_info)
        }
    }

    fun onMemberQuit(user: LiveUserInfo) {
        LogUtil.debug(logTag, "memberQuit,user=$user")
        // Skips view updates once the hosting activity is finishing or gone.
        if (!ActivityUtils.isActivityAlive(activity)) return
        audienceListView?.onUserExit(user)
        contributionView?.onUserExit(user)
    }

    fun goToLogin() {
        if (!ActivityUtils.isActivityAlive(activity)) return
        RegisterAndLoginActivity.showActivity(activity, false, false)
        // Opening login also triggers the quit-live guide request.
        stopController()
    }

    fun reloadBusiness() = presenter?.getAndUpdateGiftData()

    fun addGiftMsg(imGiftMsg: IMGiftMsg?) {
        if (imGiftMsg == null) {
            return
        }
        LogUtil.debug(logTag, "addGiftMsg,imGiftMsg=$imGiftMsg")
        if (imGiftMsg.type == 1
                && ValidationUtils.isStringNotEmpty(imGiftMsg.svga_url)) {
            giftEntryView?.addAnimation(imGiftMsg.svga_url, imGiftMsg.text_info)
        }
    }

    fun handleGiftMsg(imGiftMsg: IMGiftMsg?) {

    }

    fun updateRoomInfo(wawaCoin: String?, totalDiamonds: String?,
                       totalDiamondsReceive: String?, remainWawaCoin: String?, income: Long) {
        // Empty or null values leave the cached room fields unchanged; totalDiamonds and income
        // are accepted but not stored. Nothing happens when no room info is cached.
        if (ValidationUtils.isStringNotEmpty(wawaCoin)) {
            LiveUserInfoCache.roomInfo?.total_cm = wawaCoin
        }
        if (ValidationUtils.isStringNotEmpty(totalDiamondsReceive)) {
            LiveUserInfoCache.roomInfo?.total_diamonds_receive = totalDiamondsReceive
        }
        if (ValidationUtils.isStringNotEmpty(remainWawaCoin)) {
            LiveUserInfoCache.roomInfo?.room_diamonds = remainWawaCoin
        }
    }

    fun animateTranslationY(v: View, y: Float) {
        // Fixed 400 ms animation to the absolute translationY, not an offset.
        ViewCompat.animate(v).translationY(y).setDuration(400.toLong()).start()
    }

    fun updatePendants(list: List<LiveRoomPendantInfo>) {
        distributePendants(list)
    }

    fun handleHostOption(item: LiveHostOptionItem) {
        val map = HashMap<String, String>()
        when (item.getKind()) {
            "im" -> {
                privateChatConversation?.openHostChat()
            }
            "on_mic" -> {
                // Logged-out users are sent to login instead of joining the mic; the stat is
                // tracked either way.
                if (BackgroundPresenter.isLoggedIn() == false) {
                    goToLogin()
                } else {
                    contributionView?.onMaiButtonClick()
                }
                StatTracker.track(65004006, currentUserId, roomId, LiveUserInfoCache.liveParam?.roleType)
            }
            "guardian" -> {
                guardView?.trackGuardClick()
            }
            "fans" -> {
                fansView?.handleAnchorStatusClick()
            }
            "clear_screen" -> {
                callback?.onClearScreen?.invoke()
                StatTracker.track(65004008, currentUserId, roomId)
            }
            "camera" -> {
                callback?.onSwitchCamera?.invoke()
                StatTracker.track(65004010, currentUserId, roomId)
            }
            "share" -> {
                share()
                StatUtil.onEvent(52003018)
                StatTracker.track(65004009, currentUserId, roomId)
            }
            "noble" -> showNobleMemberDialog(noblePopup)
            "route" -> {
                UnifyJumpHandler.INS.jump(context, item.route, false)
            }
            "live_task" -> {
                jalmeTroDialog?.show()
            }
        }
    }

    fun stopController() = quitLiveGuideController?.onQuitRequested()


    fun updateLinkStatusItems(params: List<LiveParamLinkStatusItem>?) {
        // The list is kept before forwarding so later readers get the same items the mic view
        // received, including null.
        linkStatusItems = params
        contributionView?.onMaiLinkChange(params)
    }

    fun updateAudienceTasks(msg: IMGiftMsg?) {
        if (msg == null) return
        val isHost = LiveUserInfoCache.liveParam?.isHost ?: false
        // Hosts never see the audience task view; viewers see it only when the message carries a
        // non-empty task list.
        if (isHost || ValidationUtils.isCollectionEmpty(msg.task_list)) {
            jalmeTroView?.visibility = View.GONE
        } else {
            jalmeTroView?.visibility = View.VISIBLE
            jalmeTroView?.setTaskList(msg.task_list)
        }
    }

    fun handleHostFunction(item: LiveHostOptionItem) {
        val map = HashMap<String, String>()
        // Marks the bottom area as shown before dispatching; only the beauty dialog's dismiss
        // resets it to false.
        areaShown = true
        setBottomViewsVisible(true)
        val currentKind = item.getKind()
        when (currentKind) {
            "im" -> privateChatConversation?.showDialog()
            "mirror" -> {
                // Mirroring is refused while LiveBeautyManager.isEnabled is false, which the toast
                // ties to streaming from the rear camera.
                if (LiveBeautyManager.isEnabled == false) {
                    ToastUtils2.showShortToast("后摄像头开播时无法设置镜像!")
                } else {
                    // Modes 0 and 1 count as mirrored: switch to 2 (off), otherwise back to 0 (on)
                    var type = LiveBeautyManager.mirrorType == 0 || LiveBeautyManager.mirrorType == 1
                    LiveBeautyManager.mirrorType = when (type) {
                        true -> 2
                        false -> 0
                    }
                    // The new mirror mode is uploaded before the callback fires, so listeners see
                    // the stored value.
                    LiveBeautyManager.uploadBeautyConfig()
                    callback?.onMirrorChange?.invoke()
                    ToastUtils2.showShortToast(if (type) "镜像已关闭" else "镜像已开启")
                }
            }
            "echo" -> {
                // The headset check applies only when echo is about to be switched on; the early
                // return leaves the flag and callback untouched.
                if (LiveUserInfoCache.liveParam?.isOpenEcho != true) {
                    val audioManager = AppContext.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    if (!audioManager.isWiredHeadsetOn) {
                        ToastUtils2.showShortToast("请先连接有线耳机")
                        return
                    }
                }
                // Toggles echo; a null or false flag becomes true. Turning it on requires a wired
                // headset (checked above), turning it off does not.
                LiveUserInfoCache.liveParam?.isOpenEcho = LiveUserInfoCache.liveParam?.isOpenEcho != true
                callback?.onEchoChange?.invoke(LiveUserInfoCache.liveParam?.isOpenEcho ?: false)
            }
            "share" -> {
                share()
                map.put("LIVE_PAGE_HOST_GONGNENG_CLICK_KEY", currentKind)
                StatUtil.onEvent(52003009, map)
            }
            "route" -> {
                UnifyJumpHandler.INS.jump(context, item.route, false)
            }
            "live_beauty" -> {
                var dialog = context?.let {
                    LiveBeautySettingDialog(it)
                }

                if (dialog != null) {
                    dialog.setListener(object : LiveBeautySettingDialog.BeautyChangeListener {
                        override fun onBeautyChanged(beautyLevel: LiveBeautyBeautyLevelModel?) {
                            if (beautyLevel != null) {
                                callback?.onBeautyChange?.invoke(beautyLevel.white, beautyLevel.blur, beautyLevel.eye, beautyLevel.face)
                            }
                        }

                        override fun onFilterChanged(filterName: String, filterValue: Int) {
                            callback?.onFilterChange?.invoke(filterName, filterValue)
                        }
                    })
                }
                if (dialog != null) {
                    dialog.setOnDismissListener {
                        areaShown = false
                        setBottomViewsVisible(areaShown)
                    }
                }
                if (dialog != null) {
                    dialog.show()
                }
                // Bottom views are hidden after the dialog is shown and restored only by its
                // dismiss listener; if no context exists the views stay hidden with areaShown
                // still true.
                setBottomViewsVisible(false)
                map.put("LIVE_PAGE_HOST_GONGNENG_CLICK_KEY", currentKind)
                StatUtil.onEvent(52003009, map)

            }
            "backpack" -> {
                // The previous backpack model is destroyed before a new one replaces it, so only
                // one stays registered and open at a time.
                backpackModel?.onDestroy()
                // The room id is passed as a string; a null liveParam yields the text "null"
                // rather than an empty value.
                backpackModel = LiveModelViewTask(LiveUserInfoCache.liveParam?.host_id, "${LiveUserInfoCache.liveParam?.room_id}")
                backpackModel?.let { registerModelView(it) }
                activity?.let { backpackModel?.showDialog(it) }
            }
            "redpack" -> {
                redPackageSendView?.showDialog()
                map.put("LIVE_PAGE_HOST_GONGNENG_CLICK_KEY", currentKind)
                StatUtil.onEvent(52003009, map)
            }
            "camera" -> {
                callback?.onSwitchCamera?.invoke()
                map.put("LIVE_PAGE_HOST_GONGNENG_CLICK_KEY", currentKind)
                StatUtil.onEvent(52003009, map)
            }
        }
    }

    // Picks a time-based index whose range widens with the wealth level
    fun getWealthDrawableName(wealthLevel: Int?): String {
        LogUtil.debug(logTag, "getDrawableNameByLevel,wealthLevel=$wealthLevel")
        val level = wealthLevel ?: 28
        var index = 0
        // A null level falls back to 28, the lowest band, so the index comes from millis % 5
        // (0..4). Band limits are exclusive: 29 → %7, 39 → %9, 49 → %11, 59 → %13, 69 and up →
        // %15.
        val temp = when {
            level < 29 -> (System.currentTimeMillis() % 5).toInt()
            level < 39 -> (System.currentTimeMillis() % 7).toInt()
            level < 49 -> (System.currentTimeMillis() % 9).toInt()
            level < 59 -> (System.currentTimeMillis() % 11).toInt()
            level < 69 -> (System.currentTimeMillis() % 13).toInt()
            else -> {
                // Unreachable: the else branch is only entered when level is at least 69.
                if (level <= 68) {
                    0
                } else {
                    (System.currentTimeMillis() % 15).toInt()
                }
            }
        }
        index = temp
        // Clamps to the last title when the time-based index exceeds the array, e.g. index 12 with
        // 10 titles returns tabTitles[9]. An empty tabTitles would give index -1 and throw;
        // tabTitles must be assigned before this call or the lateinit access throws.
        if (index >= tabTitles.size) {
            index = tabTitles.size - 1
        }
        return tabTitles[index]
    }

    var upgradeLevelList: LinkedList<LiveIMUpgradeLevel>? = null

    fun updateMacStatus() {
        // Role 2 maps to mac status 2, role 3 to 1, role 4 to 0; any other role keeps the current
        // status.
        when (LiveUserInfoCache?.liveParam?.roleType) {
            2 -> {
                LiveUserInfoCache.liveParam?.macStatus = 2
            }
            3 -> LiveUserInfoCache.liveParam?.macStatus = 1
            4 -> LiveUserInfoCache.liveParam?.macStatus = 0
            else -> {
            }
        }

    }

    fun showGuideUserSendGift(bean: LiveIMGuideUserSendGift) = guideGiftDialog?.showDialog(activity, bean)

}
