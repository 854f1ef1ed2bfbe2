package cn.galvivo.modules.live_trtc.ui.fragment

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import analytics2.StatUtil
import androidx.constraintlayout.widget.ConstraintLayout
import cn.galvivo.modules.live_trtc.bean.LiveIMHostSayHello
import cn.galvivo.modules.live_trtc.model_view.ColorBarrageManager
import cn.galvivo.modules.live_trtc.model_view.EnterEffectView
import cn.galvivo.modules.live_trtc.model_view.GiftAnimationController
import cn.galvivo.modules.live_trtc.model_view.HostSayHelloDialog
import cn.galvivo.modules.live_trtc.model_view.LiveGiftQueueController
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogGuideUserSendGift
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewFans650
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewGuard
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewRedPackageSend
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewVoiceMsg
import cn.galvivo.modules.live_trtc.model_view.LiveRankPanel
import cn.galvivo.modules.live_trtc.model_view.LiveRoomFloatWindow
import cn.galvivo.modules.live_trtc.model_view.LiveRoomPendantActivityView
import cn.galvivo.modules.live_trtc.model_view.LiveWealthLevelUpdateView
import cn.galvivo.modules.live_trtc.model_view.NewAudienceBanner
import cn.galvivo.modules.live_trtc.presenter.AudienceMaiAuthPresenter
import cn.galvivo.modules.live_trtc.presenter.LiveRoomPresenter
import cn.galvivo.modules.live_trtc.ui.adapter.LiveBarragesAdapterV3
import cn.galvivo.modules.live_trtc.ui.dialog.FourActionCallbacks
import cn.galvivo.modules.live_trtc.ui.views.HeartLayout
import cn.galvivo.modules.main.ui.activity.H5Activity
import cn.galvivo.modules.main.ui.activity.HalfH5Activity
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.stat.KeyValueEvent
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ToastUtil
import cn.galvivo.utilcode.util.AppContextProvider
import cn.galvivo.util.AppInfoUtil
import com.opensource.svgaplayer.SVGAImageView

class LiveTrtcOptionBusinessFragment : BaseFragment() {

    // ===================== 数据 =====================

    private val TAG = LiveTrtcOptionBusinessFragment::class.java.simpleName

    private val eventListener: AppContextProvider.LifecycleCallback

    /** 礼物动画控制器 */
    private var giftEntryView: GiftAnimationController? = null

    /** 礼物队列控制器 */
    private var giftMsgModelView: LiveGiftQueueController? = null

    /** 弹幕管理器 */
    private var chatView: ColorBarrageManager? = null

    /** 上麦权限预校验presenter */
    private var barragePresenter: AudienceMaiAuthPresenter? = null

    /** 新观众横幅 */
    private var giftPanel: NewAudienceBanner? = null

    /** 打招呼弹窗控制器 */
    private var dialogController: HostSayHelloDialog? = null

    var audienceMaiView: EnterEffectView? = null

    var rootLayout: RelativeLayout? = null

    var hostControlLayout: ConstraintLayout? = null

    var audienceControlLayout: LinearLayout? = null

    var pendantActivityView: LiveRoomPendantActivityView? = null

    var barrageAdapter: LiveBarragesAdapterV3? = null

    /** SVGA 播放视图 */
    var mainSvgaEffect: SVGAImageView? = null

    /** 弹幕列表 */
    var barrageListView: ListView? = null

    /** 点赞爱心动画容器 */
    var heartLayout: HeartLayout? = null

    private var lastActionTime: Long = 0

    var giftWallModel: FourActionCallbacks? = null

    /** 守护入口 view */
    var guardView: LiveModelViewGuard? = null

    private var countText: TextView? = null

    private var tipText: TextView? = null
    /** 粉丝团入口 view */
    private var fansView: LiveModelViewFans650? = null

    /** 榜单入口 view */
    var rankView: LiveRankPanel? = null

    var backLayout: ConstraintLayout? = null

    /** 直播间回调 */
    var callback: LiveRoomCallbacks? = null

    /** 红包发送模块 */
    var redPackageSendView: LiveModelViewRedPackageSend? = null

    /** 财富等级升级通知 */
    var overlayView: LiveWealthLevelUpdateView? = null

    /** 引导用户送礼 */
    var guideGiftDialog: LiveModelViewDialogGuideUserSendGift? = null

    /** 语音消息 */
    var voiceMsgView: LiveModelViewVoiceMsg? = null

    /** 直播间浮窗 */
    var floatWindow: LiveRoomFloatWindow? = null

    // ===================== 业务逻辑 =====================

