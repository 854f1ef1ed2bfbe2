/*
 * Runs the business overlay of a live room: it binds the overlay views, builds the room's feature
 * modules and dialogs, and routes incoming room messages to them. onViewCreated binds the views,
 * creates LiveTrtcBussinessPresenter in initPresenter, builds the first set of modules in initView
 * and then asks the presenter for live params. Each module is started or created and then handed
 * to registerPresenter. After that the presenter's callbacks drive the setup: onParamUpdate feeds
 * onLiveParamLoaded, which requests room info, and onRoomInfo feeds applyRoomInfo, which builds
 * the room-dependent views through setupRoomViews. Public methods such as refreshGiftMsg,
 * addChatBarrage and onMemberJoin take decoded messages to the chat list or a module, EventBus
 * subscribers open dialogs, shared state lives in LiveUserInfoCache and LiveRoomPresenter, and
 * actions the hosting activity must perform go out through the LiveRoomCallbacks given to
 * setCallback.
 */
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
import cn.galvivo.modules.live_trtc.bean.LiveLevelUpdateBean
import cn.galvivo.modules.live_trtc.ui.adapter.LiveBarrageAdapterItemV3
import cn.galvivo.modules.live_trtc.ui.dialog.InputDialog
import cn.galvivo.util.LogUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import android.text.TextUtils
import cn.galvivo.modules.live_trtc.bean.LiveIMHostSayHello
import cn.galvivo.modules.live_trtc.presenter.LiveRoomPresenter
import cn.galvivo.modules.main.ui.activity.H5Activity
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.ToastUtil
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.ColorBarragePayResponse
import cn.galvivo.modules.live_trtc.bean.CommunicateMsg
import cn.galvivo.modules.live_trtc.bean.LiveNobelReminderBean
import cn.galvivo.modules.live_trtc.bean.LiveSystemMsgBean
import cn.galvivo.modules.live_trtc.bean.LiveUserInfo
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogNoble
import cn.galvivo.modules.live_trtc.model_view.LiveUserActionCallbacks
import cn.galvivo.modules.live_trtc.ui.dialog.LiveConsumeRemindDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveNobleReminderDialog
import cn.galvivo.ui.activity.CommonShareActivity
import cn.galvivo.util.DateUtils
import cn.galvivo.util.NumberFormatUtil
import app.util2.ImageLoader
import java.util.Date
import android.content.Context
import android.media.AudioManager
import androidx.core.view.ViewCompat
import app.util2.AppContext
import cn.galvivo.modules.live_common.bean.LiveRoomPendantInfo
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg
import cn.galvivo.modules.live_trtc.bean.LiveBeautyBeautyLevelModel
import cn.galvivo.modules.live_trtc.bean.LiveHostOptionItem
import cn.galvivo.modules.live_trtc.bean.LiveIMGuideUserSendGift
import cn.galvivo.modules.live_trtc.presenter.LiveBeautyManager
import cn.galvivo.modules.live_trtc.ui.dialog.LiveBeautySettingDialog
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity
import cn.galvivo.util.ToastUtils2
import stats.StatTracker
import cn.galvivo.bean.ColorUserInfo
import cn.galvivo.modules.live_common.widget.view.MoreFunctionCallbacks
import cn.galvivo.modules.live_trtc.bean.ChatEntityV630
import cn.galvivo.modules.live_trtc.bean.ChatEntityV630ListBean
import cn.galvivo.modules.live_trtc.bean.ColorBarrageIM
import cn.galvivo.modules.live_trtc.bean.LiveIM2110PkGame
import cn.galvivo.modules.live_trtc.bean.LiveIMPkConnect
import cn.galvivo.modules.live_trtc.bean.LiveIMPkFailAnimation
import cn.galvivo.modules.live_trtc.bean.LiveIMRedPackageMsg
import cn.galvivo.modules.live_trtc.bean.LiveIMWealthLevelUpdate
import cn.galvivo.modules.live_trtc.bean.LivePkInfoV2
import cn.galvivo.modules.live_trtc.bean.LiveRankDataBean
import cn.galvivo.modules.live_trtc.bean.LiveWeekStarMissionList
import cn.galvivo.modules.live_trtc.presenter.LiveParamHolder
import cn.galvivo.modules.live_trtc.presenter.ParamModel
import cn.galvivo.modules.live_trtc.ui.activity.LiveActivityTrtcConference
import cn.galvivo.modules.live_trtc.ui.activity.LiveReportActivity
import cn.galvivo.modules.live_trtc.ui.activity.LiveTrtcActivity
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity
import json.JsonUtil
import cn.galvivo.modules.live_trtc.bean.IMFloatMsg
import cn.galvivo.modules.live_trtc.bean.LiveFirstRechargeBean
import cn.galvivo.modules.live_trtc.bean.LiveNotify
import cn.galvivo.modules.live_trtc.bean.RoomInfoBean
import cn.galvivo.util.AppInfoUtil
import android.os.Bundle
import android.view.ViewGroup
import cn.galvivo.modules.live_trtc.bean.LiveUserTaskBean
import cn.galvivo.modules.live_trtc.model_view.CallbackHolder
import android.view.LayoutInflater
import cn.galvivo.modules.live_trtc.bean.LiveDiscountGiftDrawBean
import cn.galvivo.modules.live_trtc.event.EventOpenLiveRoomGiftListDialog
import cn.galvivo.modules.live_trtc.event.OpenCanteenDialogEvent
import cn.galvivo.modules.live_trtc.event.OpenLiveAnchorIncomeDialogEvent
import cn.galvivo.modules.live_trtc.event.OpenLiveAnchorLevelDialogEvent
import cn.galvivo.modules.live_trtc.event.OpenLiveAnchorTaskDialogEvent
import cn.galvivo.modules.live_trtc.event.OpenLiveDiscountLotteryDialogEvent
import cn.galvivo.modules.live_trtc.event.OpenLiveLotteryResultDialogEvent
import cn.galvivo.modules.live_trtc.ui.dialog.LiveAnchorLevelDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveAnchorTaskDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveIncomeDialog
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.utilcode.util.ThreadUtils2
import api.ApiClient
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.style.StyleSpan
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.event.OpenLiveFansDialogEvent
import cn.galvivo.modules.live_trtc.event.OpenLiveMagicHatDialogEvent
import cn.galvivo.modules.live_trtc.event.OpenLiveSmashEggDialogEvent
import cn.galvivo.modules.live_trtc.model_view.LiveV650CallbackHolder
import cn.galvivo.util.SvgaUtil
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.SpanUtils
import cn.galvivo.utilcode.util.StatusBarUtil
import cn.galvivo.bean.eventbus.DiamondExchangeEvent
import cn.galvivo.bean.eventbus.RechargeSuccessEvent
import cn.galvivo.modules.live_trtc.bean.LiveAudienceRewardsBean
import cn.galvivo.modules.live_trtc.bean.LiveBackUserOnlineRemindBean
import cn.galvivo.modules.live_trtc.bean.LiveIMFuBagGiftReceived
import cn.galvivo.modules.live_trtc.bean.LiveIMHourRank
import cn.galvivo.modules.live_trtc.event.OpenLiveGuardEvent
import cn.galvivo.modules.live_trtc.model_view.PkCallbacks
import cn.galvivo.modules.live_trtc.ui.dialog.LiveAudienceRewardsDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveBackUserOnlineRemindDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveReceiveFuBagDialog
import cn.galvivo.modules.main.model.bean.RequestShareBody

// Handles the opening of the fans, magic hat and smash egg dialogs,
// the setup of the mai (link) controller and its callbacks, the layout margin adjustment,
// the recharge prompt, the gift icon animation and the noble reminder popup.
class LiveTrtcOptionBusinessFragment : BaseFragment() {

    // 头像
    var avatarImage: RoundRectImageView? = null
    // 观众数
    var countText: TextView? = null
    //主播操作弹窗
    var hostOptionDialog: LiveModelViewDialogHostOption? = null

    // 聊天消息adapter
    private var barrageAdapter: LiveBarragesAdapterV3? = null

    // 红包需要的model
    /** 红包发送模块 */
    private var redPackageSendView: LiveModelViewRedPackageSend? = null
    private var receiveRedPacketView: LiveModelViewReceiveRedPackageMsgV610? = null

    /** 守护入口 view */
    private var guardView: LiveModelViewGuard? = null
    /** 榜单入口 view */
    private var rankView: LiveRankPanel? = null
    /** 弹幕管理器 */
    private var chatView: ColorBarrageManager? = null
    /** 礼物队列控制器 */
    // 礼物浮动消息view
    private var giftMsgModelView: LiveGiftQueueController? = null
    // 直播间贡献值
    var contributionView: LiveMaiController? = null

    // 退出提示
    var liveModelView4: QuitLiveGuideController? = null

    /**
     * Built by initPKModelView during setupRoomViews, so it stays null until room info has been
     * applied. Until then onPkInfo, onPkConnect and onPkFailAnimation return null and change
     * nothing.
     */
    private var pkModelView: LiveModelViewPkV2? = null
    // 是否已连麦
    var isLinkingMic: Boolean = false
    // 连麦状态列表
    private var linkStatusItems: List<LiveParamLinkStatusItem>? = null

    /** 语音消息 */
    private var voiceMsgView: LiveModelViewVoiceMsg? = null

    /**
     * Sized to 28 percent of the screen height in adjustLayoutMargins and lifted with the soft
     * keyboard by moveBottomLayouts, together with bottomRightPanel.
     */
    var bottomLayout: ConstraintLayout? = null
    /**
     * Created by showGiftIconAnimation for the gift icon's SVGA and cancelled in onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null

    var bottomPanelB: RelativeLayout? = null

    private var audienceListView: LiveModelViewAudienceList? = null

    // 粉丝效果
    /** 粉丝团入口 view */
    private var fansView: LiveModelViewFans650? = null
    /** 礼物动画控制器 */
    // 礼物特效
    private var giftEntryView: GiftAnimationController? = null


    var bottomAvatar: RoundRectImageView? = null
    var bottomNameText: TextView? = null


    /**
     * Defaults to true and is replaced by onLiveParamLoaded with liveParam.isHost, where a null
     * param keeps true. applyRoomInfo reads it together with enabled: the room is reopened in a
     * new activity only when both are false.
     */
    var isHost: Boolean = true // 是否是主播

    /**
     * Set true by every handleHostFunction call and set false only when the beauty dialog is
     * dismissed. isAudienceEnabled returns it, and onOptionDialogDismiss restores the bottom views
     * only while it is false, so after a host function other than beauty the dismiss path leaves
     * the views as handleHostFunction set them.
     */
    private var areaShown: Boolean = false
    //是否初始化
    private var initialized: Boolean = false
    //观众操作弹窗
    private var audienceOptionDialog: LiveModelViewDialogAudienceOption? = null
    /**
     * Lifted with the keyboard by moveBottomLayouts; it must be bound there, since that method
     * dereferences it with !!.
     */
    private var bottomRightPanel: RelativeLayout? = null
    private var bottomLeftPanel: RelativeLayout? = null
    private var memberCountView: TextView? = null
    var panelIconV: ImageView? = null
    /**
     * Created in initPresenter before initView runs. initView's stopBusinessPresenter and every
     * later load or send go through this field with safe calls, so they are skipped without notice
     * while it is null.
     */
    private var presenter: LiveTrtcBussinessPresenter? = null // 业务层

    // 用户房间信息
    private var currentUserId: Int = 0

    /**
     * Holds the recharge prompt so showRechargeDialog can refuse to open a second one while this
     * one is showing.
     */
    private var commonDialog: CommonDialog? = null
    /** 打招呼弹窗控制器 */
    var dialogController: HostSayHelloDialog? = null
    private var jalmeTroDialog: LiveJalmeTroDialog? = null
    private var jalmeTroView: LiveJalmeTroView? = null


    /*悬浮小人*/
    private var pendantView: LiveRoomPendantActivityView? = null
    private var pendantView2: LiveRoomPendantView? = null


    // ===================== 数据 =====================
    private val TAG = LiveTrtcOptionBusinessFragment::class.java.simpleName
    // 聊天消息列表
    /** 弹幕列表 */
    // 直播间弹幕
    private var barrageListView: ListView? = null
    /** 引导用户送礼 */
    private var guideGiftDialog: LiveModelViewDialogGuideUserSendGift? = null
    /**
     * roomId and hostId are read once in onViewCreated from LiveUserInfoCache, 0 when the param is
     * missing. Dialogs built later, such as the smash egg, magic hat, canteen and lottery dialogs,
     * capture the value current at their creation.
     */
    private var roomId: Int = 0
    private var hostId: Int = 0
    /**
     * Set by onLiveParamLoaded after a 200 result. applyRoomInfo passes it to
     * LiveTrtcActivity.start when the room is reopened, and updateLivePk reads live_pk from this
     * field rather than from LiveUserInfoCache.
     */
    private var liveParam: LiveParamBean? = null
    // 私信消息列表
    var privateChatConversation: LiveModelViewPrivateChatHostConversation? = null
    // 进场特效
    private var joinSvgaPresenter: EnterLiveEffectPresenter? = null

    private var smashEggDialog: LiveSmashEggDialog? = null
    /** 点赞爱心动画容器 */
    private var heartLayout: HeartLayout? = null
    private var communicateMsgView: CommunicateMsgView? = null

    // Reports the app going to the foreground or background to the room callbacks.
    private val activityCallback = object : AppContextProvider.LiveActivityLifecycleCallback() {
        // A host reports foreground with info code 10005 and background with 10004 through
        // callback.onInfo; an audience member reports only foreground, through onCancel, and
        // nothing on background. A missing liveParam counts as audience.
        override fun onForeground(activity: Activity) {
            val param = LiveUserInfoCache.liveParam
            if (param != null && param.isHost) {
                callback?.onInfo?.invoke(10005, null, null)
            } else {
                callback?.onCancel?.invoke()
            }
        }

        override fun onBackground(activity: Activity) {
            val param = LiveUserInfoCache.liveParam
            if (param != null && param.isHost) {
                callback?.onInfo?.invoke(10004, null, null)
            }
        }
    }
    private var weekStarView: LiveWeekStarView? = null
    // 开礼物排行大屏弹框
    private var giftWallDialog: LiveTrtcGiftWallDialog? = null

    private var pkGameDialog: PkGameDialog? = null


    var smallGiftVis: Boolean = false

    private var backpackModel: LiveModelViewTask? = null
    var canteenDialog: LiveCanteenMainDialog? = null
    private var magicHatDialog: LiveMagicHatDialog? = null
    private var nobleMemberDialog: LiveNobleMemberDialog? = null
    private var firstRechargeDialog: LiveFirstRechargeDialog? = null
    /**
     * FIFO queue of level-up notices waiting for the banner. enqueueUpgradeLevel appends,
     * showLevelUp displays, and onLevelUpHidden pops the head after each 3000 ms display, while
     * isShowingLevelUp tells whether the banner is busy.
     */
    private var upgradeLevelList: LinkedList<LiveIMUpgradeLevel> = LinkedList()

    //抽奖弹框
    private var lotteryDialog: LiveDiscountLotteryDialog? = null
    private var lotteryResultDialog: LiveDiscountLotteryResultDialog? = null

    private var audienceMaiView: EnterEffectView? = null

    private var levelBgIconView: RoundRectImageView? = null
    private var levelUserNameView: TextView? = null
    //等级上升
    var avatarFrame: FrameLayout? = null

