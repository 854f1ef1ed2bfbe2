package cn.galvivo.modules.live_trtc.ui.fragment

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import analytics2.StatUtil
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.LiveIMUpgradeLevel
import cn.galvivo.modules.live_trtc.bean.LiveLevelUpdateBean
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewAudienceList
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogAudienceOption
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogGuideUserSendGift
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogHostOption
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewFans650
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewReceiveRedPackageMsgV610
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewRedPackageSend
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewVoiceMsg
import cn.galvivo.modules.live_trtc.model_view.LiveRoomFloatWindow
import cn.galvivo.modules.live_trtc.model_view.LiveRoomPendantActivityView
import cn.galvivo.modules.live_trtc.model_view.LiveMaiController
import cn.galvivo.modules.live_trtc.model_view.PkGameDialog
import cn.galvivo.modules.live_trtc.model_view.QuitLiveGuideController
import cn.galvivo.modules.live_trtc.model_view.EnterEffectView
import cn.galvivo.modules.live_trtc.model_view.LiveRankPanel
import cn.galvivo.modules.live_trtc.presenter.LiveTrtcBussinessPresenter
import cn.galvivo.modules.live_trtc.presenter.SystemMsgQueuePresenter
import cn.galvivo.modules.live_trtc.presenter.AudienceMaiAuthPresenter
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.adapter.LiveBarrageAdapterItemV3
import cn.galvivo.modules.live_trtc.ui.adapter.LiveBarragesAdapterV3
import cn.galvivo.modules.live_trtc.ui.dialog.InputDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveFirstRechargeDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveLevelUpdateDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveMagicHatDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveSmashEggDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveTrtcGiftWallDialog
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.stat.KeyValueEvent
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.ActivityUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import java.util.LinkedList

class LiveTrtcOptionBusinessFragment : BaseFragment() {

    private val tag = LiveTrtcOptionBusinessFragment::class.java.simpleName

    // 用户房间信息
    var currentUserId: Int = 0
    var hostId: Int = 0
    var roomId: Int = 0
    // 是否已连麦
    private var isLinkingMic = false
    // 直播间贡献值
    private var contributionView: LiveMaiController? = null
    // 头像
    private var avatarImage: RoundRectImageView? = null
    // 观众数
    private var countText: TextView? = null
    // 聊天消息列表
    private var barrageListView: ListView? = null
    // 聊天消息adapter
    private var barrageAdapter: LiveBarragesAdapterV3? = null

    // 砸蛋小人
    private var eggLayout: FrameLayout? = null
    // 开礼物排行大屏弹框
    private var giftWallDialog: LiveTrtcGiftWallDialog? = null

    private var magicHatDialog: LiveMagicHatDialog? = null

    private var smashEggDialog: LiveSmashEggDialog? = null

    // 帽子小人
    private var hatImageView: ImageView? = null
    // 粉丝效果
    private var fansView: LiveModelViewFans650? = null

    private var guideGiftDialog: LiveModelViewDialogGuideUserSendGift? = null

    var presenter: LiveTrtcBussinessPresenter? = null // 业务层
    private var barragePresenter: AudienceMaiAuthPresenter? = null
    private var quitGuideController: QuitLiveGuideController? = null

    /*气泡小人*/
    private var bubbleText: TextView? = null

    /* 浮窗PK*/
    private var dialogModelView: PkGameDialog? = null
    private var rankView: LiveRankPanel? = null
    private var floatWindow: LiveRoomFloatWindow? = null

    /*底部模块*/
    private var bottomBarView: SystemMsgQueuePresenter? = null
    private var memberCountView: TextView? = null
    private var audienceListView: LiveModelViewAudienceList? = null
    private val createdTimeMillis: Long = 0

    /*悬浮小人*/
    private var pendantView: LiveRoomPendantActivityView? = null

    /*底部浮层广告*/
    private var closeImage: ImageView? = null
    private var bottomBannerArrow: ImageView? = null