    /** 初始化各模块视图并注册 */
    fun initView() {
        adjustLayoutMargins()
        // 将点击事件拦截到 Fragment 中
        rootLayout?.setOnTouchListener { view, event -> onRootTouch(view, event) }
        mainSvgaEffect?.setOnTouchListener { view, event -> onSvgaTouch(view, event) }

        // The lifecycle callback is registered before any module is built, so it is active for the
        // whole setup.
        AppInfoUtil.registerLifecycleCallback(eventListener)
        // The guard view gets the raw nullable values from liveParam and roomInfo. When not logged
        // in, its last callback sends the user to login.
        guardView = LiveModelViewGuard(
            activity,
            rootLayout,
            LiveRoomPresenter.liveParam?.getGuardian_numbers(),
            LiveRoomPresenter.liveParam?.getRoom_id(), LiveRoomPresenter.liveParam?.isHost,
            LiveRoomPresenter.roomInfo?.getGuardian_switch(),
            initView3Callback(this),
            {
                forwardLoginRequest()
            }
        )
        // Each module is built, then h() is called, then it is registered. Modules that are never
        // registered would not take part in the fragment's presenter handling.
        guardView?.h()
        registerPresenter(guardView)
        stopBusinessPresenter()
        // A null liveParam counts as not host here, so the enter effect view gets false instead of
        // null.
        audienceMaiView = EnterEffectView(activity, rootLayout, LiveRoomPresenter.liveParam?.isHost ?: false) {
            getCallbacks()?.getAudienceMaiCallback()?.invoke()
        }
        audienceMaiView?.h()
        registerPresenter(audienceMaiView)

        giftEntryView = GiftAnimationController(activity, rootLayout)
        giftEntryView?.h()
        registerPresenter(giftEntryView)

        giftMsgModelView = LiveGiftQueueController(rootLayout, activity)
        giftMsgModelView?.h()
        registerPresenter(giftMsgModelView)

        chatView = ColorBarrageManager(activity, rootLayout)
        chatView?.h()
        registerPresenter(chatView)

        barragePresenter = AudienceMaiAuthPresenter()
        barragePresenter?.h()
        registerPresenter(barragePresenter)
        initCommunicateMsgView()
        initBarrageRecyclerView()
        dialogController = HostSayHelloDialog(activity)
        dialogController?.h()
        registerPresenter(dialogController)

        giftPanel = NewAudienceBanner(activity, rootLayout)
        giftPanel?.h()
        registerPresenter(giftPanel)

        // 控制显示隐藏
        val isHost = LiveRoomPresenter.liveParam?.isHost ?: false
        // Host and audience control layouts are always shown one at a time. A null liveParam
        // counts as audience.
        hostControlLayout?.visibility = if (isHost) View.VISIBLE else View.GONE
        audienceControlLayout?.visibility = if (isHost) View.GONE else View.VISIBLE
        // 挂件区域
        initPendantViews()

        rankView = LiveRankPanel(activity, rootLayout,
            { _, rankDataBean ->
                if (!ServerHandler.isLoggedIn()) {
                    forwardLoginRequest()
                } else {

                    // The cloud game rank opens a full-screen page and every other rank opens a
                    // half-screen page. A null URL opens nothing in either case, but the
                    // desc-based stat event below still fires.
                    if (TextUtils.equals("cloud_game_rank", rankDataBean.getDesc())) {
                        rankDataBean.getH5_url()?.let { H5Activity.showActivity(activity, it, true) }
                    } else {
                        if (rankDataBean.getH5_url() != null) {
                            HalfH5Activity.showActivity(activity, rankDataBean.getH5_url(), false, true, false)
                        }
                    }
                    // An unknown desc sends no stat event. The page was already opened above, so
                    // the event is independent of navigation.
                    when (rankDataBean.getDesc()) {
                        "pk_rank" -> {
                            var params: MutableMap<String, String> = mutableMapOf()
                            params["userId"] = "${LiveRoomPresenter.liveParam?.selfUserId()}"
                            StatUtil.onEvent(53414004, params)
                        }
                        "hour_rank" -> {
                            StatUtil.trackKeyValueEvent(
                                "live_detail_button_click",
                                KeyValueEvent("anchor_id", LiveRoomPresenter.liveParam?.getHost_id()),
                                KeyValueEvent("button_type", "hourly_rank")
                            )
                        }
                        "weekly_rank" -> {
                            StatUtil.trackKeyValueEvent(
                                "live_detail_button_click",
                                KeyValueEvent("anchor_id", LiveRoomPresenter.liveParam?.getHost_id()),
                                KeyValueEvent("button_type", "weekly_rank")
                            )
                        }
                        "pop_rank" -> {
                            StatUtil.trackKeyValueEvent(
                                "live_detail_button_click",
                                KeyValueEvent("anchor_id", LiveRoomPresenter.liveParam?.getHost_id()),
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
                    HalfH5Activity.showActivity(activity, missionBean.getUrl(), false, true, false)
                }else {
                    //非主播只用于数据埋点，不用于跳转
                    var params: MutableMap<String, String> = mutableMapOf()
                    // This branch only runs when isHost is not true, so is_anchor is always "1"
                    // here.
                    params["is_anchor"] = (if (LiveRoomPresenter.liveParam?.isHost == true)  0   else  1 ).toString()
                    params["anchorId"] = "${LiveRoomPresenter.liveParam?.getHost_id()}"
                    params["entrance"] = "任务宣传位"
                    StatUtil.onEvent(53807002, params)
                }
            },
            { _, rankDataBean ->
                if (!ServerHandler.isLoggedIn()) {
                    forwardLoginRequest()
                } else {
                    // This second handler only opens a full-screen page for every desc. Nothing
                    // here sends stat events, unlike the first handler.
                    when (rankDataBean.getDesc()) {
                        "cloud_game_rank" -> {
                            rankDataBean.getH5_url()?.let { H5Activity.showActivity(activity, it, true) }
                        }

                        "contribution_rank" -> {
                            // The contribution rank opens its page only when the room's rank
                            // switch status is not 1, and a null roomInfo counts as not 1.
                            if (!(LiveRoomPresenter.roomInfo?.getRank_switch_status() == 1)) {

                                rankDataBean.getH5_url()?.let { H5Activity.showActivity(activity, it, true) }
                            }
                        }

                        else -> {
                            rankDataBean.getH5_url()?.let { H5Activity.showActivity(activity, it, true) }
                        }

                    }

                }
            })
        rankView?.h()
        registerPresenter(rankView)

        initQuitModelView()

        // A null room_id gives the string "null", since toString() works on the nullable value.
        redPackageSendView = LiveModelViewRedPackageSend(activity, LiveRoomPresenter.liveParam?.room_id.toString() + "")
        redPackageSendView?.h()
        registerPresenter(redPackageSendView)

        // rootLayout must be set before initView runs. This line throws if it is null, while the
        // other views here only accept a nullable root.
        overlayView = LiveWealthLevelUpdateView(activity, rootLayout!!)
        overlayView?.h()
        registerPresenter(overlayView)
        // This is called after rankView is built; before that the safe call would skip the week
        // star binding silently.
        rankView?.bindWeekStarList(LiveRoomPresenter.liveParam?.star_weekly_mission_list)

        guideGiftDialog= LiveModelViewDialogGuideUserSendGift()
        guideGiftDialog?.h()
        registerPresenter(guideGiftDialog)
        voiceMsgView=LiveModelViewVoiceMsg(activity, rootLayout, {
            forwardShowInputDialog()
            //埋点
            StatUtil.onEvent(52003017)
        }, { audio, text, length ->
            getVoiceMsgView()?.uploadAudio(audio, voiceRecognizeCallback(this@LiveTrtcOptionBusinessFragment, text, length))
        }, callback?.getVoiceTextCallback()).apply {
            h()
            registerPresenter(this)
        }
        // 心动爱心动画
        heartLayout?.setInitX(AppUtil.dp2px(70f))
        heartLayout?.setInitY(AppUtil.dp2px(50f))
    }



    /** 主播打招呼消息 */
    fun dispatchHostSayHello(msg: LiveIMHostSayHello): Unit? {
        // This returns null when giftPanel is not built yet, and the message is then dropped.
        return giftPanel?.showNewAudienceComeIn(msg)
    }

    /** 上麦前检查实名认证 */
    fun checkMaiAuth(isApply: Boolean, isVideo: Boolean) {
        // Logged-out users go to login first, and no loading tip or auth request is started.
        if (!ServerHandler.isLoggedIn()) {
            return goToLogin()
        }
        showLoadingTip("正在检查实名认证")
        // Both the success and the failure callback hide the loading tip shown just above, so
        // neither path leaves it on screen.
        barragePresenter?.checkAuth({ res ->
            hideLoading()
            // Code 0 routes to the ID-card page and code 1 to the telephone page. Any other code
            // does nothing beyond the hidden loading tip.
            when (res.getAuthtication_code()) {
                0 -> {
                    UnifyJumpHandler.INS.jump(activity, res.getId_card_route(), true);
                }
                1 -> {
                    UnifyJumpHandler.INS.jump(activity, res.getTelephone_route(), true);
                }
                2 -> {
                    if (isApply) {
                        // Code 2 is the only branch that moves the mic request forward. On apply
                        // the code is 12060 for video and 12062 for audio; otherwise it is 12065
                        // or 12067, and the video-auth callback also gets isVideo.
                        getCallbacks()?.getAuthRequestCallback()?.invoke(if (isVideo) 12060 else 12062, null, LiveRoomPresenter.liveParam?.getHost_id())
                    } else {
                        getCallbacks()?.getAuthRequestCallback()?.invoke(if (isVideo) 12065 else 12067, null, LiveRoomPresenter.liveParam?.getHost_id())
                        getCallbacks()?.getVideoAuthCallback()?.invoke(isVideo)
                    }
                }
            }
        }, { message ->
            hideLoading();
            ToastUtil.showShortToast(message);
        })
    }
}
