package cn.galvivo.modules.live_trtc.ui.fragment

import android.animation.AnimatorSet
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import analytics2.StatUtil
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_common.widget.view.LiveJalmeTroView
import cn.galvivo.modules.live_common.widget.view.LiveRedPacketAreaView
import cn.galvivo.modules.live_trtc.bean.ColorBarragePayResponse
import cn.galvivo.modules.live_trtc.bean.LiveDiscountGiftDrawBean
import cn.galvivo.modules.live_trtc.event.EventOpenLiveRoomGiftListDialog
import cn.galvivo.modules.live_trtc.event.OpenCanteenDialogEvent
import cn.galvivo.modules.live_trtc.event.OpenLiveAnchorIncomeDialogEvent
import cn.galvivo.modules.live_trtc.event.OpenLiveAnchorLevelDialogEvent
import cn.galvivo.modules.live_trtc.event.OpenLiveAnchorTaskDialogEvent
import cn.galvivo.modules.live_trtc.event.OpenLiveDiscountLotteryDialogEvent
import cn.galvivo.modules.live_trtc.event.OpenLiveLotteryResultDialogEvent
import cn.galvivo.modules.live_trtc.model_view.EnterEffectView
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogGuideUserSendGift
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogHostOption
import cn.galvivo.modules.live_trtc.model_view.LiveRoomFloatWindow
import cn.galvivo.modules.live_trtc.model_view.LiveRoomPendantActivityView
import cn.galvivo.modules.live_trtc.model_view.LiveRoomPendantView
import cn.galvivo.modules.live_trtc.presenter.LiveTrtcBussinessPresenter
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.adapter.LiveBarragesAdapterV3
import cn.galvivo.modules.live_trtc.ui.dialog.LiveAnchorLevelDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveAnchorTaskDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveCanteenMainDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveDiscountLotteryDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveDiscountLotteryResultDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveIncomeDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveLevelUpdateDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveNobleMemberDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveSmashEggDialog
import cn.galvivo.modules.live_trtc.ui.views.CommunicateMsgView
import cn.galvivo.modules.live_trtc.ui.views.HeartLayout
import cn.galvivo.modules.live_trtc.ui.views.LiveWeekStarView
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.ValidationUtils
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.AppInfoUtil
import cn.galvivo.utilcode.util.AppStatusUtil
import cn.galvivo.utilcode.util.ThreadUtils2