    // 红包需要的model
    private var redPackageSendView: LiveModelViewRedPackageSend? = null
    private var receiveRedPacketView: LiveModelViewReceiveRedPackageMsgV610? = null

    private var noblePopup: PopupWindow? = null
    //主播操作弹窗
    private var hostOptionDialog: LiveModelViewDialogHostOption? = null
    //观众操作弹窗
    private var audienceOptionDialog: LiveModelViewDialogAudienceOption? = null

    //等级升级弹窗
    private var levelUpdateDialog: LiveLevelUpdateDialog? = null
    private var upgradeLevelList: LinkedList<LiveIMUpgradeLevel>  = LinkedList<LiveIMUpgradeLevel>()
    private var audienceMaiView: EnterEffectView? = null
    private var voiceMsgView: LiveModelViewVoiceMsg? = null
    //是否初始化
    private var initialized = false

    private var firstRechargeDialog: LiveFirstRechargeDialog? = null

    val tabTitles = arrayOf<String>()
    var lastActionTime = 0L
    var commonDialog: CommonDialog? = null
    fun showInputDialog() {
        val fragment = InputDialog()
        fragment.setKeyboardListener { _, height -> onKeyboardHeightChanged(this, height) }
        // The roomId parameter of this lambda shadows the roomId property, so the value passed on
        // is the one the dialog supplies.
        fragment.setSendListener { prefix, roomId, id, isSentSuccess ->  sendBarrage(prefix, roomId, id, isSentSuccess) }

        fragment.show(obtainFragmentManager(), "InputDialog")
    }

    // 距上次放行超过10秒才再次放行
    fun isCheckIntervalPassed():Boolean {
        LogUtil.log(tag, "checkInterval")
        if (0L == lastActionTime) {
            lastActionTime = System.currentTimeMillis()
            return true
        }
        val now = System.currentTimeMillis()
        // The first call after lastActionTime is zero always passes and starts the window. After
        // that a call passes only when at least 10000 ms have gone by since the last passing call,
        // e.g. last pass at 50000 lets 60000 through but not 59999. Rejected calls never move the
        // window.
        if (now >= lastActionTime + 10000) {
            lastActionTime = now
            return true
        }
        return false
    }

    fun updateBarrageList(bean: LiveBarrageAdapterItemV3?) {
        if (!ActivityUtils.isActivityAlive(activity)) return
        if (bean != null) {
            // A null isAudioMsg counts as not audio. Audio items are marked unplayed before they
            // are added, so each new voice message starts out unplayed.
            if (bean.getBean()?.isAudioMsg ?: false) {
                bean.setVoiceMsgPlayed(false)
            }

            if (barrageAdapter != null) {
                // The item is added only inside this callback, after the tag images load, so it
                // shows up later. The activity is checked again here because it may have been
                // destroyed while the images loaded. If the adapter is null, the item is dropped.
                barrageAdapter!!.loadTagImages(activity, bean) { item -> if (ActivityUtils.isActivityAlive(activity)) {
                    getBarrageAdapter()?.addItem(item)
                    // 集合超过200条时移除数据
                    if (getBarrageAdapter()?.getDataList()?.size ?: 0 > 200) {
                        getBarrageAdapter()?.removeItem(0)
                    }

                    val size: Int = getBarrageAdapter()?.getDataList()?.size ?: 0
                    // After adding, the list scrolls to the newest item. With one item or none
                    // there is nothing to scroll to.
                    if (size > 1) {
                        barrageListView?.let { it.setSelection(size - 1) }
                    }
                }}
            }
        } else {
            // With a null bean nothing is added. Only the trimming and the scroll to the newest
            // item run here.
            if (ActivityUtils.isActivityAlive(activity)) {
                // 集合超过200条时移除数据
                if (barrageAdapter?.getDataList()?.size ?: 0 > 200) {
                    barrageAdapter?.removeItem(0)
                }
                val size = barrageAdapter?.getDataList()?.size ?: 0
                if (size > 1) {
                    barrageListView?.let { it.setSelection(size - 1) }
                }
            }
        }
    }

