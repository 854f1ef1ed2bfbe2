package cn.galvivo.modules.live_trtc.ui.fragment

import android.animation.AnimatorSet
import android.app.Activity
import android.os.CountDownTimer
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import analytics2.StatUtil
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_common.widget.view.LiveJalmeTroDialog
import cn.galvivo.modules.live_common.widget.view.LiveJalmeTroView
import cn.galvivo.modules.live_common.widget.view.LiveRedPacketAreaView
import cn.galvivo.modules.live_direct_messages.model_view.LiveModelViewPrivateChatHostConversation
import cn.galvivo.modules.live_trtc.bean.LiveIMUpgradeLevel
import cn.galvivo.modules.live_trtc.bean.LiveParamBean
import cn.galvivo.modules.live_trtc.bean.LiveParamLinkStatusItem
import cn.galvivo.modules.live_trtc.model_view.ColorBarrageManager
import cn.galvivo.modules.live_trtc.model_view.EnterEffectView
import cn.galvivo.modules.live_trtc.model_view.GiftAnimationController
import cn.galvivo.modules.live_trtc.model_view.HostSayHelloDialog
import cn.galvivo.modules.live_trtc.model_view.LiveGiftQueueController
import cn.galvivo.modules.live_trtc.model_view.LiveMaiController
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewAudienceList
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogAudienceOption
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogGuideUserSendGift
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogHostOption
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewFans650
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewGuard
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewPkV2
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewReceiveRedPackageMsgV610
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewRedPackageSend
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewTask
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewVoiceMsg
import cn.galvivo.modules.live_trtc.model_view.LiveRankPanel
import cn.galvivo.modules.live_trtc.model_view.LiveRoomFloatWindow
import cn.galvivo.modules.live_trtc.model_view.LiveRoomPendantActivityView
import cn.galvivo.modules.live_trtc.model_view.LiveRoomPendantView
import cn.galvivo.modules.live_trtc.model_view.LiveWealthLevelUpdateView
import cn.galvivo.modules.live_trtc.model_view.NewAudienceBanner
import cn.galvivo.modules.live_trtc.model_view.PkGameDialog
import cn.galvivo.modules.live_trtc.model_view.QuitLiveGuideController
import cn.galvivo.modules.live_trtc.model_view.UserInfoDialogPresenter
import cn.galvivo.modules.live_trtc.presenter.AudienceMaiAuthPresenter
import cn.galvivo.modules.live_trtc.presenter.EnterLiveEffectPresenter
import cn.galvivo.modules.live_trtc.presenter.LiveTrtcBussinessPresenter
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.presenter.SystemMsgQueuePresenter
import cn.galvivo.modules.live_trtc.ui.adapter.LiveBarragesAdapterV3
import cn.galvivo.modules.live_trtc.ui.dialog.FourActionCallbacks
import cn.galvivo.modules.live_trtc.ui.dialog.LiveCanteenMainDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveDiscountLotteryDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveDiscountLotteryResultDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveFirstRechargeDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveLevelUpdateDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveMagicHatDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveNobleMemberDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveSmashEggDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveTrtcGiftWallDialog
import cn.galvivo.modules.live_trtc.ui.views.CommunicateMsgView
import cn.galvivo.modules.live_trtc.ui.views.HeartLayout
import cn.galvivo.modules.live_trtc.ui.views.LiveWeekStarView
import cn.galvivo.modules.main.ui.activity.HalfH5Activity
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.stat.KeyValueEvent
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ClickUtil
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.AppContextProvider

import com.opensource.svgaplayer.SVGAImageView
import java.util.LinkedList

class LiveTrtcOptionBusinessFragment : BaseFragment() {

    var avatarImage: RoundRectImageView? = null
    var countText: TextView? = null
    var hostOptionDialog: LiveModelViewDialogHostOption? = null

    private var barrageAdapter: LiveBarragesAdapterV3? = null

    var callbacks: LiveRoomCallbacks? = null
    private var redPackageSendView: LiveModelViewRedPackageSend? = null
    private var receiveRedPacketView: LiveModelViewReceiveRedPackageMsgV610? = null

    private var guardView: LiveModelViewGuard? = null
    private var rankView: LiveRankPanel? = null
    private var chatView: ColorBarrageManager? = null
    private var giftMsgModelView: LiveGiftQueueController? = null
    private var contributionView: LiveMaiController? = null