import com.opensource.svgaplayer.SVGAImageView
import api.ApiClient
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LiveTrtcOptionBusinessFragment : BaseFragment() {

    var roomLayout: RelativeLayout? = null
    var mainSvgaEffect: SVGAImageView? = null
    var avatarFrame: FrameLayout? = null
    var avatarImage: RoundRectImageView? = null
    var heartLayout: HeartLayout? = null
    var certificationImage: ImageView? = null
    var avatarDecorIcon: ImageView? = null
    var bottomLinearLayout: LinearLayout? = null
    var sideLinearLayout: LinearLayout? = null
    var communicateMsgView: CommunicateMsgView? = null
    var nobleIcon: ImageView? = null
    var redPacketSvgaEffect: SVGAImageView? = null
    var redPacketArea: LiveRedPacketAreaView? = null
    var redPacketLinearLayout: LinearLayout? = null
    var nobleMemberDialog: LiveNobleMemberDialog? = null
    var hostOptionDialog: LiveModelViewDialogHostOption? = null
    var countText: TextView? = null
    var closeImage: ImageView? = null
    var levelUpdateDialog: LiveLevelUpdateDialog? = null

    var guideGiftDialog: LiveModelViewDialogGuideUserSendGift? = null
    var initialized = false
    var currentUserId = 0
    var roomId = 0
    var hostId = 0
    var countDownTimer: CountDownTimer? = null
    var bottomPanelB: RelativeLayout? = null
    var panelIconV: ImageView? = null
    var barrageAdapter: LiveBarragesAdapterV3? = null
    var barrageListView: ListView? = null
    var backLayout: ConstraintLayout? = null
    var topBannerLayout: RelativeLayout? = null
    var closeIcon: ImageView? = null
    var descText: TextView? = null
    var secondSvgaEffect: SVGAImageView? = null
    var bottomBannerLayout: RelativeLayout? = null
    var bottomBannerImage: ImageView? = null
    var bottomBannerBadge: ImageView? = null
    var bottomBannerLabel: TextView? = null
    var bottomBannerSvga: SVGAImageView? = null
    var bottomBannerArrow: ImageView? = null

    var presenter: LiveTrtcBussinessPresenter? = null
    var pendantView: LiveRoomPendantActivityView? = null
    var pendantView2: LiveRoomPendantView? = null
    var floatWindow: LiveRoomFloatWindow? = null
    var audienceMaiView: EnterEffectView? = null
    var pendantIcon: ImageView? = null
    var lotteryDialog: LiveDiscountLotteryDialog? = null
    var lotteryResultDialog: LiveDiscountLotteryResultDialog? = null
    var bottomRelativeView: RelativeLayout? = null
    var canteenDialog: LiveCanteenMainDialog? = null
    var hasPendingOpen = false
    val appStatusListener: AppStatusUtil.StatusListener

    var smashEggDialog: LiveSmashEggDialog? = null
    var bottomLayout: ConstraintLayout? = null
    var bottomContainer: LinearLayout? = null
    var eggLayout: FrameLayout? = null
    var hatImageView: ImageView? = null
    var jalmeTroView: LiveJalmeTroView? = null
    var bubbleText: TextView? = null
    var giftAvatar: RoundRectImageView? = null
    var animatorSet: AnimatorSet? = null
    var hostControlLayout: ConstraintLayout? = null
    var audienceControlLayout: LinearLayout? = null
    var entryIcon: ImageView? = null
    var giftIconContainer: FrameLayout? = null
    var giftIconSvga: SVGAImageView? = null
    var giftIconR: ImageView? = null
    var weekStarView: LiveWeekStarView? = null
    var memberCountView: TextView? = null
    var bottomNameText: TextView? = null
    var bottomAvatar: RoundRectImageView? = null
    var bottomLeftPanel: RelativeLayout? = null
    var bottomRightPanel: RelativeLayout? = null
    var levelBgIconView: RoundRectImageView? = null
    var levelUserNameView: TextView? = null


    var callback: LiveRoomCallbacks? = null

    var barrageContainer: RelativeLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching it, since the fragment manager adds the
        // returned view to the container.
        return inflater.inflate(2131560069, container, false)
    }

    // region 发送弹幕
    fun sendBarrage(
        text: String?,
        walletLevel: String?,
        position: Int,
        isMemberColor: Boolean
    ) {
        // Login is checked before the text, so a logged-out user is sent to login even when the
        // text is empty.
        if (!ServerHandler.isLoggedIn()) {
            goToLogin()
            return
        }

        // The trim drops every character at or below a space, control characters included, so text
        // made only of blanks ends up empty and nothing is sent.
        val content = text?.trim { it <= ' ' }
        if (content != null && content.length > 0) {
            val trtcParam = LiveUserInfoCache
            // The mute check runs only when room info is cached; with no room info the barrage is
            // still sent.
            trtcParam.roomInfo?.let { roomInfo ->
                if (roomInfo.is_mute()) {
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

                // If no live parameters are cached, the request goes out with room id 0.
                ApiClient.getInstance().apiService.payBarrage(
                    trtcParam.liveParam?.getRoom_id() ?: 0,
                    walletLevel,
                    content
                ).enqueue(object : Callback<BaseResponse<ColorBarragePayResponse>> {
                    // A network failure is ignored: no toast is shown and no retry is made.
                    override fun onFailure(
                        call: Call<BaseResponse<ColorBarragePayResponse>>,
                        t: Throwable
                    ) {
                    }

                    override fun onResponse(
                        call: Call<BaseResponse<ColorBarragePayResponse>>,
                        response: Response<BaseResponse<ColorBarragePayResponse>>
                    ) {
                        // The fragment reference is taken here because inside the callback "this"
                        // is the anonymous Callback object.
                        val self = this@LiveTrtcOptionBusinessFragment
                        // The response is handled on the main thread because it shows toasts and
                        // may open upgrade UI.
                        ThreadUtils2.runOnMainThread {
                            val body: BaseResponse<ColorBarragePayResponse>? =
                                response.body()
                            // Any server message is shown, whether or not the payment succeeded.
                            if (ValidationUtils.isStringNotEmpty(body?.msg)) {
                                ToastUtils2.showToast(body?.msg)
                            }

                            // Only state 200 with a non-null body moves on to the level upgrade,
                            // and the caller's position is passed through unchanged.
                            if (body != null && body.state == 200) {
                                forwardLevelUpgrade(self, body.data, position)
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
        this.callback = callback
    }

    override fun onDestroy() {
        // The timer is cancelled when the fragment is destroyed, so it cannot tick after that.
        countDownTimer?.cancel()
        smashEggDialog?.let {
            smashEggDialog?.releaseResources()
        }
        nobleMemberDialog?.let {
            nobleMemberDialog?.startSvgaAnimations()
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The status listener is removed together with the view, so it never calls into a view
        // that has been torn down.
        AppInfoUtil.unregisterAppStatusListener(appStatusListener)
        levelUpdateDialog?.dismiss()
        // Clearing these references lets a recreated view build fresh instances instead of reusing
        // ones tied to the old view.
        levelUpdateDialog = null
        animatorSet?.cancel()
        animatorSet = null
        barrageAdapter?.destroy()
    }

    /**
     * All subscribers here run on the main thread, so they can create and show dialogs directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventOpenLiveRoomGiftListDialog(event: EventOpenLiveRoomGiftListDialog) {
        showGiftWallDialog()
    }

    // Skips the default state saving of the fragment
    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host id arrives as a string and defaults to "0" when missing; a non-numeric value
        // would make toInt throw here.
        currentUserId = ServerHandler.getCurrentUserId().toInt()
        roomId = LiveUserInfoCache.liveParam?.getRoom_id() ?: 0
        hostId = (LiveUserInfoCache.liveParam?.getHost_id() ?: "0").toInt()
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
        descText = view.findViewById(com.meishu.sdk.R.id.tv_desc)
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
        // The presenter must exist before initView and the enter calls below, because every enter
        // call goes through it and is skipped when it is null.
        initPresenter()
        initView()
        // A second open re-enters the room without running the first-enter hook. The hook returns
        // a function, and it is invoked only on a first entry.
        if (LiveUserInfoCache.liveParam?.isSecondOpen() == true) {
            presenter?.reenterRoom()
        } else {
            callback?.onFirstEnter()?.invoke()
            presenter?.enterRoom()
        }
        val map: MutableMap<String, String> = LinkedHashMap()
        map["anchor_id"] = "" + LiveUserInfoCache.liveParam?.getHost_id()
        StatUtil.onEvent(53808001)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openAnchorIncomeDialog(event: OpenLiveAnchorIncomeDialogEvent) {
        // A new income dialog is created on every event, and the tag names it in the fragment
        // manager.
        LiveIncomeDialog().show(s0(), "income_dialog_tag")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openAnchorLevelDialog(event: OpenLiveAnchorLevelDialogEvent) {
        val isHost = event.is_host()
        // A fresh level dialog is built for each event. When the fragment has no context, nothing
        // is shown.
        val dialog = context?.let { LiveAnchorLevelDialog(it, roomId, isHost) }
        dialog?.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openAnchorTaskDialog(event: OpenLiveAnchorTaskDialogEvent) {
        LiveAnchorTaskDialog().show(s0(), "task_dialog_tag")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openCanteenDialog(event: OpenCanteenDialogEvent) {
        // The canteen dialog is created once and reused. If the context was null, it stays null
        // and creation is tried again on the next event.
        if (canteenDialog == null) {
            canteenDialog = context?.let { LiveCanteenMainDialog(it, roomId) }
        }
        // Showing it only when it is not already showing prevents a second show of the same
        // dialog.
        if (canteenDialog?.isShowing == false) {
            canteenDialog?.show()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openDiscountLotteryDialog(event: OpenLiveDiscountLotteryDialogEvent) {
        // Events with room id 0 are dropped, so no lottery dialog opens without a room.
        if (event.getRoomId() == 0) {
            return
        }
        // Only a visible dialog blocks a new one. Otherwise a new instance replaces the stored
        // reference on each event.
        if (lotteryDialog?.isVisible == true) {
            return
        }
        val dialog = LiveDiscountLotteryDialog.newInstance(event.getRoomId())
        lotteryDialog = dialog
        dialog?.show(s0(), "lottery_dialog_tag")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openDiscountLotteryResultDialog(event: OpenLiveLotteryResultDialogEvent) {
        if (event.getRoomId() == 0) {
            return
        }
        // The visibility check keeps a second result dialog from stacking on top of one already
        // visible.
        if (lotteryResultDialog?.isVisible == true) {
            return
        }
        // The draw variant is used only when the event is a draw and carries data. Any other case
        // opens the non-draw result dialog.
        if (event.isDraw() && event.getData() != null) {
            lotteryResultDialog = LiveDiscountLotteryResultDialog.newInstance(event.getRoomId(), true)
            val data: LiveDiscountGiftDrawBean? = event.getData()
            // The data is read into a local value again so the nullable getter can be smart-cast
            // before it is passed on.
            if (data != null) {
                lotteryResultDialog?.setDrawData(data)
            }
            lotteryResultDialog?.show(s0(), "result_dialog_tag")
        } else {
            val dialog = LiveDiscountLotteryResultDialog.newInstance(event.getRoomId(), false)
            lotteryResultDialog = dialog
            dialog?.show(s0(), "result_dialog_tag")
        }
    }
}
