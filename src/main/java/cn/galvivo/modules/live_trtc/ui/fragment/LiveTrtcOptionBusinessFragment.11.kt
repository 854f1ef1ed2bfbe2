package cn.galvivo.modules.live_trtc.ui.fragment

import android.animation.AnimatorSet
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.galvivo.bean.eventbus.DiamondExchangeEvent
import cn.galvivo.bean.eventbus.RechargeSuccessEvent
import cn.galvivo.modules.live_common.widget.view.LiveRedPacketAreaView
import cn.galvivo.modules.live_direct_messages.model_view.LiveModelViewPrivateChatHostConversation
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg
import cn.galvivo.modules.live_trtc.bean.LiveAudienceRewardsBean
import cn.galvivo.modules.live_trtc.bean.LiveBackUserOnlineRemindBean
import cn.galvivo.modules.live_trtc.bean.LiveIMFuBagGiftReceived
import cn.galvivo.modules.live_trtc.bean.LiveIMHostSayHello
import cn.galvivo.modules.live_trtc.bean.LiveIMHourRank
import cn.galvivo.modules.live_trtc.bean.LiveParamLinkStatusItem
import cn.galvivo.modules.live_trtc.event.OpenLiveGuardEvent
import cn.galvivo.modules.live_trtc.model_view.EnterLiveEffectPresenterPlaceholder
import cn.galvivo.modules.live_trtc.model_view.GiftAnimationController
import cn.galvivo.modules.live_trtc.model_view.HostSayHelloDialog
import cn.galvivo.modules.live_trtc.model_view.LiveGiftQueueController
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogAudienceOption
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogGuideUserSendGift
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewGuard
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewPkV2
import cn.galvivo.modules.live_trtc.model_view.LiveRoomFloatWindow
import cn.galvivo.modules.live_trtc.model_view.PkCallbacks
import cn.galvivo.modules.live_trtc.model_view.PkGameDialog
import cn.galvivo.modules.live_trtc.model_view.QuitLiveGuideController
import cn.galvivo.modules.live_trtc.model_view.UserInfoDialogPresenter
import cn.galvivo.modules.live_trtc.presenter.BusinessPresenterCallbacks
import cn.galvivo.modules.live_trtc.presenter.EnterLiveEffectPresenter
import cn.galvivo.modules.live_trtc.presenter.LiveTrtcBussinessPresenter
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.adapter.LiveBarragesAdapterV3
import cn.galvivo.modules.live_trtc.ui.dialog.FourActionCallbacks
import cn.galvivo.modules.live_trtc.ui.dialog.LiveAudienceRewardsDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveBackUserOnlineRemindDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveDiscountLotteryDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveDiscountLotteryResultDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveReceiveFuBagDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveTrtcGiftWallDialog
import cn.galvivo.modules.main.model.bean.RequestShareBody
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.activity.CommonShareActivity
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.ActivityUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveTrtcOptionBusinessFragment : BaseFragment() {

    val logTag: String = LiveTrtcOptionBusinessFragment::class.java.simpleName

    var initialized: Boolean = false

    var roomId: Int = 0

    var presenter: LiveTrtcBussinessPresenter? = null

    var callback: LiveRoomCallbacks? = null

    var giftWallModel: FourActionCallbacks? = null

    var showFirstRecharge = false
    var firstRechargeIconUrl: String? = null

    var hasPendingOpen: Boolean = false

    var floatWindow: LiveRoomFloatWindow? = null

    var closeImage: ImageView? = null

    var countText: TextView? = null

    var dialogModelView: PkGameDialog? = null

    var audienceOptionDialog: LiveModelViewDialogAudienceOption? = null

    // 私信消息列表
    var privateChatConversation: LiveModelViewPrivateChatHostConversation? = null

    var guardView: LiveModelViewGuard? = null

    // 红包区域
    var redPacketArea: LiveRedPacketAreaView? = null

    // 进场特效
    var joinSvgaPresenter: EnterLiveEffectPresenter? = null

    // 礼物浮动消息view
    var giftMsgModelView: LiveGiftQueueController? = null

    // 礼物特效
    var giftEntryView: GiftAnimationController? = null

    var pkModelView: LiveModelViewPkV2? = null

    var guideGiftDialog: LiveModelViewDialogGuideUserSendGift? = null

    // 退出提示
    var liveModelView4: QuitLiveGuideController? = null

    var giftWallDialog: LiveTrtcGiftWallDialog? = null

    var chatModelView: UserInfoDialogPresenter? = null

    // 连麦状态列表
    var linkStatusItems: List<LiveParamLinkStatusItem>? = null

    lateinit var barrageAdapter: LiveBarragesAdapterV3

    // 直播间弹幕
    var barrageListView: ListView? = null

    // 底部布局
    var bottomRelativeView: RelativeLayout? = null

    //抽奖弹框
    var lotteryDialog: LiveDiscountLotteryDialog? = null
    var lotteryResultDialog: LiveDiscountLotteryResultDialog? = null

    var pkContainer: RelativeLayout? = null
    var audienceControlLayout: LinearLayout? = null
    var bottomLinearLayout: LinearLayout? = null
    var bottomContainer: LinearLayout? = null


    var dialogController: HostSayHelloDialog? = null
    var animatorSet: AnimatorSet? = null

    fun share() {
        LogUtil.log(logTag, "share")
        // A logged-out user is sent to login and nothing is shared.
        if (!ServerHandler.isLoggedIn()) {
            goToLogin()
            return
        }
        // An open share screen is finished first, so the new share request starts a fresh
        // CommonShareActivity instead of stacking a second one.
        if (isInCommonShareActivity()) {
            ActivityUtils.finishActivity(CommonShareActivity::class.java)
        }
        val requestShareBody = RequestShareBody().apply {
            // If the live param is missing, the id becomes the text "null" because toString is
            // called on a nullable value.
            this.id = LiveUserInfoCache.getLiveParam()?.room_id.toString()
            this.kind = "live"
        }
        context?.let { CommonShareActivity.start(it, requestShareBody) }
    }


    fun showAudienceRewardsDialog(bean: LiveAudienceRewardsBean?) {
        if (bean == null) {
            return
        }
        val dialog = context?.let { LiveAudienceRewardsDialog(it, bean) }
        dialog?.show()
    }

    fun showBackUserOnlineRemindDialog(bean: LiveBackUserOnlineRemindBean?) {
        if (bean == null) {
            return
        }
        val dialog = context?.let { LiveBackUserOnlineRemindDialog(it, bean) }
        dialog?.show()
    }

    /**
     * Runs on the main thread after a recharge. The user task reloads only when the room's
     * audience task switch is on; the gift list refreshes either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun upDataDiamondCount(rechargeSuccessEvent: RechargeSuccessEvent) {
        LiveUserInfoCache.getRoomInfo()?.let {
            if (it.audience_task_switch) {
                presenter?.loadUserTask()
            }
        }
        giftWallDialog?.refreshGiftList()
    }


    /**
     * The view is built from the cached live param and room info, so those should be filled before
     * this runs. live_type falls back to 1 when absent.
     */
    fun initPKModelView() {
        pkModelView = LiveModelViewPkV2(
            activity,
            pkContainer,
            LiveUserInfoCache.getLiveParam()?.room_id,
            LiveUserInfoCache.getRoomInfo()?.pk_switch,
            LiveUserInfoCache.getLiveParam()?.live_type ?: 1,
            LiveUserInfoCache.getLiveParam()?.isHost,
            LiveUserInfoCache.getLiveParam()?.live_pk,
            PkCallbacks().apply {
                // Copies the callback's handler as it is at this moment, so a callback assigned
                // later is not picked up.
                this.onOtherPk = callback?.onOtherPk
                this.onUserIconClick = {
                    chatModelView?.showLiveHostOrUserInfoDialog(it, true)
                }
            }
        )
        // onCreate runs before the view is registered with addModel, and updateLivePk runs last so
        // it applies the current PK state to a view that is already created.
        pkModelView?.onCreate()
        addModel(pkModelView)
        updateLivePk()
    }

    fun showLotteryDialog(msg: IMGiftMsg?) {
        if (msg == null) {
            return
        }
        // If either lottery dialog is already visible, the new message is ignored rather than
        // stacked, so only one lottery dialog shows at a time.
        if (lotteryDialog?.isVisible == true) return
        if (lotteryResultDialog?.isVisible == true) return
        // is_result 0 opens the participation dialog; any other value opens the result dialog. A
        // missing room id falls back to 0.
        if (msg.is_result == 0) { //参与抽奖
            lotteryDialog = LiveDiscountLotteryDialog.newInstance(LiveUserInfoCache.getLiveParam()?.room_id
                    ?: 0)?.apply {
                show(this@LiveTrtcOptionBusinessFragment.getDialogFragmentManager(), "lottery_dialog_tag")
            }
        } else { //查看结果
            lotteryResultDialog = LiveDiscountLotteryResultDialog.newInstance(LiveUserInfoCache.getLiveParam()?.room_id
                    ?: 0, false)?.apply {
                show(this@LiveTrtcOptionBusinessFragment.getDialogFragmentManager(), "lottery_result_dialog_tag")
            }
        }
    }

    fun stopBusinessPresenter() {
        presenter?.loadRoomPendant()
    }

    /**
     * Choosing a gift in the lucky bag dialog selects it in the gift wall, and does nothing when
     * no wall exists.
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
     * The presenter is created and registered here, and the callbacks below read the fragment's
     * fields at the time each one fires.
     */
    fun initPresenter() {
        presenter = LiveTrtcBussinessPresenter(BusinessPresenterCallbacks().apply {
            this.activity = this@LiveTrtcOptionBusinessFragment.activity
            this.onLevelUpdate = {
                val me = LiveUserInfoCache.getLiveParam()?.me
                chatModelView?.refreshLiveGradeLevel(me ?: 0)
            }
            // onReconnect is read from callback once, when this runs, so callback should already
            // be set.
            this.onReconnect = callback?.onReconnect
            this.onExit = {
                getFansView()?.updateFansImage()
            }
            this.onPendants = {
                addModel(it)
            }
            this.onRoomInfo = {
                EnterLiveEffectPresenterPlaceholder.getInstance(it)
            }
            this.onUserTask = {
                if (LiveParamPrefs.liveIsHost) {
                    //不展示
                } else {
                    LiveUserInfoCache.getLiveParam()?.let { param ->
                        getWeekStarView()?.show?.onUserTaskRoomInfo(it, param.award_pool_sum, param.wheat_award_pool_sum)
                        //刷新主播端数据
                        getWeekStarView()?.taskDialog?.show?.onUserTaskRoomInfo(it, param.award_pool_sum, param.wheat_award_pool_sum)
                    }
                }
            }
            this.onFirstRecharge = { isFirstReWard, icon_url ->
                showFirstRecharge = isFirstReWard
                firstRechargeIconUrl = icon_url
            }
            // The live background is flagged for change only when is_live_background differs from
            // the cached value; this compares before the cache is updated.
            this.onParamUpdate = {
                if (it.is_live_background != LiveUserInfoCache.getLiveParam()?.is_live_background) {
                    presenter?.onBeforeUpdateLiveBg()
                }
            }
            // A live-state change reloads the red packet data, replaces the open callback and
            // replays the entry animation, the same steps as initRedPacketArea.
            this.onLiveStateChanged = { info, liveState ->
                //直播间红包
                redPacketArea?.loadRoomData(redPacketRoomHandler(this@LiveTrtcOptionBusinessFragment))
                //房间红包拆开回调
                redPacketArea?.refreshCallBack = {
                    floatWindow?.hasRedPacket = it
                    getWeekStarView()?.visibility = if (it) View.GONE else View.VISIBLE
                    setLiveReady(it)
                }
                //开启红包出场动画
                startRedPacketAnimation()
            }

        })
        presenter?.onCreate()
        addModel(presenter)
    }


    fun showGiftWallDialog() {

        // Returns early while the wall is visible, so a second tap does not replace the dialog or
        // reset its arguments.
        if (giftWallDialog?.isVisible == true) return

        val bundle = Bundle()
        bundle.putInt("room_id", roomId)
        bundle.putBoolean("show_first_recharge", showFirstRecharge)
        // Stores an empty string instead of null so the dialog always receives a string argument.
        bundle.putString("first_recharge_icon_url", firstRechargeIconUrl ?: "")
        giftWallDialog = LiveTrtcGiftWallDialog()
        giftWallDialog?.arguments = bundle

        // The callback is left unset when giftWallModel is null, so the dialog keeps whatever
        // default it has.
        if (giftWallModel != null) {
            giftWallDialog?.callBack = (this.giftWallModel)!!
        }

        giftWallDialog?.show(getDialogFragmentManager(), "wall_dialog_tag")
        // The cast is unchecked, so it throws if bottomLinearLayout is null or its params are not
        // MarginLayoutParams. Lifting it by 210dp keeps it above the gift wall.
        val layoutParams = bottomLinearLayout?.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.bottomMargin = AppUtil.dp2px(210f)
        bottomLinearLayout?.layoutParams = layoutParams
        // The barrage list and bottom bar stay hidden after the wall opens; they come back only
        // when setBottomViewsVisible(true) is called.
        setBottomViewsVisible(false)

    }

    fun addGiftMsg2(msg: IMGiftMsg?) {
        LogUtil.log(logTag, "addGiftMsg,imGiftMsg=" + msg)

        if (msg == null) {
            return
        }

        // Messages without an id or without a sender id are dropped silently, before any queue or
        // animation sees them.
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

        // Types 1 and 2 play an SVGA animation only when svga_url is non-empty and is not the
        // literal text "null"; every other message, including a type 1 or 2 without a usable URL,
        // goes to the first-gift queue instead.
        if ((msg.type == 1 || msg.type == 2)
                && !TextUtils.isEmpty(msg.svga_url)
                && "null" != msg.svga_url) {
            // Only type 1 is also queued as a second gift; type 2 plays the animation alone with
            // no floating message.
            if (msg.type == 1) {
                giftMsgModelView?.enqueueSecondGift(msg)
            }
            val svgaUrl = msg.svga_url
            giftEntryView?.addAnimation(svgaUrl)
        } else {
            giftMsgModelView?.enqueueFirstGift(msg)
        }
    }

    fun initQuitModelView() {
        val presenter = QuitLiveGuideController(activity, {
            getCallbacks()?.onQuit?.invoke()
        }, {
            getContributionView()?.stepDownFromMai()
        })
        liveModelView4 = presenter
        presenter.onCreate()
        addModel(presenter)
    }

    /**
     * Hides with GONE, not INVISIBLE, so the hidden views give up their layout space.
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
        return floatWindow?.enqueue(rank)
    }

    /**
     * Each call sets refreshCallBack again, so only the latest callback is kept.
     */
    fun initRedPacketArea() {
        //开启红包出场动画
        startRedPacketAnimation()
        redPacketArea?.loadRoomData(redPacketRoomHandler(this@LiveTrtcOptionBusinessFragment))
        redPacketArea?.refreshCallBack = {
            floatWindow?.hasRedPacket = it
            getWeekStarView()?.visibility = if (it) View.GONE else View.VISIBLE
            setLiveReady(it)
        }
    }

    fun showHostSayHello(msg: LiveIMHostSayHello): Unit? {
        return dialogController?.showDialog(msg) { message ->
            if (!ServerHandler.isLoggedIn()) {
                forwardLoginRequest()
            } else {
                // The message is sent only when the room is not muted and the reply is non-null; a
                // logged-out user is sent to login instead.
                val isBanned = LiveUserInfoCache.getRoomInfo()?.is_mute == true
                if (!isBanned && message != null) {
                    presenter?.sendText(message)
                }
            }
        }
    }

    /**
     * A diamond exchange refreshes only the gift wall, and does nothing when no wall has been
     * created.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun upDataDiamondCount(diamondExchangeEvent: DiamondExchangeEvent): Unit? {
        return giftWallDialog?.refreshGiftList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openCanteenDialog(event: OpenLiveGuardEvent) {
        guardView?.refreshGuardView()

    }


}