    var liveModelView4: QuitLiveGuideController? = null

    private var pkModelView: LiveModelViewPkV2? = null
    var isLinkingMic: Boolean = false
    private var linkStatusItems: List<LiveParamLinkStatusItem>? = null

    private var voiceMsgView: LiveModelViewVoiceMsg? = null

    var bottomLayout: ConstraintLayout? = null
    private var countDownTimer: CountDownTimer? = null

    var bottomPanelB: RelativeLayout? = null

    private var audienceListView: LiveModelViewAudienceList? = null

    private var fansView: LiveModelViewFans650? = null
    var chatModelView: UserInfoDialogPresenter? = null
    private var giftEntryView: GiftAnimationController? = null


    var bottomAvatar: RoundRectImageView? = null
    var bottomNameText: TextView? = null


    var isHost: Boolean = true

    private var areaShown: Boolean = false
    private var initialized: Boolean = false
    private var audienceOptionDialog: LiveModelViewDialogAudienceOption? = null
    private var bottomRightPanel: RelativeLayout? = null
    private var bottomLeftPanel: RelativeLayout? = null
    private var memberCountView: TextView? = null
    var panelIconV: ImageView? = null
    private var presenter: LiveTrtcBussinessPresenter? = null

    private var currentUserId: Int = 0

    private var commonDialog: CommonDialog? = null
    var dialogController: HostSayHelloDialog? = null
    private var jalmeTroDialog: LiveJalmeTroDialog? = null
    private var jalmeTroView: LiveJalmeTroView? = null


    private var pendantView: LiveRoomPendantActivityView? = null
    private var pendantView2: LiveRoomPendantView? = null


    private val TAG = LiveTrtcOptionBusinessFragment::class.java.simpleName
    private var barrageListView: ListView? = null
    private var guideGiftDialog: LiveModelViewDialogGuideUserSendGift? = null
    private var roomId: Int = 0
    private var hostId: Int = 0
    private var liveParam: LiveParamBean? = null
    var privateChatConversation: LiveModelViewPrivateChatHostConversation? = null
    private var joinSvgaPresenter: EnterLiveEffectPresenter? = null

    private var smashEggDialog: LiveSmashEggDialog? = null
    private var heartLayout: HeartLayout? = null
    private var communicateMsgView: CommunicateMsgView? = null

    // Reports the app going to the foreground or background to the room callbacks.
    private val activityCallback = object : AppContextProvider.LiveActivityLifecycleCallback {
        // Returning to the foreground is reported as message 10005 when the cached live param
        // marks this user as host. Every other case, including a null param, goes through the
        // login callback instead.
        override fun onForeground(activity: Activity) {
            val param = LiveUserInfoCache.instance.liveParam
            if (param != null && param.isHost) {
                callbacks?.messageCallback()?.invoke(10005, null, null)
            } else {
                callbacks?.loginCallback()?.invoke()
            }
        }

        // Going to the background sends message 10004 only for the host; audience members report
        // nothing here.
        override fun onBackground(activity: Activity) {
            val param = LiveUserInfoCache.instance.liveParam
            if (param != null && param.isHost) {
                callbacks?.messageCallback()?.invoke(10004, null, null)
            }
        }
    }
    private var weekStarView: LiveWeekStarView? = null
    private var giftWallDialog: LiveTrtcGiftWallDialog? = null

    private var pkGameDialog: PkGameDialog? = null


    var smallGiftVis: Boolean = false

    private var backpackModel: LiveModelViewTask? = null
    var canteenDialog: LiveCanteenMainDialog? = null
    private var magicHatDialog: LiveMagicHatDialog? = null
    private var nobleMemberDialog: LiveNobleMemberDialog? = null
    private var firstRechargeDialog: LiveFirstRechargeDialog? = null
    /**
     * Pending level-up notifications that arrived while another banner was showing; they are
     * drained first-in first-out by onLevelUpHidden.
     */
    private var upgradeLevelList: LinkedList<LiveIMUpgradeLevel> = LinkedList()

    private var lotteryDialog: LiveDiscountLotteryDialog? = null
    private var lotteryResultDialog: LiveDiscountLotteryResultDialog? = null