    /**
     * Set from roomInfo.recharge_info.banner_icon_url in applyRoomInfo or from the first recharge
     * bean's picture in onFirstRecharge. Gift wall dialogs receive it in their arguments, as an
     * empty string when null.
     */
    private var firstRechargeIconUrl:String? = null

    //等级升级弹窗
    private var levelUpdateDialog: LiveLevelUpdateDialog? = null

    private var entryIcon: ImageView? = null
    /** SVGA 播放视图 */
    private var mainSvgaEffect: SVGAImageView? = null
    /**
     * Shared gift wall callbacks built by initGiftView. Every dialog made by showGiftWallDialog
     * gets this same object, so the actions stay the same across reopened walls.
     */
    private var giftWallModel: FourActionCallbacks? = null
    /** 财富等级升级通知 */
    private var overlayView: LiveWealthLevelUpdateView? = null
    private var redPacketLinearLayout: LinearLayout? = null
    private var redPacketSvgaEffect: SVGAImageView? = null
    /*底部模块*/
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

    /**
     * True when recharge_info.kind is 1 or when onFirstRecharge reports a first reward. It is
     * copied into each new gift wall dialog's arguments, so a change reaches only dialogs built
     * afterwards.
     */
    var showFirstRecharge = false

    // 帽子小人
    private var hatImageView:ImageView? = null
    private var nobleIcon:ImageView? = null

    var barrageTouchView: RelativeLayout? = null


    private var redPacketIcon:ImageView? = null
    // 红包区域
    private var redPacketArea: LiveRedPacketAreaView? = null
    private var certificationImage:ImageView? = null
    // 砸蛋小人
    private var eggLayout: FrameLayout? = null
    private var eggIcon:ImageView? = null
    /**
     * Guards the level-up banner: true from showLevelUp until its delayed hide task runs
     * onLevelUpHidden, which clears it and may show the next queued entry.
     */
    private var isShowingLevelUp: Boolean = false
    /** 新观众横幅 */
    private var giftPanel: NewAudienceBanner? = null

    /**
     * Milliseconds of the last praise that isCheckIntervalPassed let through; 0 means none has
     * passed yet, which makes the first call pass.
     */
    var lastActionTime: Long = 0L
    private var sideLinearLayout: LinearLayout? = null

    /**
     * Gets a 71 dp bottom margin from the gift wall's fourth action and is hidden by
     * hideBottomContainer or when dealColorBarrageResponse reports a joined cloud game.
     */
    private var bottomContainer:LinearLayout? = null

    // 底部布局
    private var bottomRelativeView:RelativeLayout? = null

    /**
     * Moved to a 210 dp bottom margin each time showGiftWallDialog opens a wall.
     */
    private var bottomLinearLayout: LinearLayout? = null
    /**
     * Defaults to true and is replaced with liveParam.living in onLiveParamLoaded; a null value
     * keeps true.
     */
    var enabled = true // 主播开播状态，true：开播

    private var backLayout:ConstraintLayout? = null
    /*底部浮层广告*/
    private var closeImage:ImageView? = null
    private var closeIcon:ImageView? = null
    private var showCount = 0
    private var giftIconContainer: FrameLayout? = null
    private var eggSvga: SVGAImageView? = null

    private var giftIconR: ImageView? = null

    /** 直播间浮窗 */
    private var floatWindow: LiveRoomFloatWindow? = null

    private var hostControlLayout:ConstraintLayout? = null
    private var audienceControlLayout:LinearLayout? = null
    /**
     * Built anew by showNobleReminder after the previous one is dismissed, dismissed again in
     * onDestroyView, and passed by both popup click handlers to showNobleMemberDialog.
     */
    private var noblePopup: PopupWindow? = null

    /**
     * Built on the first playRedPacketAreaAnimation call and reused afterwards. onDestroyView
     * cancels it and clears the field, so the next call builds a new set with a new end listener.
     */
    private var animatorSet: AnimatorSet? = null

    /** 上麦权限预校验presenter */
    var barragePresenter: AudienceMaiAuthPresenter? = null

    private var hostAvatar: RoundRectImageView? = null
    private var titleText: TextView? = null

    val dp32 = AppUtil.dp2px(32f)
    /**
     * Translation the bottom panels return to in moveBottomLayouts when the keyboard height is
     * zero or below.
     */
    private var defaultTranslationY = 0F
    /**
     * Fifteen drawable names handed to sendLikeMessage or HeartLayout.addHeart for a praise.
     * getWealthDrawableName picks the index from the clock, so a wealth level below 29 reaches
     * only the first five names and level 69 and above reaches all fifteen.
     */
    val tabTitles2 = arrayOf("live_praise_7_0", "live_praise_7_1", "live_praise_7_2", "live_praise_7_3", "live_praise_7_4",
            "live_praise_8_0", "live_praise_8_1", "live_praise_9_0", "live_praise_9_1", "live_praise_10_0", "live_praise_10_1",
            "live_praise_11_0", "live_praise_11_1", "live_praise_12_0", "live_praise_12_1")
    var descText: TextView? = null

    private val maxLevel = 1

    private val checkIntervalMillis = 120000L

    /**
     * Login is required; a logged-out click opens login instead. The static egg icon is shown and
     * the egg SVGA is stopped and hidden before the dialog opens. If initSmashEggDialog found no
     * context, the dialog is null and the click only tracks and resets the icons.
     */
    private fun onSmashEggClick() {
        if (!ServerHandler.isLoggedIn()) {
            goToLogin()
            return
        }
        StatUtil.trackEvent("live_detail_button_click",
                KeyValueEvent("anchor_id", LiveUserInfoCache.liveParam?.host_id),
                KeyValueEvent("button_type", "egg"))
        eggIcon?.visibility = View.VISIBLE
        eggSvga?.visibility = View.GONE
        eggSvga?.stopAnimation(true)
        smashEggDialog?.show()
    }

    /**
     * Returns false so the touch is not consumed: the room callbacks observe the event and the
     * view's normal touch handling still runs.
     */
    private fun forwardTouchToCallbacks(event: MotionEvent): Boolean {
        callback?.onTouch?.invoke(event)
        return false
    }

    /**
     * Same pass-through for touches on the SVGA effect view: the event is replayed on
     * barrageTouchView and false leaves it unconsumed.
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
     * Undoes the setBottomViewsVisible(false) done when the host option dialog was shown, unless
     * audience mode is on.
     */
    private fun onOptionDialogDismiss() {
        if (!isAudienceEnabled()) {
            setBottomViewsVisible(true)
        }
    }

    /**
     * Bound to pendantIcon in initJalmeTroDialog only when task_switch is true. The dialog is null
     * when no context existed at that moment, and then only the tracking event is sent.
     */
    private fun onTaskClick() {
        StatUtil.trackEvent("live_detail_button_click",
                KeyValueEvent("anchor_id", LiveUserInfoCache.liveParam?.host_id),
                KeyValueEvent("button_type", "task"))
        jalmeTroDialog?.show()
    }

    /**
     * Close button handler bound in initRoomViews; leaving the room is handed to the host through
     * callback.onPause.
     */
    private fun onCallbackClick() {
        callback?.onPause?.invoke()
    }

    /**
     * Fast repeated taps are dropped before the host's profile opens through showUserInfoDialog
     * with the cached host id.
     */
    private fun onHostInfoClick() {
        if (ClickUtil.isFastClick()) {
            return
        }
        showUserInfoDialog(LiveUserInfoCache.liveParam?.host_id)
        StatUtil.onEvent(52003001)
    }