    fun initSmashEggDialog() {
        // The dialog is built only once, and only while a context is attached. hostId and
        // currentUserId are read at that point, so later changes to them do not reach an existing
        // dialog. The click listener is set again on every call.
        if (smashEggDialog == null) {
            context?.let {
                smashEggDialog = LiveSmashEggDialog(
                    it,
                    hostId,
                    currentUserId
                ) { goToLogin() }
            }
        }
        eggLayout?.setOnClickListener { onSmashEggClick(this, it) }
    }

    /*--------------------------------等级升级-------------------------------*/
    fun showLiveLevelUpdateDialog(liveUpdate: LiveLevelUpdateBean?) {
        LogUtil.log(tag, "showLiveLevelUpdateDialog,liveUpdate=$liveUpdate")
        if(isActivityGone()){
            return
        }
        // The dialog is reused across updates and only its bean is swapped. Without a context it
        // stays null and nothing is shown.
        if (levelUpdateDialog == null) {
            context?.let {
                this@LiveTrtcOptionBusinessFragment.levelUpdateDialog = LiveLevelUpdateDialog(it)
            }
        }
        levelUpdateDialog?.setLevelBean(liveUpdate)
        levelUpdateDialog?.show()
    }

    // 升级消息进入队列
    fun enqueueUpgradeLevel(data: LiveIMUpgradeLevel) {
        upgradeLevelList.addLast(data)
        if (!isLinkingMic) {
            // Each call shows at most one queued upgrade, the oldest. While a mic link is active,
            // entries only pile up here and nothing in this method drains them. A later call with
            // no link shows one old entry, not the new one.
            showLevelUp(upgradeLevelList.removeFirst())
        }
    }


    @SensorsDataInstrumented
    fun onMagicHatClick(view: View) {
        // Logged-out users are sent to login. The click is still reported before returning,
        // because every exit of an instrumented click handler has to report it.
        if (!ServerHandler.isLoggedIn()) {
            goToLogin()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        val liveParam = LiveUserInfoCache.getLiveParam()
        StatUtil.trackKeyValueEvent("live_detail_button_click", KeyValueEvent("anchor_id", liveParam?.host_id), KeyValueEvent("button_type", "hat"))
        // The dialog is created lazily with the roomId of that moment. It is not shown again while
        // it is already visible.
        magicHatDialog ?: run {
            context?.let { magicHatDialog = LiveMagicHatDialog(it, roomId) }
        }
        magicHatDialog?.also {
            if (!it.isShowing) {
                it.show()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    fun onGiftButtonClick(view: View) {
        if (!ServerHandler.isLoggedIn()) {
            goToLogin()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        bubbleText?.visibility = View.GONE
        showGiftWallDialog()
        // Opening the gift wall hides the bubble and hat hints.
        if ((hatImageView?.visibility == View.VISIBLE)) {
            hatImageView?.visibility = View.GONE
        }
        val liveParam = LiveUserInfoCache.getLiveParam()
        StatUtil.trackKeyValueEvent("live_detail_button_click", KeyValueEvent("anchor_id", liveParam?.host_id), KeyValueEvent("button_type", "gift"))
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    fun onAudienceOptionClick(view: View) {
        if (!ActivityUtils.isActivityAlive(activity)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        // The dialog is rebuilt when it is missing or not initialized. Each rebuild is registered
        // again through addSubModel.
        if (audienceOptionDialog?.isInitialized() != true) {
            audienceOptionDialog = LiveModelViewDialogAudienceOption(
                activity,
                roomId,
                AudienceOptionClickListener(this)
            ).also {
                it.initialize()
                addSubModel(it)
            }
        }
        audienceOptionDialog?.show()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    fun onPopupCancelClick(view: View) {
        // The cancel and confirm buttons both take the same action.
        showNobleMemberDialog(noblePopup)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    fun onPopupConfirmClick(view: View) {
        showNobleMemberDialog(noblePopup)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