    private var audienceMaiView: EnterEffectView? = null

    private var levelBgIconView: RoundRectImageView? = null
    private var levelUserNameView: TextView? = null
    var avatarFrame: FrameLayout? = null

    private var firstRechargeIconUrl:String? = null

    private var levelUpdateDialog: LiveLevelUpdateDialog? = null

    private var entryIcon: ImageView? = null
    private var mainSvgaEffect: SVGAImageView? = null
    private var giftWallModel: FourActionCallbacks? = null
    private var overlayView: LiveWealthLevelUpdateView? = null
    private var redPacketLinearLayout: LinearLayout? = null
    private var redPacketSvgaEffect: SVGAImageView? = null
    var bottomBarView: SystemMsgQueuePresenter? = null

    private var secondSvgaEffect: SVGAImageView? = null
    var barrageContainer: RelativeLayout? = null
    var topBannerLayout: RelativeLayout? = null
    var bottomBannerLayout: RelativeLayout? = null
    var bottomBannerLabel: TextView? = null
    var bottomBannerImage: ImageView? = null
    var bottomBannerBadge: ImageView? = null
    var bottomBannerSvga: SVGAImageView? = null
    var bottomBannerArrow: ImageView? = null

    var showFirstRecharge = false

    private var hatImageView:ImageView? = null
    private var nobleIcon:ImageView? = null

    var barrageTouchView: RelativeLayout? = null


    private var redPacketIcon:ImageView? = null
    private var redPacketArea: LiveRedPacketAreaView? = null
    private var certificationImage:ImageView? = null
    private var eggLayout: FrameLayout? = null
    private var eggIcon:ImageView? = null
    /**
     * True while a level-up banner is on screen; it tells new level-ups to wait in
     * upgradeLevelList.
     */
    private var isShowingLevelUp: Boolean = false
    private var giftPanel: NewAudienceBanner? = null

    var lastActionTime: Long = 0L
    private var sideLinearLayout: LinearLayout? = null

    private var bottomContainer:LinearLayout? = null

    private var bottomRelativeView:RelativeLayout? = null

    private var bottomLinearLayout: LinearLayout? = null
    var enabled = true

    private var backLayout:ConstraintLayout? = null
    private var closeImage:ImageView? = null
    private var closeIcon:ImageView? = null
    private var showCount = 0
    private var giftIconContainer: FrameLayout? = null
    private var eggSvga: SVGAImageView? = null

    private var giftIconR: ImageView? = null

    private var floatWindow: LiveRoomFloatWindow? = null

    private var hostControlLayout:ConstraintLayout? = null
    private var audienceControlLayout:LinearLayout? = null
    private var noblePopup: PopupWindow? = null

    private var animatorSet: AnimatorSet? = null

    var barragePresenter: AudienceMaiAuthPresenter? = null

    private var hostAvatar: RoundRectImageView? = null
    private var titleText: TextView? = null

    /**
     * 32 dp turned into pixels once, when the fragment is created.
     */
    val dp32 = AppUtil.dp2px(32f)
    private var defaultTranslationY = 0F
    val tabTitles2 = arrayOf("live_praise_7_0", "live_praise_7_1", "live_praise_7_2", "live_praise_7_3", "live_praise_7_4",
            "live_praise_8_0", "live_praise_8_1", "live_praise_9_0", "live_praise_9_1", "live_praise_10_0", "live_praise_10_1",
            "live_praise_11_0", "live_praise_11_1", "live_praise_12_0", "live_praise_12_1")
    var descText: TextView? = null

    private val maxLevel = 1

    /**
     * Minimum gap used by isCheckIntervalPassed(): 120000 ms is 2 minutes between praises sent to
     * the server.
     */
    private val checkIntervalMillis = 120000L

    /**
     * Smashing eggs needs a logged-in user; otherwise the login flow starts and nothing is tracked
     * or shown.
     */
    private fun onSmashEggClick() {
        if (!ServerHandler.isLoggedIn()) {
            goToLogin()
            return
        }
        StatUtil.trackEvent("live_detail_button_click",
                KeyValueEvent("anchor_id", LiveUserInfoCache.instance.liveParam?.host_id),
                KeyValueEvent("button_type", "egg"))
        // Before the egg dialog opens, the egg entry switches from its SVGA animation back to the
        // static icon.
        eggIcon?.visibility = View.VISIBLE
        eggSvga?.visibility = View.GONE
        eggSvga?.w()
        smashEggDialog?.show()
    }