    // Audience praise: sent to the server when the interval has passed, otherwise only shown locally.
    private fun onPraiseClick() {
        // Only a logged-in audience member whose room role is not 4 can praise; hosts and
        // logged-out users are ignored. The drawable depends on the wealth level, and a null level
        // counts as 28, so it comes from the first five names. isCheckIntervalPassed splits the
        // two outcomes with a 10 second window.
        if (ServerHandler.isLoggedIn()) {
            val cache = LiveUserInfoCache
            val param = cache.liveParam
            if (param != null && !param.isHost) {
                if (cache.roomInfo?.role != 4) {
                    val drawableName = getWealthDrawableName(cache.roomInfo?.wealth_level)
                    if (isCheckIntervalPassed()) {
                        presenter?.sendLikeMessage(drawableName)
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

    /**
     * The option dialog is built on first use, or again once it reports not initialized, with type
     * 1, handleHostFunction as the item handler and onOptionDialogDismiss as the dismiss handler;
     * each new instance is registered. The chat list and bottom bar are hidden while it shows and
     * smallGiftVis is reset.
     */
    private fun onHostOptionClick() {
        if (!ActivityUtils.isActivityAlive(activity)) {
            return
        }
        if (hostOptionDialog?.isInitialized() != true) {
            val dialog = LiveModelViewDialogHostOption(1, activity,
                    { handleHostFunction(it) },
                    { onOptionDialogDismiss() })
            hostOptionDialog = dialog
            dialog.initView()
            registerPresenter(hostOptionDialog)
        }
        hostOptionDialog?.showDialog()
        smallGiftVis = false
        setBottomViewsVisible(false)
        StatUtil.onEvent(52003008)
    }

    /**
     * Opens the room's cert_url in a half-screen H5 page. initRoomViews shows the image only when
     * is_certification is 1.
     */
    private fun onCertificationClick() {
        val cache = LiveUserInfoCache
        HalfH5Activity.showActivity(activity, cache.roomInfo?.cert_url, false, true, false)
        StatUtil.trackEvent("live_detail_button_click",
                KeyValueEvent("anchor_id", cache.liveParam?.host_id),
                KeyValueEvent("button_type", "identity"))
    }

    private val tag = LiveTrtcOptionBusinessFragment::class.java.simpleName
    private var quitGuideController: QuitLiveGuideController? = null

    /*气泡小人*/
    private var bubbleText: TextView? = null

    /* 浮窗PK*/
    private var dialogModelView: PkGameDialog? = null
    private val createdTimeMillis: Long = 0

    /**
     * A new InputDialog is built on each call. Keyboard height changes move the bottom panels
     * through moveBottomLayouts, and the send listener's four values pass on in order as text,
     * walletLevel, position and isMemberColor of sendBarrage.
     */
    fun showInputDialog() {
        val fragment = InputDialog()
        fragment.setKeyboardListener { _, height -> moveBottomLayouts(height) }
        fragment.setSendListener { prefix, roomId, id, isSentSuccess ->  sendBarrage(prefix, roomId, id, isSentSuccess) }

        fragment.show(childFragmentManager, "InputDialog")
    }

    // 距上次放行超过10秒才再次放行
    fun isCheckIntervalPassed():Boolean {
        // Example: the first call stamps the current time and passes. A call 4000 ms later fails
        // and keeps the stamp; a call 10000 ms or more after the stamp passes and moves the stamp
        // to now. A failed call leaves the stamp unchanged, so the window counts from the last
        // pass, not from the last attempt.
        LogUtil.log(tag, "checkInterval")
        if (0L == lastActionTime) {
            lastActionTime = System.currentTimeMillis()
            return true
        }
        val now = System.currentTimeMillis()
        if (now >= lastActionTime + 10000) {
            lastActionTime = now
            return true
        }
        return false
    }

    /**
     * Returns at once if the activity is gone. Audio messages are marked unplayed on arrival. The
     * item is handed to loadTagImages and added in the callback passed there, which repeats the
     * liveness check before touching the adapter.
     */
    fun updateBarrageList(bean: LiveBarrageAdapterItemV3?) {
        if (!ActivityUtils.isActivityAlive(activity)) return
        if (bean != null) {
            if (bean.bean?.isAudioMsg() ?: false) {
                bean.voiceMsgPlayed = false
            }

            if (barrageAdapter != null) {
                barrageAdapter!!.loadTagImages(activity, bean) { item -> if (ActivityUtils.isActivityAlive(activity)) {
                    barrageAdapter?.addItem(item)
                    // 集合超过200条时移除数据
                    if (barrageAdapter?.getData()?.size ?: 0 > 200) {
                        // Example: with 200 items a new one makes 201, the item at index 0 is
                        // dropped and the list is back to 200, so the oldest line leaves first.
                        barrageAdapter?.removeItem(0)
                    }

                    val size: Int = barrageAdapter?.getData()?.size ?: 0
                    // Scrolls to the newest row only when there are at least two rows.
                    if (size > 1) {
                        barrageListView?.let { it.setSelection(size - 1) }
                    }
                }}
            }
        } else {
            // With a null bean nothing is added; only the 200-item cap and the scroll to the last
            // row are applied.
            if (ActivityUtils.isActivityAlive(activity)) {
                // 集合超过200条时移除数据
                if (barrageAdapter?.getData()?.size ?: 0 > 200) {
                    barrageAdapter?.removeItem(0)
                }
                val size = barrageAdapter?.getData()?.size ?: 0
                if (size > 1) {
                    barrageListView?.let { it.setSelection(size - 1) }
                }
            }
        }
    }

    /**
     * Builds the dialog once, when a context exists, with the room, host and user ids and a login
     * callback. The click listener on eggLayout is set on every call; applyRoomInfo calls this
     * only when egg_switch is on.
     */
    fun initSmashEggDialog() {
        if (smashEggDialog == null) {
            context?.let {
                smashEggDialog = LiveSmashEggDialog(
                    it,
                    hostId,
                    currentUserId
                ) { goToLogin() }
            }
        }
        eggLayout?.setOnClickListener { onSmashEggClick() }
    }

    /*--------------------------------等级升级-------------------------------*/
    fun showLiveLevelUpdateDialog(liveUpdate: LiveLevelUpdateBean?) {
        // The dialog is built once per view lifetime and refilled with each bean; onDestroyView
        // dismisses it and clears the field. Nothing happens while isPageInvalid reports true.
        LogUtil.log(tag, "showLiveLevelUpdateDialog,liveUpdate=$liveUpdate")
        if(isPageInvalid()){
            return
        }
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
        if (!isShowingLevelUp) {
            // Each call shows at most one queued upgrade, the oldest. While a banner is showing,
            // entries wait here and onLevelUpHidden drains them in order.
            showLevelUp(upgradeLevelList.removeFirst())
        }
    }


    /**
     * A logged-out click opens login; otherwise the hat dialog is built for roomId on first use
     * and shown unless it is already showing. The Sensors Data click tracking call runs on both
     * exit paths.
     */
    @SensorsDataInstrumented
    fun onMagicHatClick(view: View) {
        if (!ServerHandler.isLoggedIn()) {
            goToLogin()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        val liveParam = LiveUserInfoCache.liveParam
        StatUtil.trackKeyValueEvent("live_detail_button_click", KeyValueEvent("anchor_id", liveParam?.host_id), KeyValueEvent("button_type", "hat"))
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

    /**
     * Needs login. Hides the first recharge bubble and the hat figure, opens a fresh gift wall
     * through showGiftWallDialog and sends the gift click event; tracking runs on both paths.
     */
    @SensorsDataInstrumented
    fun onGiftButtonClick(view: View) {
        if (!ServerHandler.isLoggedIn()) {
            goToLogin()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        bubbleText?.visibility = View.GONE
        showGiftWallDialog()
        if ((hatImageView?.visibility == View.VISIBLE)) {
            hatImageView?.visibility = View.GONE
        }
        val liveParam = LiveUserInfoCache.liveParam
        StatUtil.trackKeyValueEvent("live_detail_button_click", KeyValueEvent("anchor_id", liveParam?.host_id), KeyValueEvent("button_type", "gift"))
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Rebuilds are tied to isInitialized, so a dialog that has been torn down is replaced before
     * show is called.
     */
    @SensorsDataInstrumented
    fun onAudienceOptionClick(view: View) {
        if (!ActivityUtils.isActivityAlive(activity)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        // The dialog is rebuilt when it is missing or not initialized. Each rebuild is registered
        // again through registerPresenter.
        if (audienceOptionDialog?.isInitialized() != true) {
            audienceOptionDialog = LiveModelViewDialogAudienceOption(
                activity,
                roomId,
                { handleHostOption(it) }
            ).also {
                it.initView()
                registerPresenter(it)
            }
        }
        audienceOptionDialog?.show()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Both popup handlers behave the same: showNobleMemberDialog dismisses a showing popup, stamps
     * the date and opens the noble member dialog.
     */
    @SensorsDataInstrumented
    fun onPopupCancelClick(view: View) {
        showNobleMemberDialog(noblePopup)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    fun onPopupConfirmClick(view: View) {
        showNobleMemberDialog(noblePopup)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }



    var pendantActivityView: LiveRoomPendantActivityView? = null

    private var tipText: TextView? = null

    /** 直播间回调 */
    var callback: LiveRoomCallbacks? = null
        private set

    // ===================== 业务逻辑 =====================

    /** 初始化各模块视图并注册 */
    fun initView() {
        // Order matters: margins are adjusted first, touch forwarding and the lifecycle listener
        // are installed, then each module is built on roomLayout. Some modules receive values read
        // from callback at this moment, such as callback.onMute for the voice view, so setCallback
        // has to run before onViewCreated for those to be non-null.
        adjustLayoutMargins()
        // 将点击事件拦截到 Fragment 中
        roomLayout?.setOnTouchListener { view, event -> forwardTouchToCallbacks(event) }
        mainSvgaEffect?.setOnTouchListener { view, event -> forwardTouchToBarrageView(event) }

        // Paired with removeLifecycleCallback in onDestroyView, so each view lifetime adds the
        // listener once.
        AppInfoUtil.addLifecycleCallback(activityCallback)
        guardView = LiveModelViewGuard(
            activity,
            roomLayout,
            LiveRoomPresenter.liveParam?.guardian_numbers,
            LiveRoomPresenter.liveParam?.room_id, LiveRoomPresenter.liveParam?.isHost,
            LiveRoomPresenter.roomInfo?.guardian_switch,
            { showUserInfoDialog(it) },
            {
                goToLogin()
            }
        )
        // Each module is built, then start() is called, then it is registered. Modules that are
        // never registered would not take part in the fragment's presenter handling.
        guardView?.start()
        registerPresenter(guardView)
        // Asks the presenter to load room pendants; initPresenter routes the onPendants result to
        // handlePendants.
        stopBusinessPresenter()
        // The enter effect view's dismiss action forwards to callback.onDismiss, read when it
        // fires rather than now.
        audienceMaiView = EnterEffectView(activity, roomLayout, LiveRoomPresenter.liveParam?.isHost ?: false) {
            callback?.onDismiss?.invoke()
        }
        audienceMaiView?.start()
        registerPresenter(audienceMaiView)

        giftEntryView = GiftAnimationController(activity, roomLayout)
        giftEntryView?.start()
        registerPresenter(giftEntryView)

        giftMsgModelView = LiveGiftQueueController(roomLayout, activity)
        giftMsgModelView?.start()
        registerPresenter(giftMsgModelView)

        chatView = ColorBarrageManager(requireActivity(), roomLayout)
        chatView?.start()
        registerPresenter(chatView)

        barragePresenter = AudienceMaiAuthPresenter()
        barragePresenter?.start()
        registerPresenter(barragePresenter)
        initCommunicateMsgView()
        initBarrageRecyclerView()
        dialogController = HostSayHelloDialog(requireActivity())
        dialogController?.start()
        registerPresenter(dialogController)

        giftPanel = NewAudienceBanner(activity, roomLayout)
        giftPanel?.start()
        registerPresenter(giftPanel)

        // 控制显示隐藏
        val isHost = LiveRoomPresenter.liveParam?.isHost ?: false
        hostControlLayout?.visibility = if (isHost) View.VISIBLE else View.GONE
        audienceControlLayout?.visibility = if (isHost) View.GONE else View.VISIBLE
        // 挂件区域
        initPendantViews()

        // Three handlers. The first opens a rank's H5 page, full screen for cloud_game_rank and
        // half screen for others with a URL, then tracks by desc. The second opens mission URLs
        // for the host and only tracks for audience. The third opens full-screen pages but skips
        // contribution_rank when rank_switch_status is 1. The first and third send logged-out
        // users to login.
        rankView = LiveRankPanel(requireActivity(), roomLayout,
            { _, rankDataBean ->
                if (!ServerHandler.isLoggedIn()) {
                    goToLogin()
                } else {

                    if (TextUtils.equals("cloud_game_rank", rankDataBean.desc)) {
                        rankDataBean.h5_url?.let { H5Activity.showActivity(activity, it, true) }
                    } else {
                        if (rankDataBean.h5_url != null) {
                            HalfH5Activity.showActivity(activity, rankDataBean.h5_url, false, true, false)
                        }
                    }
                    when (rankDataBean.desc) {
                        "pk_rank" -> {
                            var params: MutableMap<String, String> = mutableMapOf()
                            params["userId"] = "${LiveRoomPresenter.liveParam?.selfUserId()}"
                            StatUtil.onEvent(53414004, params)
                        }
                        "hour_rank" -> {
                            StatUtil.trackKeyValueEvent(
                                "live_detail_button_click",
                                KeyValueEvent("anchor_id", LiveRoomPresenter.liveParam?.host_id),
                                KeyValueEvent("button_type", "hourly_rank")
                            )
                        }
                        "weekly_rank" -> {
                            StatUtil.trackKeyValueEvent(
                                "live_detail_button_click",
                                KeyValueEvent("anchor_id", LiveRoomPresenter.liveParam?.host_id),
                                KeyValueEvent("button_type", "weekly_rank")
                            )
                        }
                        "pop_rank" -> {
                            StatUtil.trackKeyValueEvent(
                                "live_detail_button_click",
                                KeyValueEvent("anchor_id", LiveRoomPresenter.liveParam?.host_id),
                                KeyValueEvent("button_type", "hot_rank")
                            )
                        }
                        else -> {

                        }
                    }
                }

            },
            { _, missionBean ->
                if (LiveRoomPresenter.liveParam?.isHost==true) {
                    HalfH5Activity.showActivity(activity, missionBean.url, false, true, false)
                }else {
                    //非主播只用于数据埋点，不用于跳转
                    var params: MutableMap<String, String> = mutableMapOf()
                    // Trace: this branch runs only for non-hosts, so is_anchor always ends up as 1
                    // here.
                    params["is_anchor"] = (if (LiveRoomPresenter.liveParam?.isHost == true)  0   else  1 ).toString()
                    params["anchorId"] = "${LiveRoomPresenter.liveParam?.host_id}"
                    params["entrance"] = "任务宣传位"
                    StatUtil.onEvent(53807002, params)
                }
            },
            { _, rankDataBean ->
                if (!ServerHandler.isLoggedIn()) {
                    goToLogin()
                } else {
                    when (rankDataBean.desc) {
                        "cloud_game_rank" -> {
                            rankDataBean.h5_url?.let { H5Activity.showActivity(activity, it, true) }
                        }

                        "contribution_rank" -> {
                            if (!(LiveRoomPresenter.roomInfo?.rank_switch_status == 1)) {

                                rankDataBean.h5_url?.let { H5Activity.showActivity(activity, it, true) }
                            }
                        }

                        else -> {
                            rankDataBean.h5_url?.let { H5Activity.showActivity(activity, it, true) }
                        }

                    }

                }
            })
        rankView?.start()
        registerPresenter(rankView)

        initQuitModelView()

        // The room id is passed as room_id.toString(), so a missing param yields the text null.
        redPackageSendView = LiveModelViewRedPackageSend(activity, LiveRoomPresenter.liveParam?.room_id.toString() + "")
        redPackageSendView?.start()
        registerPresenter(redPackageSendView)

        // roomLayout must be set before initView runs. This line throws if it is null, while the
        // other views here only accept a nullable root.
        overlayView = LiveWealthLevelUpdateView(activity, roomLayout!!)
        overlayView?.start()
        registerPresenter(overlayView)
        rankView?.bindWeekStarList(LiveRoomPresenter.liveParam?.star_weekly_mission_list)

        guideGiftDialog= LiveModelViewDialogGuideUserSendGift()
        guideGiftDialog?.start()
        registerPresenter(guideGiftDialog)
        // The first action opens the text input and tracks; the second uploads the recorded audio
        // and, once a URL comes back, sends text, URL, the view's current text and length through
        // the presenter. TextUtils.isEmpty treats null as empty, so the send branch always has a
        // URL.
        voiceMsgView=LiveModelViewVoiceMsg(activity, roomLayout, {
            showInputDialog()
            //埋点
            StatUtil.onEvent(52003017)
        }, { audio, text, length ->
            voiceMsgView?.uploadAudio(audio) { audioUrl ->
                if (TextUtils.isEmpty(audioUrl)) {
                    ToastUtil.showShortToast("音频文件上传失败")
                } else {
                    presenter?.sendAudioMessage(text, audioUrl!!, voiceMsgView?.currentText, length)
                }
            }
        }, callback?.onMute).apply {
            start()
            registerPresenter(this)
        }
        // 心动爱心动画
        heartLayout?.setInitX(AppUtil.dp2px(70f))
        heartLayout?.setInitY(AppUtil.dp2px(50f))
    }



    /** 主播打招呼消息 */
    fun dispatchHostSayHello(msg: LiveIMHostSayHello): Unit? {
        // Returns null when the new audience banner does not exist; otherwise the banner shows the
        // greeting.
        return giftPanel?.showNewAudienceComeIn(msg)
    }

    /** 上麦前检查实名认证 */
    fun checkMaiAuth(isApply: Boolean, isVideo: Boolean) {
        // Login is required. A loading state covers the auth request and is hidden in both
        // callbacks. authtication_code 0 jumps to the ID card route, 1 to the phone route, and 2
        // means the checks passed: an apply reports 12060 for video or 12062 for audio, otherwise
        // 12065 or 12067 is reported and onToggle gets isVideo. Other codes only hide the loading.
        if (!ServerHandler.isLoggedIn()) {
            return goToLogin()
        }
        showLoading()
        barragePresenter?.checkAuth({ res ->
            hideLoading()
            when (res.authtication_code) {
                0 -> {
                    UnifyJumpHandler.INS.jump(activity, res.id_card_route, true);
                }
                1 -> {
                    UnifyJumpHandler.INS.jump(activity, res.telephone_route, true);
                }
                2 -> {
                    if (isApply) {
                        callback?.onInfo?.invoke(if (isVideo) 12060 else 12062, null, LiveRoomPresenter.liveParam?.host_id)
                    } else {
                        callback?.onInfo?.invoke(if (isVideo) 12065 else 12067, null, LiveRoomPresenter.liveParam?.host_id)
                        callback?.onToggle?.invoke(isVideo)
                    }
                }
            }
        }, { message ->
            hideLoading();
            ToastUtil.showShortToast(message);
        })
    }
    var hasPendingOpen: Boolean = false
    val fragmentFlags: Int = 0
    var giftAvatar: RoundRectImageView? = null

    var isAnim: Boolean = false
    var audienceMaiAuthPresenter: AudienceMaiAuthPresenter? = null

    var nobleHelloDialog: LiveModelViewDialogNoble? = null
    var hostHelloDialog: HostSayHelloDialog? = null
    var maiController: LiveMaiController? = null
    var userInfoDialog: UserInfoDialogPresenter? = null

    /**
     * Builds a new reminder dialog for each non-null bean; without a context nothing shows.
     */
    fun showNobleReminder(liveNobleBean: LiveNobelReminderBean?) {
        if (liveNobleBean != null) {
            var dialog: LiveNobleReminderDialog? = null
            context?.apply {
                dialog = LiveNobleReminderDialog(this, liveNobleBean)
            }
            dialog?.show()
        }
    }


    /**
     * Needs login. A showing price popup is dismissed and LiveRoomPresenter.setUserId receives
     * today's formatted date. A new noble member dialog is then built on each call with the same
     * action mapping as the profile dialog: close goes to login, report to reportUser, select to
     * callback.onText and count to updateHostFollowState.
     */
    fun showNobleMemberDialog(priceWindow: PopupWindow?) {
        if (!ServerHandler.isLoggedIn()) {
            goToLogin()
            return
        }
        priceWindow?.let {
            if (it.isShowing) {
                LiveRoomPresenter.setUserId(DateUtils.formatDate(Date()))
                priceWindow.dismiss()

            }
        }


        val action = LiveUserActionCallbacks()
        action.activity = activity
        action.onClose = { goToLogin() }
        action.onUserInfo = { uid, info -> reportUser(uid, info) }
        action.onSelect = { text -> callback?.onText?.invoke(text) }
        action.onCount = { text, count -> updateHostFollowState(text, count) }

        nobleMemberDialog = context?.let { LiveNobleMemberDialog(it, roomId, action) }
        nobleMemberDialog?.show()
    }

    /**
     * Without avatarFrame nothing happens and the busy flag stays unchanged. The bean must be
     * non-null, since the first image load dereferences it with !!. The background icon, user
     * icon, user name and text fill the banner before the hide task is posted.
     */
    fun showLevelUp(bean: LiveIMUpgradeLevel?) {
        if (this.avatarFrame == null) {
            return
        }

        // isShowingLevelUp stays true while the level-up banner is shown and is cleared by the delayed
        // task 3000 ms later.
        this.isShowingLevelUp = true
        avatarFrame?.visibility = View.VISIBLE

        ImageLoader.loadImageSimple(context, bean!!.bg_icon, levelBgIconView)
        ImageLoader.loadImageSimple(context, bean?.user_icon, bottomAvatar)
        levelUserNameView?.text = bean?.user_name
        bottomNameText?.text = bean?.text

        // Each call posts its own hide task; when it fires, the banner is hidden and the next
        // queued level-up, if any, is shown.
        MyApplication.getUiHandler().postDelayed({
            onLevelUpHidden()
        }, 3000)
    }


    /**
     * 通讯消息
     *
     * @param communicateMsg
     */
    fun onCommunicateMsg(communicateMsg: CommunicateMsg?) {
        // Messages without a qaList are ignored; otherwise the view hidden by
        // initCommunicateMsgView is shown and bound to the message.
        LogUtil.d(tag,"communicateMsg,communicateMsg=$communicateMsg")
        if (communicateMsg == null || communicateMsg.qaList == null) {
            return
        }
        communicateMsgView?.visibility = View.VISIBLE
        communicateMsgView?.bindMsg(communicateMsg)
    }

    /**
     * Refreshes the member count label from room info. A join without an effect, where svgaUrl is
     * empty or the literal text null, goes to the bottom system message queue; one with an effect
     * is queued on the enter effect presenter with its message and background and also played by
     * the gift animation controller. The audience list gets the user in both cases.
     */
    fun onMemberJoin(userInfo: LiveUserInfo, developUserCount: String?, memberJoinMsg: LiveSystemMsgBean?, svgaUrl: String?, bgPic: String?) {
        if (!ActivityUtils.isActivityAlive(activity)) {
            return
        }
        memberCountView?.text = NumberFormatUtil.format(LiveRoomPresenter.getRoomInfo()?.member_count ?: 0) + "人"

        val nullSvgaUrl = TextUtils.isEmpty(svgaUrl)
        val nullStrSvgaUrl = "null" == svgaUrl
        LogUtil.d(tag,"memberJoin,nullSvgaUrl=$nullSvgaUrl,nullStrSvgaUrl=$nullStrSvgaUrl")
        if (nullSvgaUrl || nullStrSvgaUrl) {
            bottomBarView?.enqueue(memberJoinMsg)
        } else {
            val data = EnterLiveEffectPresenter.EnterLiveEffectBean()
            data.msg = memberJoinMsg
            data.svgaUrl = svgaUrl
            data.bgUrl = bgPic
            joinSvgaPresenter?.enqueueEffect(data)
            giftEntryView?.addAnimation(svgaUrl ?: "")

        }
        audienceListView?.onUserEnter(userInfo)
    }

    /**
     * The profile dialog presenter is created and registered once, with close mapped to login,
     * report to reportUser, select to callback.onText and count to updateHostFollowState; later
     * calls just show it for the given id.
     */
    fun showUserInfoDialog(userId: String?) {
        if (userInfoDialog == null) {
            val action = LiveUserActionCallbacks()
            action.activity = activity
            action.onClose = { goToLogin() }
            action.onUserInfo = { uid, info -> reportUser(uid, info) }
            action.onSelect = { text -> callback?.onText?.invoke(text) }
            action.onCount = { text, count -> updateHostFollowState(text, count) }
            val dialog = UserInfoDialogPresenter(action)
            userInfoDialog = dialog
            registerPresenter(dialog)
        }
        userInfoDialog?.showUserInfoDialog(userId)
    }

    /**
     * Hides the first recharge avatar, its bubble and the gift wall panel.
     */
    fun hideGiftViews() {
        giftAvatar?.visibility = View.GONE
        bubbleText?.visibility = View.GONE
        giftWallDialog?.hidePanel()
    }

    /**
     * A positive keyboard height lifts the right panel and bottom layout by that height over 400
     * ms: with fragmentFlags 0 and a 700 px keyboard the target is -700. Zero or below returns
     * both to defaultTranslationY. Both panels must be bound, as they are dereferenced with !!.
     * hasPendingOpen records whether the keyboard is up.
     */
    fun moveBottomLayouts(distance: Int) {
        if (distance > 0) {
            hasPendingOpen = true
            val translationY = (fragmentFlags - distance).toFloat()
            animateTranslationY(bottomRightPanel!!, translationY)
            animateTranslationY(bottomLayout!!, translationY)
        } else {
            hasPendingOpen = false
            animateTranslationY(bottomRightPanel!!, defaultTranslationY)
            animateTranslationY(bottomLayout!!, defaultTranslationY)
        }
    }

    /**
     * 红包区域先放大停留3秒，再缩回原位
     */
    @SuppressLint("ObjectAnimatorBinding")
    fun playRedPacketAreaAnimation() {
        // The hold animators have equal start and end values, so the area jumps at once to 1.8x
        // scale, 26 px right and 170 px down. The back animators start 3000 ms later and return to
        // scale 1 and zero offset in 250 ms. The area's animation state is set true before each
        // start and false by the end listener.
        if (animatorSet == null) {
            animatorSet = AnimatorSet()
            val scaleXHold: ObjectAnimator = ObjectAnimator.ofFloat(redPacketArea, "scaleX", 1.8f, 1.8f)
            val scaleYHold: ObjectAnimator = ObjectAnimator.ofFloat(redPacketArea, "scaleY", 1.8f, 1.8f)
            val translationYHold: ObjectAnimator = ObjectAnimator.ofFloat(redPacketArea, "translationY", 170f, 170f)
            val translationXHold: ObjectAnimator = ObjectAnimator.ofFloat(redPacketArea, "translationX", 26f, 26f)
            val scaleXBack: ObjectAnimator = ObjectAnimator.ofFloat(redPacketArea, "scaleX", 1.8f, 1f)
            val scaleYBack: ObjectAnimator = ObjectAnimator.ofFloat(redPacketArea, "scaleY", 1.8f, 1f)
            val translationYBack: ObjectAnimator = ObjectAnimator.ofFloat(redPacketArea, "translationY", 170f, 0f)
            val translationXBack: ObjectAnimator = ObjectAnimator.ofFloat(redPacketArea, "translationX", 26f, 0f)
            scaleXBack.duration = 250
            scaleYBack.duration = 250
            translationYBack.duration = 250
            translationXBack.duration = 250
            animatorSet?.play(scaleXHold)?.with(scaleYHold)?.with(translationYHold)?.with(translationXHold)
            animatorSet?.play(scaleXBack)?.with(scaleYBack)?.with(translationYBack)?.with(translationXBack)?.after(3000)
            animatorSet?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    redPacketArea?.setAreaAnimationState(false)
                    super.onAnimationEnd(animation)
                }
            })
        }
        redPacketArea?.setAreaAnimationState(true)
        animatorSet?.start()
    }

    fun isFullScreen(): Boolean {
        return true
    }

    /**
     * True when any CommonShareActivity is in the activity list; a null list counts as false.
     */
    fun isInCommonShareActivity(): Boolean {
        LogUtil.d("isInCommonShareActivity","isInCommonShareActivity")
        return ActivityUtils.getActivityList()?.filterIsInstance<CommonShareActivity>()?.isNotEmpty() ?: false
    }

    /**
     * 处理彩色弹幕付费结果
     *
     * @param response
     * @param mode
     */
    fun dealColorBarrageResponse(response: ColorBarragePayResponse?, mode: Int) {
        // A non-null dialog bean shows a consume reminder, and the type interrupt stops here.
        // Status 0 or 1 with a non-empty barrage_list stores a copy of the list in room info and
        // sets live mode to mode, which sendBarrage fills with the position. Status 2 opens the
        // recharge prompt; other statuses change nothing. A joined cloud game hides the bottom
        // container afterwards.
        LogUtil.d(tag,"dealColorBarrageResponse,response=$response")

        var dialogBean = response?.dialog
        if (dialogBean != null) {
            var consumeRemindDialog: LiveConsumeRemindDialog? = null
            context?.apply {
                consumeRemindDialog = LiveConsumeRemindDialog(this)
            }
            consumeRemindDialog?.showDialog(dialogBean)
            if ("interrupt" == dialogBean.type) {
                return
            }

        }
        when (response?.status) {
            0 ->
                if (!ValidationUtils.isCollectionNotEmpty(response?.barrage_list)) {
                } else {
                    LiveRoomPresenter.getRoomInfo()?.barrage_list = response?.barrage_list?.toMutableList()
                    LiveRoomPresenter.setLiveMode(mode)
                }
            1 ->
                if (!ValidationUtils.isCollectionNotEmpty(response?.barrage_list)) {
                } else {
                    LiveRoomPresenter.getRoomInfo()?.barrage_list = response?.barrage_list?.toMutableList()
                    LiveRoomPresenter.setLiveMode(mode)
                }
            2 -> showRechargeDialog()

        }
        if (response != null && response.cloud_game_joined) {
            bottomContainer?.visibility = View.GONE
        }

    }

    val logTag = LiveTrtcOptionBusinessFragment::class.java.simpleName

    var hostFlag = false
    /**
     * Null messages are ignored; only type 1 gifts with a non-empty svga_url play, together with
     * their text info.
     */
    fun playGiftSvga(imGiftMsg: IMGiftMsg?) {
        val msg = imGiftMsg ?: return
        if (msg.type == 1
                && ValidationUtils.isStringNotEmpty(msg.svga_url)) {
            giftEntryView?.addAnimation(msg.svga_url, msg.text_info)
        }
    }

    /**
     * Removes the user from the audience list and the mai controller while the activity is alive.
     */
    fun onMemberQuit(user: LiveUserInfo) {
        LogUtil.debug(logTag, "memberQuit,user=$user")
        if (!ActivityUtils.isActivityAlive(activity)) return
        audienceListView?.onUserExit(user)
        contributionView?.onUserExit(user)
    }

    /**
     * Opens login without closing the room, then hands a quit request to the quit guide controller
     * through stopController.
     */
    fun goToLogin() {
        if (!ActivityUtils.isActivityAlive(activity)) return
        RegisterAndLoginActivity.showActivity(activity, false, false)
        stopController()
    }

    fun reloadBusiness() = presenter?.getAndUpdateGiftData()

    /**
     * Same rule as playGiftSvga: only type 1 gifts with an SVGA URL animate.
     */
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

    /**
     * Only non-empty values overwrite cached room info: wawaCoin goes to total_cm,
     * totalDiamondsReceive to total_diamonds_receive and remainWawaCoin to room_diamonds.
     * refreshGiftMsg passes total_cm, room_cm, total_diamonds_receive, room_diamonds and ts in
     * that order.
     */
    fun updateRoomInfo(wawaCoin: String?, totalDiamonds: String?,
                       totalDiamondsReceive: String?, remainWawaCoin: String?, income: Long) {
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

    /**
     * Animates only translationY, over 400 ms, from the view's current position.
     */
    fun animateTranslationY(v: View, y: Float) {
        ViewCompat.animate(v).translationY(y).setDuration(400.toLong()).start()
    }

    fun updatePendants(list: List<LiveRoomPendantInfo>) {
        distributePendants(list)
    }

    /**
     * Handles items from the audience option dialog by kind. on_mic asks for login first and
     * otherwise starts the mai request, and its tracking event is sent in both cases. noble opens
     * the member dialog with the popup; unknown kinds are ignored.
     */
    fun handleHostOption(item: LiveHostOptionItem) {
        val map = HashMap<String, String>()
        when (item.kind) {
            "im" -> {
                privateChatConversation?.openHostChat()
            }
            "on_mic" -> {
                if (ServerHandler.isLoggedIn() == false) {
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
                callback?.onRetry?.invoke()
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

    /**
     * Returns null when initQuitModelView has not built the quit guide controller.
     */
    fun stopController() = liveModelView4?.onQuitRequested()


    /**
     * Keeps the latest link status list and passes it to the mai controller, if built.
     */
    fun setLinkStatusItems(params: List<LiveParamLinkStatusItem>?) {
        linkStatusItems = params
        contributionView?.onMaiLinkChange(params)
    }

    /**
     * Hosts, and audience members whose message has no tasks, get the task view hidden; others see
     * it filled with the message's task list.
     */
    fun updateAudienceTasks(msg: IMGiftMsg?) {
        if (msg == null) return
        val isHost = LiveUserInfoCache.liveParam?.isHost ?: false
        if (isHost || ValidationUtils.isCollectionEmpty(msg.task_list)) {
            jalmeTroView?.visibility = View.GONE
        } else {
            jalmeTroView?.visibility = View.VISIBLE
            jalmeTroView?.setTaskList(msg.task_list)
        }
    }

    /**
     * Every item first marks areaShown and shows the bottom views, which onOptionDialogDismiss
     * then leaves alone. Only live_beauty hides them again and restores them, clearing areaShown,
     * when its dialog closes. Unknown kinds stop after that first step.
     */
    fun handleHostFunction(item: LiveHostOptionItem) {
        val map = HashMap<String, String>()
        areaShown = true
        setBottomViewsVisible(true)
        val currentKind = item.kind
        when (currentKind) {
            "im" -> privateChatConversation?.showDialog()
            "mirror" -> {
                // Mirroring is refused while LiveBeautyManager.enabled is false, which the toast
                // ties to streaming from the rear camera.
                if (LiveBeautyManager.enabled == false) {
                    ToastUtils2.showShortToast("后摄像头开播时无法设置镜像!")
                } else {
                    // Modes 0 and 1 count as mirrored: switch to 2 (off), otherwise back to 0 (on)
                    var type = LiveBeautyManager.mirrorType == 0 || LiveBeautyManager.mirrorType == 1
                    LiveBeautyManager.mirrorType = when (type) {
                        true -> 2
                        false -> 0
                    }
                    LiveBeautyManager.uploadBeautyConfig()
                    callback?.onMirrorChange?.invoke()
                    ToastUtils2.showShortToast(if (type) "镜像已关闭" else "镜像已开启")
                }
            }
            "echo" -> {
                // Turning echo on needs a wired headset, otherwise a toast is shown and the state
                // is kept; turning it off has no check. The cached flag is inverted and the new
                // value, false when the param is missing, goes to callback.onEchoChange.
                if (LiveUserInfoCache.liveParam?.isOpenEcho != true) {
                    val audioManager = AppContext.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    if (!audioManager.isWiredHeadsetOn) {
                        ToastUtils2.showShortToast("请先连接有线耳机")
                        return
                    }
                }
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
                // Beauty level changes go to callback.onPosition as white, blur, eye and face,
                // filter changes to callback.onCommand; a null level is ignored.
                var dialog = context?.let {
                    LiveBeautySettingDialog(it)
                }

                if (dialog != null) {
                    dialog.setListener(object : LiveBeautySettingDialog.BeautyChangeListener {
                        override fun onBeautyChanged(beautyLevel: LiveBeautyBeautyLevelModel?) {
                            if (beautyLevel != null) {
                                callback?.onPosition?.invoke(beautyLevel.white, beautyLevel.blur, beautyLevel.eye, beautyLevel.face)
                            }
                        }

                        override fun onFilterChanged(filterName: String, filterValue: Int) {
                            callback?.onCommand?.invoke(filterName, filterValue)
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
                setBottomViewsVisible(false)
                map.put("LIVE_PAGE_HOST_GONGNENG_CLICK_KEY", currentKind)
                StatUtil.onEvent(52003009, map)

            }
            "backpack" -> {
                // A new task model replaces the old one each time: the previous one is destroyed,
                // then the new one is registered and shown when the activity exists.
                backpackModel?.onDestroy()
                backpackModel = LiveModelViewTask(LiveUserInfoCache.liveParam?.host_id, "${LiveUserInfoCache.liveParam?.room_id}")
                backpackModel?.let { registerPresenter(it) }
                activity?.let { backpackModel?.showDialog(it) }
            }
            "redpack" -> {
                redPackageSendView?.showDialog()
                map.put("LIVE_PAGE_HOST_GONGNENG_CLICK_KEY", currentKind)
                StatUtil.onEvent(52003009, map)
            }
            "camera" -> {
                callback?.onRetry?.invoke()
                map.put("LIVE_PAGE_HOST_GONGNENG_CLICK_KEY", currentKind)
                StatUtil.onEvent(52003009, map)
            }
        }
    }

    // Picks a time-based index whose range widens with the wealth level
    fun getWealthDrawableName(wealthLevel: Int?): String {
        // Example: level 35 uses the modulo 7 branch, and a clock value ending in 13 ms gives 13 %
        // 7 = 6, so the name is tabTitles2[6]. Level 45 uses modulo 9 and reaches indices 0 to 8.
        // A null level counts as 28 and reaches indices 0 to 4.
        LogUtil.debug(logTag, "getDrawableNameByLevel,wealthLevel=$wealthLevel")
        val level = wealthLevel ?: 28
        var index = 0
        val temp = when {
            level < 29 -> (System.currentTimeMillis() % 5).toInt()
            level < 39 -> (System.currentTimeMillis() % 7).toInt()
            level < 49 -> (System.currentTimeMillis() % 9).toInt()
            level < 59 -> (System.currentTimeMillis() % 11).toInt()
            level < 69 -> (System.currentTimeMillis() % 13).toInt()
            else -> {
                if (level <= 68) {
                    0
                } else {
                    (System.currentTimeMillis() % 15).toInt()
                }
            }
        }
        index = temp
        // Clamps to the last title when the time-based index exceeds the array, e.g. index 12 with
        // 10 titles returns tabTitles2[9].
        if (index >= tabTitles2.size) {
            index = tabTitles2.size - 1
        }
        return tabTitles2[index]
    }

    fun updateMacStatus() {
        // Maps role type to mac status: 2 gives 2, 3 gives 1, 4 gives 0; other roles, or a missing
        // param, leave it unchanged.
        when (LiveUserInfoCache.liveParam?.roleType) {
            2 -> {
                LiveUserInfoCache.liveParam?.macStatus = 2
            }
            3 -> LiveUserInfoCache.liveParam?.macStatus = 1
            4 -> LiveUserInfoCache.liveParam?.macStatus = 0
            else -> {
            }
        }

    }

    /**
     * Returns null when the guide dialog does not exist.
     */
    fun showGuideUserSendGift(bean: LiveIMGuideUserSendGift) = guideGiftDialog?.showDialog(activity, bean)

    // act_type 1 is an H5 activity pendant, 2 an SVGA pendant (LiveRoomPendantInfo).
    private var activityPendantType: Int = 1
    private val pendantType: Int = 2

    private var pendantIcon: ImageView? = null

    private var guideSendGiftView: LiveModelViewDialogGuideUserSendGift? = null

    /**
     * Splits pendants by act_type into the two pendant views and drops other types. Both views
     * receive their list even when it is empty, along with hostFlag, so a push without one type
     * clears that view's set. A null list changes nothing.
     */
    fun distributePendants(list: List<LiveRoomPendantInfo>?) {
        if (list == null) return
        val pendants = ArrayList<LiveRoomPendantInfo>()
        val activityPendants = ArrayList<LiveRoomPendantInfo>()
        list.forEach { item: LiveRoomPendantInfo ->
            when (item.act_type) {
                pendantType -> {
                    pendants.add(item)
                }

                activityPendantType -> {
                    activityPendants.add(item)
                }

                else -> {}
            }
        }
        pendantView2?.setPendantsHidable(pendants, hostFlag)
        pendantView?.applyPendantsWithVisibility(activityPendants, hostFlag)
    }

    fun onWealthLevelUpdate(update: LiveIMWealthLevelUpdate?): Unit? {
        return overlayView?.onReceiveLiveWealthLevelUpdate(update)
    }

    fun onPkInfo(info: LivePkInfoV2?): Unit? {
        return pkModelView?.updatePkInfo(info)
    }

    fun onPkConnect(connect: LiveIMPkConnect?): Unit? {
        return pkModelView?.onReceivePkConnect(connect)
    }

    fun onPkFailAnimation(animation: LiveIMPkFailAnimation?): Unit? {
        return pkModelView?.onReceivePkFailAnimation(animation)
    }

    fun onWeekStarMission(list: LiveWeekStarMissionList?): Unit? {
        return rankView?.updateWeekStarData(list)
    }

    fun isAudienceEnabled(): Boolean {
        return areaShown
    }

    /**
     * Rankings and contribution rankings go to the rank panel separately; null lists are passed
     * through unchanged.
     */
    fun updateRankData(rankingsList: MutableList<LiveRankDataBean>?, contributionRankList: MutableList<LiveRankDataBean>?) {
        LogUtil.debug(logTag, "updateRankData,rankings_list=" + rankingsList + ", contribution_rank_list= " + contributionRankList)
        rankView?.updateRankData(rankingsList)
        rankView?.updateContributionRankData(contributionRankList)
    }

    /**
     * Needs login, a non-empty user id and user info. The report screen gets ParamModel as JSON:
     * kind live, the room id and the user's id as text, where a missing value becomes the text
     * null, and isSuper true for room role 4.
     */
    fun reportUser(userId: String?, info: ColorUserInfo?) {
        LogUtil.debug(logTag, "realOnReportClick,userId=" + userId + ",user=" + info)
        if (!ServerHandler.isLoggedIn()) {
            goToLogin()
            return
        }
        if (ValidationUtils.isStringEmpty(userId)) {
            return
        }
        if (info == null) {
            return
        }
        val paramModel = ParamModel()
        paramModel.kind = "live"
        paramModel.obId = "" + LiveParamHolder.getLiveParam()?.room_id
        paramModel.userId = "" + info.id
        paramModel.isSuper = LiveParamHolder.getRoomInfo()?.role == 4
        paramModel.isQn = true
        LiveReportActivity.showActivity(context, JsonUtil.toJson(paramModel))
    }

    fun onPkGameMessage(data: LiveIM2110PkGame) {
        // A dialog that exists but reports not initialized is replaced, and the new one is
        // registered with registerPresenter as well.
        if (dialogModelView == null || !dialogModelView!!.isInitialized()) {
            dialogModelView = PkGameDialog(activity)
            dialogModelView?.onCreate()
            registerPresenter(dialogModelView)
        }
        dialogModelView?.show(data)
    }

    fun onRedPacketMessage(msg: LiveIMRedPackageMsg?) {
        LogUtil.debug(logTag, "receiveRedPackageMsg,receiveRedPackageMsg=$msg")
        // The receiver view is built once on first message and reused for later ones; registerPresenter
        // runs only on creation, so it is registered once.
        if (receiveRedPacketView == null) {
            receiveRedPacketView = LiveModelViewReceiveRedPackageMsgV610(activity, roomLayout)
            receiveRedPacketView?.onCreate()
            registerPresenter(receiveRedPacketView)
        }
        receiveRedPacketView?.receiveRedPackageMsg(msg)
    }

    /**
     * Posts a local two-span line, a white label and a yellow body, through the same path as other
     * chat items, so it counts toward the 200-item cap.
     */
    fun sendHostLeaveNotice() {
        LogUtil.debug(logTag, "hostLeave")
        val bean = ChatEntityV630()
        val list = ArrayList<ChatEntityV630ListBean>()
        val _bean = ChatEntityV630ListBean()
        _bean.kind = "text"
        _bean.content = "直播消息："
        _bean.color = "#ffffff"
        list.add(_bean)
        val _bean1 = ChatEntityV630ListBean()
        _bean1.kind = "text"
        _bean1.content = "主播离开一下，精彩不中断，不要走开哦"
        _bean1.color = "#EFDA4B"
        list.add(_bean1)
        bean.list = list
        val item = LiveBarrageAdapterItemV3()
        item.bean = bean
        updateBarrageList(item)
    }

    fun onColorBarrage(im: ColorBarrageIM?): Unit? {
        return chatView?.enqueueBarrage(im)
    }

    /**
     * Counterpart of sendHostLeaveNotice with the return text, built and posted the same way.
     */
    fun sendHostBackNotice() {
        LogUtil.debug(logTag, "hostBack")
        val bean = ChatEntityV630()
        val _list = ArrayList<ChatEntityV630ListBean>()
        val _bean = ChatEntityV630ListBean()
        _bean.kind = "text"
        _bean.content = "直播消息："
        _bean.color = "#ffffff"
        _list.add(_bean)
        val bean1 = ChatEntityV630ListBean()
        bean1.kind = "text"
        bean1.content = "主播回来啦，视频即将恢复"
        bean1.color = "#EFDA4B"
        _list.add(bean1)
        bean.list = _list
        val item = LiveBarrageAdapterItemV3()
        item.bean = bean
        updateBarrageList(item)
    }

    /**
     * Refreshes cached totals, then builds a chat line: one image per sender tag, the sender name
     * in its color, or the fallback text when the name is null, with the profile option, the gift
     * text, the gift icon and, when more than one was sent, a count such as *3. The line goes
     * through updateBarrageList and addGiftMsg2. Gifts for this room with a box_id also play the
     * red packet animation and enter the red packet area.
     */
    fun refreshGiftMsg(msg: IMGiftMsg?) {
        if (msg == null) return
        val total_cm = msg.total_cm
        val room_cm = msg.room_cm
        val total_diamonds_receive = msg.total_diamonds_receive
        val room_diamonds = msg.room_diamonds
        val ts = msg.ts
        updateRoomInfo(total_cm, room_cm, total_diamonds_receive, room_diamonds, ts)

        val item = LiveBarrageAdapterItemV3()
        // Tapping a name routes to the host activity's own profile dialog; other activity types
        // ignore it.
        item.funShowUserInfoDialog = { userId: String ->
            val hostActivity = activity
            if (hostActivity is LiveTrtcActivity) {
                hostActivity.showDialogUserInfo(userId)
            }
            if (hostActivity is LiveActivityTrtcConference) {
                hostActivity.showDialogUserInfo(userId)
            }
        }

        val bean = ChatEntityV630()
        bean.senderId = msg.u?.id
        val list = ArrayList<ChatEntityV630ListBean>()
        val tags = msg.u?.tags
        if (tags != null && tags.isNotEmpty()) {
            tags.forEach { tag ->
                val _bean = ChatEntityV630ListBean()
                _bean.kind = "img"
                _bean.img_url = tag
                list.add(_bean)
            }
        }
        val bean1 = ChatEntityV630ListBean()
        bean1.kind = "text"
        bean1.color = msg.u?.user_name_color
        bean1.content = msg.u?.name ?: "："
        bean1.option = "profile"
        list.add(bean1)
        val bean2 = ChatEntityV630ListBean()
        bean2.kind = "text"
        bean2.content = "送了" + msg.name
        list.add(bean2)
        val bean3 = ChatEntityV630ListBean()
        bean3.kind = "img"
        bean3.img_url = msg.icon
        list.add(bean3)
        if (msg.gift_count > 1) {
            val bean4 = ChatEntityV630ListBean()
            bean4.kind = "text"
            bean4.content = "*" + msg.gift_count
            list.add(bean4)
        }
        bean.list = list
        item.bean = bean
        updateBarrageList(item)

        addGiftMsg2(msg)
        if (ValidationUtils.isStringNotEmpty(msg.room_id) && msg.room_id == LiveParamHolder.getLiveParam()?.room_id?.toString() && ValidationUtils.isStringNotEmpty(msg.box_id)) {
            playRedPacketAreaAnimation()
            redPacketArea?.addGift(msg)
        }
    }

    /**
     * Maps the more-function menu: chat opens input, clear reloads gift data, mic opens diamond
     * goods, more activities dismisses the dialog, switch camera opens the audience option dialog,
     * share shares and task goes to login. pendantIcon opens this dialog only when task_switch is
     * true and the icon exists.
     */
    fun initJalmeTroDialog() {
        val callbacks = MoreFunctionCallbacks()
        callbacks.onChat = { showInputDialog() }
        callbacks.onClear = { reloadBusiness() }
        callbacks.onMic = {
            activity?.let { DiamondGoodsActivity.showActivity(it, "live_diamond") }
        }
        callbacks.onMoreActivities = { jalmeTroDialog?.dismiss() }
        callbacks.onSwitchCamera = { audienceOptionDialog?.show() }
        callbacks.onShare = { share() }
        callbacks.onTask = { goToLogin() }
        jalmeTroDialog = context?.let { LiveJalmeTroDialog(it, callbacks) }
        if (LiveParamHolder.getRoomInfo()?.task_switch == true && pendantIcon != null) {
            pendantIcon?.setOnClickListener { onTaskClick() }
        }
    }

    /**
     * Only the current host's id updates the cached follow state and the fans image; other ids are
     * ignored.
     */
    fun updateHostFollowState(userId: String?, followState: Int) {
        LogUtil.debug(logTag, "refreshHostFollowState,userId=$userId,followState=$followState")
        val liveParam = LiveParamHolder.getLiveParam()
        if (liveParam?.host_id != userId) return
        LiveParamHolder.getRoomInfo()?.follow_state = followState
        fansView?.updateFansImage()
    }
    /**
     * Holds the private chat conversation view built in setupRoomViews; its click listener from
     * initRoomViews only sends a tracking event.
     */
    private var conversationContainer: RelativeLayout? = null

    /**
     * track_location 0 uses the general float queue and 1 the IM queue; other values are dropped.
     */
    fun dispatchFloatMsg(imFloatMsg: IMFloatMsg) {
        when (imFloatMsg.track_location) {
            0 -> floatWindow?.enqueue(imFloatMsg)
            1 -> floatWindow?.enqueueImMsg(imFloatMsg)
        }
    }

    /**
     * Without an activity the adapter stays null, and updateBarrageList then adds nothing.
     */
    fun initBarrageRecyclerView() {
        LogUtil.d(tag, "initBarrageRecyclerView")
        barrageAdapter = activity?.let { LiveBarragesAdapterV3(it) }
        barrageAdapter?.let {
            barrageListView?.adapter = it
        }
        barrageListView?.adapter = barrageAdapter
    }

    fun onLiveNotify(liveNotify: LiveNotify): Unit? {
        return floatWindow?.enqueue(liveNotify)
    }

    /**
     * A sent question is refused with a toast for muted users and otherwise goes to the presenter
     * as text. The view starts hidden until onCommunicateMsg shows it.
     */
    fun initCommunicateMsgView() {
        LogUtil.d(tag, "initCommunicateMsgView")
        communicateMsgView?.setSendCommunicateMsg(object : CommunicateMsgView.SendMsgListener {
            override fun onSendMsg(text: String?) {
                // Muted users may not send barrages
                if (LiveUserInfoCache.roomInfo?.is_mute == true) {
                    ToastUtils2.showShortToast(context, "\u60a8\u5df2\u88ab\u7981\u8a00\uff0c\u4e0d\u80fd\u53d1\u5f39\u5e55")
                    return
                }
                presenter?.sendText("" + text)
            }
        })
        communicateMsgView?.visibility = View.GONE
    }

    /**
     * Caches the room info and its clock offset in seconds: a local time of 1000100 s against a
     * server ts of 1000000 s stores 100. If the room continues, room views are set up, the hat
     * entry, smash egg and first recharge views follow their switches, week star medals are shown,
     * the gift wall callbacks are rebuilt, and audience tasks load only when audience_task_switch
     * is on.
     */
    fun applyRoomInfo(fromCache: Boolean, roomInfo: RoomInfoBean) {
        LiveUserInfoCache.roomInfo = roomInfo
        val diffTime = System.currentTimeMillis() / 1000 - roomInfo.ts
        LiveUserInfoCache.roomInfo?.diffTime = diffTime
        // Neither flag set: reopen the room in a new activity and close the current one
        if (!enabled && !isHost) {
            val context = context
            if (context != null) {
                LiveTrtcActivity.start(context, liveParam)
            }
            ActivityUtils.finishActivity(LiveTrtcActivity::class.java)
            return
        }
        setupRoomViews()
        setEntryIconVisible(roomInfo.hat_lottery_switch)
        if (roomInfo.egg_switch) {
            eggLayout?.visibility = View.VISIBLE
            initSmashEggDialog()
        }

        // kind 1 means the first recharge offer applies; only audience members see its avatar and
        // bubble.
        showFirstRecharge = roomInfo.recharge_info?.kind == 1
        firstRechargeIconUrl = roomInfo.recharge_info?.banner_icon_url
        if (showFirstRecharge && LiveUserInfoCache.liveParam?.isHost != true) {
            giftAvatar?.visibility = View.VISIBLE
            ImageLoader.loadImageSimple(context, roomInfo.recharge_info?.task_icon_url, giftAvatar)

            bubbleText?.visibility = View.VISIBLE
            bubbleText?.text = roomInfo.recharge_info?.bubble_text
        } else {
            giftAvatar?.visibility = View.GONE
            bubbleText?.visibility = View.GONE
        }
        weekStarView?.addIcons(roomInfo.week_start_medal, roomInfo.week_total_start_medal)
        // Runs after showFirstRecharge and firstRechargeIconUrl are set, so the gift wall
        // arguments carry the current values.
        initGiftView()

        if (roomInfo.audience_task_switch) {
            presenter?.loadUserTask()
        } else jalmeTroView?.visibility = View.GONE
    }

    /**
     * Order: header views, rank data, the red packet area and the PK view come first; the private
     * chat view reads room info; the mai controller, audience list, back click, more-function
     * dialog, fans view and noble reminder follow. initMaiView dereferences roomLayout with !!, so
     * it must be bound.
     */
    fun setupRoomViews() {
        initRoomViews()
        val roomInfo = LiveUserInfoCache.roomInfo
        updateRankData(roomInfo?.rankings_list, roomInfo?.contribution_rank_list)
        initRedPacketArea()
        initPKModelView()
        privateChatConversation = LiveModelViewPrivateChatHostConversation(activity,
                conversationContainer,
                LiveUserInfoCache.roomInfo?.show_talk == true,
                LiveUserInfoCache.liveParam?.isHost == true,
                LiveUserInfoCache.roomInfo?.host_name.toString() + "",
                LiveUserInfoCache.roomInfo?.host_icon_url.toString() + "",
                "" + LiveUserInfoCache.liveParam?.host_id)

        privateChatConversation?.start()
        privateChatConversation?.let { registerPresenter(it) }
        initMaiView()
        initLiveUsersModelView()
        bindBackClick()
        initJalmeTroDialog()
        initFansModelView()
        showNobleReminder()
    }

    /**
     * Binds header clicks and images from cached room info; a missing pendant_url hides giftIconR.
     * It ends by starting the gift icon animation.
     */
    fun initRoomViews() {
        closeImage?.setOnClickListener { onCallbackClick() }
        if (!TextUtils.isEmpty(LiveUserInfoCache.roomInfo?.pendant_url)) {
            ImageLoader.loadImageWithDefaults(context, LiveUserInfoCache.roomInfo?.pendant_url, 0, giftIconR)
        } else {
            giftIconR?.visibility = View.GONE
        }
        LiveUserInfoCache.roomInfo?.host_icon_url?.let { url ->
            ImageLoader.loadImageNoPlaceholder(context, url, 0, avatarImage)
        }
        countText?.text = LiveUserInfoCache.roomInfo?.host_name
        bottomLeftPanel?.setOnClickListener { v -> onHostInfoClick() }
        conversationContainer?.setOnClickListener { v -> onEventButtonClick() }
        bottomPanelB?.setOnClickListener { v -> onPraiseClick() }
        panelIconV?.setOnClickListener { v -> onHostOptionClick() }

        val isCert = LiveUserInfoCache.roomInfo?.is_certification == 1
        certificationImage?.visibility = if (isCert) View.VISIBLE else View.GONE
        certificationImage?.setOnClickListener { v -> onCertificationClick() }

        showGiftIconAnimation()
    }

    /**
     * Applies live_pk from the param stored by onLiveParamLoaded once the PK view exists;
     * otherwise nothing happens.
     */
    fun updateLivePk() {
        if (liveParam?.live_pk != null && pkModelView != null) {
            pkModelView?.updatePkInfo(liveParam?.live_pk)
        }
    }

    fun refreshGiftRank(msg: IMGiftMsg?) {
        if (msg == null) {
            return
        }
        updateRankData(msg.rankings_list, msg.contribution_rank_list)
    }

    /**
     * Skipped when the app version is below the message's app_ver. For this room the gift enters
     * the red packet area, animates and, unless floating, joins the second gift queue. The red
     * packet area animation plays for every message that passes the version check, whatever its
     * room.
     */
    fun handleGiftMsg2(msg: IMGiftMsg?) {
        if (msg == null) {
            return
        }
        val currVerName = AppInfoUtil.getVersionName()
        val miniVer = msg.app_ver
        if (currVerName != null && miniVer != null && AppInfoUtil.isVersionBelow(currVerName, miniVer)) {
            return
        }
        if (msg.room_id == "" + LiveUserInfoCache.liveParam?.room_id) {
            redPacketArea?.addGift(msg)
            giftEntryView?.addAnimation(msg.svga_url)
            if (!msg.floating) {
                giftMsgModelView?.enqueueSecondGift(msg)
            }
        }
        playRedPacketAreaAnimation()
    }

    /**
     * Ignores null beans; the dialog is built once, when a context exists, then refilled with each
     * bean and shown.
     */
    fun showFirstRechargeDialog(show: Boolean, bean: LiveFirstRechargeBean?) {
        if (bean == null) return
        if (firstRechargeDialog == null) {
            firstRechargeDialog = context?.let { c: Context -> LiveFirstRechargeDialog(c) }
        }
        firstRechargeDialog?.setData(bean)
        firstRechargeDialog?.show()
    }

    /**
     * Ignores empty system messages. The JSON round trip converts the message list into
     * ChatEntityV630ListBean entries for the chat list.
     */
    fun addSystemMsgBarrage(it: LiveSystemMsgBean?) {
        if (it == null || it.list == null || it.list.isEmpty()) return
        val chat = ChatEntityV630()
        chat.list = JsonUtil.fromJsonList(
            JsonUtil.toJson(
                it.list
            ), ChatEntityV630ListBean::class.java
        )
        val i = LiveBarrageAdapterItemV3()
        i.bean = chat
        updateBarrageList(i)
    }

    /**
     * A named image adds a heart. Tapping an audio item marks it played and refreshes its row at
     * its index in the adapter data, then downloads the audio if needed and plays it.
     */
    fun addChatBarrage(it: ChatEntityV630) {
        if (!ActivityUtils.isActivityAlive(activity)) return
        if (!TextUtils.isEmpty(it.image_name)) {
            heartLayout?.addHeart(it.image_name)
        }
        val i = LiveBarrageAdapterItemV3()
        i.bean = it
        i.funShowUserInfoDialog = { showUserInfoDialog(it) }
        i.funOnAudioClick = { item: LiveBarrageAdapterItemV3, url: String ->
            if (ActivityUtils.isActivityAlive(activity)) {
                var indexOfItem = 0
                val barrageAdapter = this.barrageAdapter
                val items = barrageAdapter?.getData()
                if (barrageAdapter != null && items != null) {
                    indexOfItem = items.indexOf(item)
                }
                item.voiceMsgPlayed = true
                this.barrageAdapter?.setData(indexOfItem, item)
                voiceMsgView?.checkDownLoadAndPlayAudio(url) {
                    // After playback the item is refreshed again on the main thread, while the
                    // activity is alive.
                    if (ActivityUtils.isActivityAlive(activity)) {
                        ThreadUtils2.runOnMainThread {
                            val index = this.barrageAdapter?.getData()?.indexOf(item) ?: 0
                            this.barrageAdapter?.setData(index, item)
                        }
                    }
                }
            }
        }
        updateBarrageList(i)
    }

    private var popupWindow: PopupWindow? = null

    /**
     * Root of the overlay, bound in onViewCreated. Most modules attach to it, and initView's
     * wealth overlay and initMaiView dereference it with !!.
     */
    private var roomLayout: RelativeLayout? = null

    /**
     * Maps fan view actions: cancel refreshes the follow state or asks for login, a selected item
     * starts a private chat, a name opens the profile, retry opens input, confirm reloads gift
     * data, a count selects that gift in the gift wall, and close asks for login only when logged
     * out. onTextChanged is copied from callback at this moment.
     */
    fun initFansModelView() {
        val params = CallbackHolder()
        params.activity = activity
        params.view = roomLayout
        params.onCancel = {
            val loggedIn = ServerHandler.isLoggedIn()
            if (loggedIn) {
                presenter?.refreshFollowState()
            } else {
                goToLogin()
            }
        }
        params.onSelectedItem = { chatUserId, chatUserName, chatUserIcon ->
            privateChatConversation?.startChat(chatUserId, chatUserName, chatUserIcon)
        }
        params.onNameSubmit = this::showUserInfoDialog
        params.onRetry = {
            showInputDialog()
        }
        params.onConfirm = {
            reloadBusiness()
        }
        params.onCountSelected = { t ->
            giftWallDialog?.selectGift(t.toString())
        }
        params.onTextChanged = callback?.onTextChanged
        params.onClose = {
            val loggedOut = !ServerHandler.isLoggedIn()
            if (loggedOut) {
                goToLogin()
            }
        }


        fansView = LiveModelViewFans650(params)
        // onCreate runs before registration with registerPresenter, matching the audience list setup below.
        fansView?.onCreate()
        registerPresenter(fansView)
    }

    /**
     * Only hides; false leaves the container as it is.
     */
    fun hideBottomContainer(hide: Boolean) {
        if (hide) {
            bottomContainer?.visibility = View.GONE
        }
    }


    /**
     * Builds the shared gift wall callbacks: first opens the red packet sender, second loads first
     * recharge data, third is copied from callback now, fourth moves bottomContainer to a 71 dp
     * bottom margin and shows the bottom views. The dialog made here is replaced on each
     * showGiftWallDialog call, which reuses giftWallModel.
     */
    fun initGiftView() {
        giftWallModel = FourActionCallbacks()
        giftWallModel?.firstAction = {

            redPackageSendView?.showDialog()
        }
        giftWallModel?.secondAction = {
            presenter?.loadFirstRecharge()
        }
        giftWallModel?.thirdAction = callback?.thirdAction
        giftWallModel?.fourthAction = {
            if (bottomContainer != null) {
                val lp = bottomContainer?.layoutParams as ViewGroup.MarginLayoutParams
                lp.bottomMargin = AppUtil.dp2px(71f)
                bottomContainer?.layoutParams = lp
                setBottomViewsVisible(true)
            }

        }

        val args = Bundle()
        args.putInt("room_id", roomId)
        args.putBoolean("show_first_recharge", showFirstRecharge)
        args.putString("first_recharge_icon_url", firstRechargeIconUrl
                ?: "")
        giftWallDialog = LiveTrtcGiftWallDialog()
        giftWallDialog?.arguments = args
        giftWallModel?.let { giftWallDialog?.setCallBack(it) }

    }

    /**
     * A null or non-200 result shows a failure toast, using the server message when a param exists
     * and the message is non-empty, and finishes LiveTrtcActivity. On success callback.onEnd runs,
     * the param, host flag and living flag are stored, and room info is requested; onRoomInfo
     * routes its result to applyRoomInfo.
     */
    fun onLiveParamLoaded(liveParam: LiveParamBean?, resultCode: Int?, errorMessage: String?) {
        if (resultCode == null || resultCode != 200) {
            if (liveParam == null) {
                ToastUtils2.showShortToast("进入直播失败")
            }
            if (liveParam != null) {
                ToastUtils2.showShortToast(if (TextUtils.isEmpty(errorMessage)) "进入直播失败" else errorMessage)
            }
            ActivityUtils.finishActivity(LiveTrtcActivity::class.java)
            return
        }
        callback?.onEnd?.invoke()
        this.liveParam = liveParam
        this.isHost = liveParam?.isHost ?: true
        this.enabled = liveParam?.living ?: true
        presenter?.loadRoomInfo()
    }

    /**
     * Builds the enter effect presenter on the top banner views and the system message queue on
     * the bottom banner views; onMemberJoin feeds both.
     */
    fun initPendantViews() {
        joinSvgaPresenter = EnterLiveEffectPresenter(
                topBannerLayout,
                barrageContainer,
                closeIcon,
                descText,
                secondSvgaEffect
        )
        registerPresenter(joinSvgaPresenter)
        bottomBarView = SystemMsgQueuePresenter(
                bottomBannerLayout,
                bottomBannerImage,
                bottomBannerBadge,
                bottomBannerLabel,
                bottomBannerSvga,
                bottomBannerArrow
        )
        registerPresenter(bottomBarView)
    }

    /**
     * Distributes pendants only when the flag is true; initPresenter's onPendants passes its
     * success value here, so a failed load changes nothing.
     */
    fun handlePendants(isFirstPush: Boolean, pendants: List<LiveRoomPendantInfo>) {

        if (isFirstPush) {
            distributePendants(pendants)
        }
    }

    /**
     * User clicks open the profile and track; a members update refreshes the cached counts and
     * diamonds, the member count label and the guard count.
     */
    fun initLiveUsersModelView() {

        val currentParam: LiveParamBean? = LiveUserInfoCache.liveParam
        audienceListView = LiveModelViewAudienceList(activity, this.roomLayout, currentParam?.room_id,
                { userId ->
                    LogUtil.d(this.logTag, "initLiveUsersModelView,showUserInfoDialog,userId=$userId")
                    this.showUserInfoDialog(userId)
                    StatUtil.onEvent(52003002)
                },
                { liveMembers ->
                    LogUtil.d(this.logTag, "initLiveUsersModelView,updateLiveParam,liveMembers=$liveMembers")
                    LiveUserInfoCache.roomInfo?.member_count = liveMembers.member_count
                    LiveUserInfoCache.roomInfo?.watched_count = liveMembers.watched_count
                    LiveUserInfoCache.roomInfo?.total_cm = liveMembers.total_cm
                    LiveUserInfoCache.roomInfo?.total_diamonds_receive = liveMembers.total_diamonds_receive
                    LiveUserInfoCache.roomInfo?.room_diamonds = liveMembers.room_diamonds

                    this.memberCountView?.text = "${NumberFormatUtil.formatCount(LiveUserInfoCache.roomInfo?.member_count)}人"

                    guardView?.updateGuardNum("${liveMembers.guardian_numbers}")

                },
                {
                    LogUtil.d(this.logTag, "initLiveUsersModelView,updateLiveUsers")
                })

        audienceListView?.onCreate()
        registerPresenter(audienceListView)
    }

    /**
     * Same visibility rule as updateAudienceTasks but for task beans; a null task list is replaced
     * by an empty one.
     */
    fun updateJalmeTro(show: Boolean, taskBean: LiveUserTaskBean) {
        if (!(LiveUserInfoCache.liveParam?.isHost == true) && ValidationUtils.isCollectionNotEmpty(taskBean.task_list)) {
            this.jalmeTroView?.visibility = View.VISIBLE
            this.jalmeTroView?.setTaskList(taskBean.task_list ?: ArrayList())
        } else {
            this.jalmeTroView?.visibility = View.GONE
        }
    }

    /**
     * The click listener is set only when showing; hiding keeps any earlier listener on the gone
     * view.
     */
    fun setEntryIconVisible(visible: Boolean) {
        if (visible) {
            entryIcon?.visibility = View.VISIBLE
            entryIcon?.setOnClickListener { onMagicHatClick(it) }
        } else {
            entryIcon?.visibility = View.GONE
        }
    }
    var avatarDecorIcon: ImageView? = null
    var giftIconSvga: SVGAImageView? = null

    // The dialog-opening events below (@Subscribe) reach the fragment only while it is on the bus.
    override fun useEventBus(): Boolean = true

    /**
     * Inflates the layout by its resource id; all view lookups happen in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(2131560069, container, false)
    }

    // region 发送弹幕
    fun sendBarrage(
        text: String?,
        walletLevel: String?,
        position: Int,
        isMemberColor: Boolean
    ) {
        // Needs login. The text is trimmed of spaces and control characters, and an empty or null
        // result does nothing. Muted users get a toast. Colored member barrages need a wealth
        // level and are paid for through the API; plain ones go straight to the presenter.
        if (!ServerHandler.isLoggedIn()) {
            goToLogin()
            return
        }

        val content = text?.trim { it <= ' ' }
        if (content != null && content.length > 0) {
            val trtcParam = LiveUserInfoCache
            trtcParam.roomInfo?.let { roomInfo ->
                if (roomInfo.is_mute) {
                    ToastUtils2.showShortToast(context, "您已被禁言，不能发弹幕")
                    return@sendBarrage
                }
            }

            if (isMemberColor) {
                // 会员彩色弹幕
                if (ValidationUtils.isStringEmpty(walletLevel)) {
                    ToastUtils2.showShortToast(context, "财富等级不够，不支持发送彩色弹幕")
                    return
                }

                // Both callbacks switch to the main thread. Any non-empty server msg is toasted,
                // and only state 200 passes the data to dealColorBarrageResponse with position as
                // its mode.
                ApiClient.getInstance().apiService.payColorBarrage(
                    trtcParam.liveParam?.room_id ?: 0,
                    walletLevel,
                    content
                ).enqueue(object : Callback<BaseResponse<ColorBarragePayResponse>> {
                    // A network failure shows a toast; no retry is made.
                    override fun onFailure(
                        call: Call<BaseResponse<ColorBarragePayResponse>>,
                        t: Throwable
                    ) {
                        ThreadUtils2.runOnMainThread {
                            ToastUtils2.showShortToast("网络异常，发送失败")
                        }
                    }

                    override fun onResponse(
                        call: Call<BaseResponse<ColorBarragePayResponse>>,
                        response: Response<BaseResponse<ColorBarragePayResponse>>
                    ) {
                        val self = this@LiveTrtcOptionBusinessFragment
                        ThreadUtils2.runOnMainThread {
                            val body: BaseResponse<ColorBarragePayResponse>? =
                                response.body()
                            if (ValidationUtils.isStringNotEmpty(body?.msg)) {
                                ToastUtils2.showToast(body?.msg)
                            }

                            if (body != null && body.state == 200) {
                                self.dealColorBarrageResponse(body.data, position)
                            }
                        }
                    }
                })
            } else {
                // 白色普通弹幕
                presenter?.sendText(content)
            }
        }
    }
    // endregion

    fun setCallback(callback: LiveRoomCallbacks?) {
        // Call before onViewCreated: initPresenter and initView copy callback members when they
        // run, as do initGiftView, initFansModelView and initPKModelView later, and a copy does
        // not follow a later change.
        this.callback = callback
    }

    /**
     * Cancels the gift icon timer and releases smash egg resources before the base teardown.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        smashEggDialog?.let {
            smashEggDialog?.releaseResources()
        }
        nobleMemberDialog?.let {
            nobleMemberDialog?.startSvgaAnimations()
        }
        super.onDestroy()
    }

    /**
     * Undoes per-view state: removes the lifecycle listener added in initView, dismisses and drops
     * the level dialog, dismisses the noble popup, cancels and drops the red packet animation and
     * destroys the chat adapter.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        AppInfoUtil.removeLifecycleCallback(activityCallback)
        levelUpdateDialog?.dismiss()
        levelUpdateDialog = null
        noblePopup?.dismiss()
        animatorSet?.cancel()
        animatorSet = null
        barrageAdapter?.destroy()
    }

    /**
     * Opens a fresh gift wall through the same path as the gift button, without its login check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventOpenLiveRoomGiftListDialog(event: EventOpenLiveRoomGiftListDialog) {
        showGiftWallDialog()
    }

    // Skips the default state saving of the fragment
    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * Reads user, room and host ids, binds views by resource id, then creates the presenter before
     * initView, because initView calls stopBusinessPresenter, which needs it. Live params are
     * requested last in both branches.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        currentUserId = ServerHandler.getCurrentUserId().toInt()
        roomId = LiveUserInfoCache.liveParam?.room_id ?: 0
        hostId = (LiveUserInfoCache.liveParam?.host_id ?: "0").toInt()
        roomLayout = view.findViewById(2131367366)
        mainSvgaEffect = view.findViewById(2131368020)
        hostControlLayout = view.findViewById(2131365670)
        audienceControlLayout = view.findViewById(2131365671)
        heartLayout = view.findViewById(2131363459)
        pendantView = view.findViewById(2131366682)
        pendantView2 = view.findViewById(2131366684)
        bottomLayout = view.findViewById(2131365650)
        bottomLinearLayout = view.findViewById(2131365433)
        hatImageView = view.findViewById(2131364002)
        sideLinearLayout = view.findViewById(2131365818)
        panelIconV = view.findViewById(2131365649)
        jalmeTroView = view.findViewById(2131370612)
        giftIconContainer = view.findViewById(2131368027)
        avatarImage = view.findViewById(2131364506)
        countText = view.findViewById(2131365656)
        weekStarView = view.findViewById(2131365677)
        nobleIcon = view.findViewById(2131364351)
        redPacketArea = view.findViewById(2131366953)
        redPacketLinearLayout = view.findViewById(2131365674)
        giftIconR = view.findViewById(2131368028)
        giftIconSvga = view.findViewById(2131368029)
        bottomContainer = view.findViewById(2131365822)
        floatWindow = view.findViewById(2131363271)
        entryIcon = view.findViewById(2131363992)
        backLayout = view.findViewById(2131365644)
        avatarDecorIcon = view.findViewById(2131363959)
        closeImage = view.findViewById(2131363919)
        bottomPanelB = view.findViewById(2131367310)
        bottomRelativeView = view.findViewById(2131365675)
        pendantIcon = view.findViewById(2131365668)
        closeIcon = view.findViewById(2131363918)
        giftAvatar = view.findViewById(2131363958)
        bubbleText = view.findViewById(2131368912)
        avatarFrame = view.findViewById(2131364041)
        secondSvgaEffect = view.findViewById(2131368019)
        communicateMsgView = view.findViewById(2131362705)
        barrageListView = view.findViewById(2131365651)
        topBannerLayout = view.findViewById(2131367118)
        barrageContainer = view.findViewById(2131365796)
        certificationImage = view.findViewById(2131364612)
        descText = view.findViewById(R.id.tv_desc)
        redPacketSvgaEffect = view.findViewById(2131365795)
        bottomBannerLayout = view.findViewById(2131370490)
        bottomBannerImage = view.findViewById(2131370488)
        bottomBannerBadge = view.findViewById(2131370489)
        bottomBannerLabel = view.findViewById(2131370362)
        bottomBannerSvga = view.findViewById(2131370492)
        bottomBannerArrow = view.findViewById(2131370491)
        memberCountView = view.findViewById(2131368952)
        bottomLeftPanel = view.findViewById(2131365669)
        eggLayout = view.findViewById(2131363262)
        levelBgIconView = view.findViewById(2131367400)
        levelUserNameView = view.findViewById(2131370343)
        bottomAvatar = view.findViewById(2131367399)
        bottomNameText = view.findViewById(2131370342)
        bottomRightPanel = view.findViewById(2131365436)
        initPresenter()
        initView()
        // A second open re-enters the room without running the first-enter hook.
        // it runs only on a first entry.
        if (LiveUserInfoCache.liveParam?.isSecondOpen == true) {
            presenter?.loadLiveParams()
        } else {
            callback?.onFirstEnter?.invoke()
            presenter?.loadLiveParams()
        }
        val map: MutableMap<String, String> = LinkedHashMap()
        map["anchor_id"] = "" + LiveUserInfoCache.liveParam?.host_id
        StatUtil.onEvent(53808001, map)
    }

    /**
     * Each event opens a new income dialog on the child fragment manager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openAnchorIncomeDialog(event: OpenLiveAnchorIncomeDialogEvent) {
        LiveIncomeDialog().show(childFragmentManager, "income_dialog_tag")
    }

    /**
     * Uses the event's host flag rather than the cached one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openAnchorLevelDialog(event: OpenLiveAnchorLevelDialogEvent) {
        val isHost = event.is_host
        val dialog = context?.let { LiveAnchorLevelDialog(it, roomId, isHost) }
        dialog?.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openAnchorTaskDialog(event: OpenLiveAnchorTaskDialogEvent) {
        LiveAnchorTaskDialog().show(childFragmentManager, "task_dialog_tag")
    }

    /**
     * The canteen dialog is built once and shown only when not already showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openCanteenDialog(event: OpenCanteenDialogEvent) {
        if (canteenDialog == null) {
            canteenDialog = context?.let { LiveCanteenMainDialog(it, roomId) }
        }
        if (canteenDialog?.isShowing == false) {
            canteenDialog?.show()
        }
    }

    /**
     * Room id 0 is ignored and a visible lottery dialog blocks a second one; otherwise a new
     * dialog replaces the field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openDiscountLotteryDialog(event: OpenLiveDiscountLotteryDialogEvent) {
        if (event.roomId == 0) {
            return
        }
        if (lotteryDialog?.isVisible == true) {
            return
        }
        val dialog = LiveDiscountLotteryDialog.newInstance(event.roomId)
        lotteryDialog = dialog
        dialog?.show(childFragmentManager, "lottery_dialog_tag")
    }

    /**
     * Room id 0 and a visible result dialog are ignored. A draw with data opens the draw variant
     * filled with the gift data; anything else opens the plain variant.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openDiscountLotteryResultDialog(event: OpenLiveLotteryResultDialogEvent) {
        if (event.roomId == 0) {
            return
        }
        if (lotteryResultDialog?.isVisible == true) {
            return
        }
        if (event.isDraw && event.data != null) {
            lotteryResultDialog = LiveDiscountLotteryResultDialog.newInstance(event.roomId, true)
            val data: LiveDiscountGiftDrawBean? = event.data
            if (data != null) {
                lotteryResultDialog?.setGiftData(data)
            }
            lotteryResultDialog?.show(childFragmentManager, "result_dialog_tag")
        } else {
            val dialog = LiveDiscountLotteryResultDialog.newInstance(event.roomId, false)
            lotteryResultDialog = dialog
            dialog?.show(childFragmentManager, "result_dialog_tag")
        }
    }
    private var init = true
    private var isStarted = false
    private var isLoaded = false
    private var lastTouchY = 0f
    private var audienceOptionView: LiveModelViewDialogAudienceOption? = null
    private var wealthLevelUpdateView: LiveWealthLevelUpdateView? = null
    private var enterEffectView: EnterEffectView? = null
    private var linkStatusList: List<LiveParamLinkStatusItem>? = null
    private var roundRectImageView: RoundRectImageView? = null

    /**
     * Maps mai controller events to room callbacks. The first toggle reports 12066 or 12064; the
     * second runs the auth check as a non-apply and the third as an apply; the fourth reports
     * 12061 and runs onAction. Each result reports an accept or reject code with the user id, and
     * the second action refreshes mac status. The controller needs roomLayout, dereferenced with
     * !!.
     */
    private fun initMaiView() {
        val maiCallbacks = LiveV650CallbackHolder().apply {
            onFirstAction = {
                callback?.firstAction?.invoke()
            }
            onSecondAction = { updateMacStatus() }
            onFirstToggle = {
                callback?.onInfo?.invoke(if(it) 12066 else 12064, null, LiveUserInfoCache.liveParam?.host_id)
            }
            onSecondToggle = {
                checkMaiAuth(false, it)
            }
            onThirdToggle = {
                checkMaiAuth(true, it)
            }
            onFourthToggle = {
                callback?.onInfo?.invoke(12061, null, LiveUserInfoCache.liveParam?.host_id)
                callback?.onAction?.invoke()
            }
            onTextResult = {
                showUserInfoDialog(it)
            }
            onSecondResult = { accept, userId ->
                callback?.onInfo?.invoke(
                    if (accept) 12074 else 12075,
                    null,
                    userId.toString())
            }
            onFirstResult = { accept, userId ->
                callback?.onInfo?.invoke(
                    if (accept) 12076 else 12077,
                    null,
                    userId.toString())
            }
            onThirdResult = { accept, userId ->
                callback?.onInfo?.invoke(
                    if (accept) 12070 else 12072,
                    null,
                    userId.toString())
            }
            onPrimaryResult = { accept, userId ->
                callback?.onInfo?.invoke(
                    if (accept) 12068 else 12069,
                    null,
                    userId.toString())
            }
        }

        contributionView = LiveMaiController(
            activity,
            roomLayout!!,
            "${LiveUserInfoCache.liveParam?.room_id}",
            "${LiveUserInfoCache.liveParam?.host_id}",
            "${LiveUserInfoCache.liveParam?.selfUserId()}",
            LiveUserInfoCache.liveParam?.isHost ?: false,
            maiCallbacks
        ).apply {
            start()
        }.also {
            registerPresenter(it)
        }

    }

    /**
     * Pushes the red packet strip below the status bar and sizes the bottom layout to 28 percent
     * of the screen height: a 2400 px screen gives 672 px. Both layouts need MarginLayoutParams
     * for these casts.
     */
    private fun adjustLayoutMargins() {
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(context)
        if (statusBarHeight > 0) {
            val lp = redPacketLinearLayout?.layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin = statusBarHeight
            redPacketLinearLayout?.layoutParams = lp
        }

        if (AppUtil.getScreenHeight(context) > 0) {
            val lp = bottomLayout?.layoutParams as ViewGroup.MarginLayoutParams
            lp.height = (AppUtil.getScreenHeight(context) * 0.28).toInt()
            bottomLayout?.layoutParams = lp
        }
    }
    /**
     * Skipped when the page is invalid or a prompt is already showing. The prompt cannot be
     * cancelled by back or an outside touch; confirm opens diamond goods with the sendredbag
     * source and cancel does nothing.
     */
    private fun showRechargeDialog() {
        if (isPageInvalid()) return
        if (commonDialog?.isShowing == true) return
        commonDialog = CommonDialog(context).apply {
            setMessage("\u5f53\u524d\u4f59\u989d\u4e0d\u8db3\uff0c\u662f\u5426\u53bb\u5145\u503c")
            setTitle(MyApplication.getToString(R.string.tip))
            setCancelText(MyApplication.getToString(R.string.cancel))
            setConfirmText(MyApplication.getToString(R.string.action_recharge))
            setCancelable(false)
            setListener(object : CommonDialog.ActionListener {
                override fun onCancel() {
                }

                override fun onConfirm() {
                    this@LiveTrtcOptionBusinessFragment.context?.apply {
                        DiamondGoodsActivity.showActivity(this, "sendredbag")
                    }
                }
            })
            show()
        }
    }

    private fun bindBackClick() {
        backLayout?.setOnClickListener {
            onAudienceOptionClick(it)
        }
    }

    //显示礼物图标动画
    private fun showGiftIconAnimation() {
        // The gift icon opens the gift wall; its SVGA plays for one 3 s countdown, then stops and
        // hides.
        giftIconContainer?.setOnClickListener {
            onGiftButtonClick(it)
        }
        giftIconSvga?.visibility = View.VISIBLE
        SvgaUtil.showSvgaFile("live_send_gift_icon_svga.svga", giftIconSvga, null)
        countDownTimer = object : CountDownTimer(3 * 1000L, 3 * 1000L) {
            override fun onTick(p0: Long) {
            }

            override fun onFinish() {
                this@LiveTrtcOptionBusinessFragment.giftIconSvga?.stopAnimation(true)
                this@LiveTrtcOptionBusinessFragment.giftIconSvga?.visibility = View.GONE
            }
        }
        countDownTimer?.start()
    }

    /**
     * With noble_switch off the icon hides and no popup is made. Otherwise a new popup replaces
     * the old one and the icon shows; the reminder text appears only when noble_is_reminder is on
     * and the cached userId differs from today's formatted date. Each content item is appended in
     * its color and style, and a failing item is logged and skipped.
     */
    private fun showNobleReminder() {
        val model = LiveUserInfoCache
        if (model.roomInfo?.noble_switch != true) {
            nobleIcon?.visibility = View.GONE
            return
        }
        noblePopup?.dismiss()
        noblePopup = PopupWindow(context)
        nobleIcon?.visibility = View.VISIBLE
        if (model.roomInfo?.noble_is_reminder == true && model.userId != DateUtils.formatDate(Date())) {
                //显示弹窗
            noblePopup?.contentView = View.inflate(context, R.layout.dialog_live_noble_reminder, null)
            val tvDesc = noblePopup?.contentView?.findViewById<TextView>(R.id.live_noble_popup_desc)

            val sb = SpanUtils()
            val list = model.roomInfo?.noble_reminder_content ?: arrayListOf()
            for (item in list) {
                try {
                    // An unparsable color falls back to a fixed dark grey.
                    val color = try {
                        Color.parseColor(item.color)
                    } catch (e: java.lang.Exception) {
                        Color.parseColor("#282828")
                    }
                    val text = item.content ?: ""

                    sb.append(text)
                        .setForegroundColor(color)
                        .setSpans(StyleSpan(item.style))
                } catch (e: java.lang.Exception) {
                    LogUtil.e(e)
                }
            }

            tvDesc?.text = sb.create()
            //重置其背景

            noblePopup?.setBackgroundDrawable(ColorDrawable(0))

            // Drops below the icon, shifted 64 dp left and 2 dp down.
            noblePopup?.showAsDropDown(
                nobleIcon,
                -DensityUtils.dp2px(64.0f),
                DensityUtils.dp2px(2f)
            )
            tvDesc?.setOnClickListener {
                onPopupCancelClick(it)
            }
        }
        nobleIcon?.setOnClickListener {
            onPopupConfirmClick(it)
        }
    }

    /**
     * Hosts load the host fan list, everyone else the viewer list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openFansDialog(event: OpenLiveFansDialogEvent) {
        if (LiveUserInfoCache.liveParam?.isHost == true) {
            fansView?.loadHostFans()
        } else {
            fansView?.loadViewerFans()
        }
    }

    /**
     * Needs login and a context; builds the hat dialog once and shows it unless already showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openMagicHatDialog(event: OpenLiveMagicHatDialogEvent) {
        if (!ServerHandler.isLoggedIn()) {
            goToLogin()
            return
        }
        if (magicHatDialog == null)
            magicHatDialog = LiveMagicHatDialog(context ?: return, roomId)
        if (magicHatDialog?.isShowing == false)
            magicHatDialog?.show()
    }

    /**
     * Does nothing until initSmashEggDialog has built the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openSmashEggDialog(event: OpenLiveSmashEggDialogEvent) {
        if (smashEggDialog?.isShowing == false)
            smashEggDialog?.show()
    }


    /**
     * Needs login. An open share screen is closed first, then a new one starts for this room's id
     * with kind live.
     */
    fun share() {
        LogUtil.log(logTag, "share")
        if (!ServerHandler.isLoggedIn()) {
            goToLogin()
            return
        }
        if (isInCommonShareActivity()) {
            ActivityUtils.finishActivity(CommonShareActivity::class.java)
        }
        val requestShareBody = RequestShareBody().apply {
            this.id = LiveUserInfoCache.liveParam?.room_id.toString()
            this.kind = "live"
        }
        context?.let { CommonShareActivity.start(it, requestShareBody) }
    }


    /**
     * Builds a new rewards dialog for each non-null bean when a context exists.
     */
    fun showAudienceRewardsDialog(bean: LiveAudienceRewardsBean?) {
        if (bean == null) {
            return
        }
        val dialog = context?.let { LiveAudienceRewardsDialog(it, bean) }
        dialog?.show()
    }

    /**
     * Builds a new reminder dialog for each non-null bean when a context exists.
     */
    fun showBackUserOnlineRemindDialog(bean: LiveBackUserOnlineRemindBean?) {
        if (bean == null) {
            return
        }
        val dialog = context?.let { LiveBackUserOnlineRemindDialog(it, bean) }
        dialog?.show()
    }

    /**
     * After a recharge, tasks reload when audience_task_switch is on and the gift wall refreshes
     * its list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun upDataDiamondCount(rechargeSuccessEvent: RechargeSuccessEvent) {
        LiveUserInfoCache.roomInfo?.let {
            if (it.audience_task_switch) {
                presenter?.loadUserTask()
            }
        }
        giftWallDialog?.refreshGiftList()
    }


    /**
     * live_type defaults to 1. Another PK's start goes to callback.onStop, copied at this moment;
     * icon clicks open profiles.
     */
    fun initPKModelView() {
        pkModelView = LiveModelViewPkV2(
            activity,
            roomLayout,
            LiveUserInfoCache.liveParam?.room_id,
            LiveUserInfoCache.roomInfo?.pk_switch,
            LiveUserInfoCache.liveParam?.live_type ?: 1,
            LiveUserInfoCache.liveParam?.isHost,
            LiveUserInfoCache.liveParam?.live_pk,
            PkCallbacks().apply {
                this.onOtherPk = callback?.onStop
                this.onUserIconClick = {
                    showUserInfoDialog(it)
                }
            }
        )
        // onCreate runs before the view is registered with registerPresenter, and updateLivePk runs last so
        // it applies the current PK state to a view that is already created.
        pkModelView?.onCreate()
        registerPresenter(pkModelView)
        updateLivePk()
    }

    /**
     * Ignored while either lottery dialog is visible. is_result 0 opens the join dialog for the
     * cached room, 0 when missing; other values open the result dialog's non-draw variant.
     */
    fun showLotteryDialog(msg: IMGiftMsg?) {
        if (msg == null) {
            return
        }
        if (lotteryDialog?.isVisible == true) return
        if (lotteryResultDialog?.isVisible == true) return
        if (msg.is_result == 0) { //参与抽奖
            lotteryDialog = LiveDiscountLotteryDialog.newInstance(LiveUserInfoCache.liveParam?.room_id
                    ?: 0)?.apply {
                show(childFragmentManager, "lottery_dialog_tag")
            }
        } else { //查看结果
            lotteryResultDialog = LiveDiscountLotteryResultDialog.newInstance(LiveUserInfoCache.liveParam?.room_id
                    ?: 0, false)?.apply {
                show(childFragmentManager, "lottery_result_dialog_tag")
            }
        }
    }

    /**
     * Requests room pendants through the presenter; initPresenter routes the result to
     * handlePendants.
     */
    fun stopBusinessPresenter() {
        presenter?.loadRoomPendant()
    }

    /**
     * Choosing a gift in the lucky bag dialog selects it in the current gift wall dialog, if one
     * exists.
     */
    fun showFuBagDialog(data: LiveIMFuBagGiftReceived) {
        val mDialog = context?.let {
            LiveReceiveFuBagDialog(it, data) {
                giftWallDialog?.selectGift(giftId = it)
            }
        }
        mDialog?.show()
    }


    /**
     * A level update shows the level dialog and refreshes the profile grade; onReconnect copies
     * callback.onCancel now; exit refreshes the fans image; pendants, room info, user tasks and
     * first recharge go to their handlers. For an audience member, user tasks also update the week
     * star view and its task dialog with the award pool sums.
     */
    fun initPresenter() {
        presenter = LiveTrtcBussinessPresenter(cn.galvivo.modules.live_trtc.presenter.LiveRoomCallbacks().apply {
            this.activity = this@LiveTrtcOptionBusinessFragment.activity
            this.onLevelUpdate = {
                showLiveLevelUpdateDialog(it)
                val me = LiveUserInfoCache.liveParam?.me
                userInfoDialog?.refreshLiveGradeLevel(me ?: 0)
            }
            this.onReconnect = callback?.onCancel
            this.onExit = {
                fansView?.updateFansImage()
            }
            this.onPendants = { success, pendants ->
                handlePendants(success, pendants.orEmpty())
            }
            this.onRoomInfo = { success, info ->
                info?.let { applyRoomInfo(success, it) }
            }
            this.onUserTask = { success, task ->
                task?.let { updateJalmeTro(success, it) }
                if (LiveUserInfoCache.liveParam?.isHost == true) {
                    //不展示
                } else {
                    LiveUserInfoCache.liveParam?.let { param ->
                        weekStarView?.show?.onUserTaskRoomInfo(task, param.award_pool_sum, param.wheat_award_pool_sum)
                        //刷新主播端数据
                        weekStarView?.taskDialog?.show?.onUserTaskRoomInfo(task, param.award_pool_sum, param.wheat_award_pool_sum)
                    }
                }
            }
            this.onFirstRecharge = { isFirstReWard, bean ->
                showFirstRecharge = isFirstReWard
                firstRechargeIconUrl = bean?.picture
                showFirstRechargeDialog(isFirstReWard, bean)
            }
            // A change in is_live_background compared with the cached param triggers
            // onBeforeUpdateLiveBg before onLiveParamLoaded runs.
            this.onParamUpdate = { param, state, msg ->
                if (param?.is_live_background != LiveUserInfoCache.liveParam?.is_live_background) {
                    presenter?.onBeforeUpdateLiveBg()
                }
                onLiveParamLoaded(param, state, msg)
            }
            // A live state change reloads the red packet area and rebinds its refresh callback, as
            // initRedPacketArea does, then replays the area animation.
            this.onLiveStateChanged = {
                //直播间红包
                redPacketArea?.loadRoomData({ showUserInfoDialog(it) })
                //房间红包拆开回调
                redPacketArea?.setRefreshCallBack {
                    floatWindow?.setHasRedPacket(it)
                    weekStarView?.visibility = if (it) View.GONE else View.VISIBLE
                    setLiveReady(it)
                }
                //开启红包出场动画
                playRedPacketAreaAnimation()
            }

        })
        presenter?.onCreate()
        registerPresenter(presenter)
    }


    /**
     * A visible gift wall blocks reopening. Otherwise a new dialog with the room id and first
     * recharge arguments is shown with the shared callbacks, the bottom linear layout moves to a
     * 210 dp bottom margin, and the chat list and bottom bar are hidden.
     */
    fun showGiftWallDialog() {

        if (giftWallDialog?.isVisible == true) return

        val bundle = Bundle()
        bundle.putInt("room_id", roomId)
        bundle.putBoolean("show_first_recharge", showFirstRecharge)
        bundle.putString("first_recharge_icon_url", firstRechargeIconUrl ?: "")
        giftWallDialog = LiveTrtcGiftWallDialog()
        giftWallDialog?.arguments = bundle

        if (giftWallModel != null) {
            giftWallDialog?.setCallBack((this.giftWallModel)!!)
        }

        giftWallDialog?.show(childFragmentManager, "wall_dialog_tag")
        val layoutParams = bottomLinearLayout?.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.bottomMargin = AppUtil.dp2px(210f)
        bottomLinearLayout?.layoutParams = layoutParams
        setBottomViewsVisible(false)

    }

    /**
     * Needs a message id, a sender and a sender id. Type 1 or 2 gifts with an SVGA URL other than
     * empty or the text null animate, and type 1 also joins the second gift queue; everything else
     * joins the first gift queue. Example: type 2 with an SVGA only animates, type 3 joins the
     * first queue.
     */
    fun addGiftMsg2(msg: IMGiftMsg?) {
        LogUtil.log(logTag, "addGiftMsg,imGiftMsg=" + msg)

        if (msg == null) {
            return
        }

        if (TextUtils.isEmpty(msg.id)) {
            return
        }

        val userInfo = msg.u
        if (userInfo == null) {
            return
        }
        if (TextUtils.isEmpty(userInfo.id)) {
            return
        }

        if ((msg.type == 1 || msg.type == 2)
                && !TextUtils.isEmpty(msg.svga_url)
                && "null" != msg.svga_url) {
            if (msg.type == 1) {
                giftMsgModelView?.enqueueSecondGift(msg)
            }
            val svgaUrl = msg.svga_url
            giftEntryView?.addAnimation(svgaUrl)
        } else {
            giftMsgModelView?.enqueueFirstGift(msg)
        }
    }

    /**
     * The quit guide refreshes through callback.onRefresh and steps the user down through the mai
     * controller; goToLogin reaches it through stopController.
     */
    fun initQuitModelView() {
        val presenter = QuitLiveGuideController(activity, {
            callback?.onRefresh?.invoke()
        }, {
            contributionView?.stepDownFromMai()
        })
        liveModelView4 = presenter
        presenter.onCreate()
        registerPresenter(presenter)
    }

    /**
     * Shows or hides the chat list and the bottom bar together.
     */
    fun setBottomViewsVisible(visible: Boolean) {
        if (visible) {
            barrageListView?.visibility = View.VISIBLE
            bottomRelativeView?.visibility = View.VISIBLE
        } else {
            barrageListView?.visibility = View.GONE
            bottomRelativeView?.visibility = View.GONE
        }
    }

    //时间榜
    fun showHourRank(rank: LiveIMHourRank?): Unit? {
        // Hour rank notices share the general float queue.
        return floatWindow?.enqueue(rank)
    }

    /** True while the room's red packet area holds a packet (the week star view steps aside then). */
    private var redPacketHeld = false

    fun setLiveReady(ready: Boolean) {
        redPacketHeld = ready
    }

    /** A kind-2 room notice (IM 2100) sent to this user: the user's room state is loaded again. */
    fun handleKindNotice() {
        presenter?.loadLiveParams()
    }

    /**
     * Plays the area animation, loads red packet data with profile clicks, and on each refresh
     * tells the float window, hides the week star view while a packet is held and records the
     * state.
     */
    fun initRedPacketArea() {
        //开启红包出场动画
        playRedPacketAreaAnimation()
        redPacketArea?.loadRoomData({ showUserInfoDialog(it) })
        redPacketArea?.setRefreshCallBack {
            floatWindow?.setHasRedPacket(it)
            weekStarView?.visibility = if (it) View.GONE else View.VISIBLE
            setLiveReady(it)
        }
    }

    /**
     * A reply is sent only when logged in, not muted and non-null; logged-out users go to login
     * instead.
     */
    fun showHostSayHello(msg: LiveIMHostSayHello): Unit? {
        return dialogController?.showDialog(msg) { message ->
            if (!ServerHandler.isLoggedIn()) {
                goToLogin()
            } else {
                val isBanned = LiveUserInfoCache.roomInfo?.is_mute == true
                if (!isBanned && message != null) {
                    presenter?.sendText(message)
                }
            }
        }
    }

    /**
     * Diamond exchanges refresh the gift wall list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun upDataDiamondCount(diamondExchangeEvent: DiamondExchangeEvent): Unit? {
        return giftWallDialog?.refreshGiftList()
    }

    /**
     * Guard events refresh the guard entry; the name overloads the canteen handler and is told
     * apart by parameter type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openCanteenDialog(event: OpenLiveGuardEvent) {
        guardView?.refreshGuardView()

    }
}