    /**
     * Returns false so the event is not consumed; the same event can still reach the view's own
     * handling after the room callbacks see it.
     */
    private fun forwardTouchToCallbacks(event: MotionEvent): Boolean {
        callbacks?.touchCallback()?.invoke(event)
        return false
    }

    /**
     * Replays the event on the barrage touch view and returns false, so the caller's touch
     * handling is not consumed.
     */
    private fun forwardTouchToBarrageView(event: MotionEvent): Boolean {
        barrageTouchView?.onTouchEvent(event)
        return false
    }

    // Hides the current level-up banner and shows the next queued one, if any.
    private fun onLevelUpHidden() {
        avatarFrame?.visibility = View.GONE
        isShowingLevelUp = false
        if (ValidationUtils.isNotEmpty(upgradeLevelList)) {
            showLevelUp(upgradeLevelList.removeFirst())
        }
    }

    /**
     * Undoes the setBottomViewsVisible(false) done when the host option dialog was shown.
     */
    private fun onOptionDialogDismiss() {
        setBottomViewsVisible(true)
    }

    private fun onTaskClick() {
        StatUtil.trackEvent("live_detail_button_click",
                KeyValueEvent("anchor_id", LiveUserInfoCache.instance.liveParam?.host_id),
                KeyValueEvent("button_type", "task"))
        jalmeTroDialog?.show()
    }

    private fun onCallbackClick() {
        callbacks?.clickCallback()?.invoke()
    }

    private fun onHostInfoClick() {
        // ClickUtil.isFastClick() drops repeated taps, so a burst of clicks opens the user info
        // dialog only once.
        if (ClickUtil.isFastClick()) {
            return
        }
        showUserInfoDialog(LiveUserInfoCache.instance.liveParam?.host_id)
        StatUtil.onEvent(52003001)
    }

    // Audience praise: sent to the server when the interval has passed, otherwise only shown locally.
    private fun onPraiseClick() {
        if (ServerHandler.isLoggedIn()) {
            val cache = LiveUserInfoCache.instance
            val param = cache.liveParam
            if (param != null && !param.isHost) {
                if (cache.roomInfo?.role != 4) {
                    val drawableName = getWealthDrawableName(cache.roomInfo?.wealth_level)
                    if (isCheckIntervalPassed()) {
                        presenter?.sendPraise(drawableName)
                    } else {
                        heartLayout?.addHeart(drawableName)
                    }
                }
            }
        }
    }

    private fun onEventButtonClick() {
        StatUtil.onEvent(52003006)
    }

    private fun onHostOptionClick() {
        // Stops here if the activity is gone, so no dialog is built on a dead activity.
        if (!ActivityUtils.isActivityAlive(activity)) {
            return
        }
        // The host option dialog is built lazily on first use and rebuilt whenever isInitialized()
        // is not true, including when the field is null. After that the same instance is reused
        // and only shown again.
        if (hostOptionDialog?.isInitialized() != true) {
            val dialog = LiveModelViewDialogHostOption(1, activity,
                    { onHostOptionItemClick(it) },
                    { onHostOptionItemSelected(it) })
            hostOptionDialog = dialog
            dialog.initView()
            // Registered as a model view right after initView(), so the fragment tracks it
            // alongside its other model views.
            addModelView(hostOptionDialog)
        }
        hostOptionDialog?.show()
        // While the host option dialog is open the bottom views and small gifts are hidden;
        // onOptionDialogDismiss restores the bottom views.
        smallGiftVis = false
        setBottomViewsVisible(false)
        StatUtil.onEvent(52003008)
    }

    private fun onCertificationClick() {
        val cache = LiveUserInfoCache.instance
        // The cert URL may be null when room info has not been loaded; it is passed through to
        // HalfH5Activity unchanged.
        HalfH5Activity.showActivity(activity, cache.roomInfo?.cert_url, false, true, false)
        StatUtil.trackEvent("live_detail_button_click",
                KeyValueEvent("anchor_id", cache.liveParam?.host_id),
                KeyValueEvent("button_type", "identity"))
    }
}
