package cn.galvivo.modules.live_trtc.ui.fragment

import analytics2.StatUtil as EventTracker
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import cn.galvivo.modules.live_common.bean.LiveRoomPendantInfo
import cn.galvivo.modules.live_common.widget.view.LiveJalmeTroView
import cn.galvivo.modules.live_direct_messages.model_view.LiveModelViewPrivateChatHostConversation
import cn.galvivo.modules.live_trtc.bean.LiveParamBean
import cn.galvivo.modules.live_trtc.bean.LiveParamLinkStatusItem
import cn.galvivo.modules.live_trtc.bean.LiveUserTaskBean
import cn.galvivo.modules.live_trtc.model_view.FansHostParams
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewAudienceList
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogAudienceOption
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogHostOption
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewFans650
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewGuard
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewVoiceMsg
import cn.galvivo.modules.live_trtc.model_view.LiveRoomFloatWindow
import cn.galvivo.modules.live_trtc.model_view.LiveRoomPendantView
import cn.galvivo.modules.live_trtc.presenter.EnterLiveEffectPresenter
import cn.galvivo.modules.live_trtc.presenter.LiveTrtcBussinessPresenter
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.presenter.SystemMsgQueuePresenter
import cn.galvivo.modules.live_trtc.ui.activity.LiveTrtcActivity
import cn.galvivo.modules.live_trtc.ui.adapter.LiveBarragesAdapterV3
import cn.galvivo.modules.live_trtc.ui.dialog.FourActionCallbacks
import cn.galvivo.modules.live_trtc.ui.dialog.LiveDiscountLotteryDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveTrtcGiftWallDialog
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.net.ServerHandler as BackgroundPresenter
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.NumberFormatUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.ActivityUtils
import com.opensource.svgaplayer.SVGAImageView

class LiveTrtcOptionBusinessFragment : BaseFragment() {
    private var voiceMsgView: LiveModelViewVoiceMsg? = null
    private var topBannerLayout: RelativeLayout? = null
    private var barrageContainer: RelativeLayout? = null
    private var closeIcon: ImageView? = null
    private var descText: TextView? = null
    private var secondSvgaEffect: SVGAImageView? = null
    private var bottomBannerLayout: RelativeLayout? = null
    private var bottomBannerImage: ImageView? = null
    private var bottomBannerBadge: ImageView? = null
    private var bottomBannerLabel: TextView? = null
    private var bottomBannerSvga: SVGAImageView? = null
    private var bottomBannerArrow: ImageView? = null
    private var joinSvgaPresenter: EnterLiveEffectPresenter? = null
    private var bottomBarView: SystemMsgQueuePresenter? = null
    private var fansView: LiveModelViewFans650? = null
    private var audienceListView: LiveModelViewAudienceList? = null

    private var giftWallModel: FourActionCallbacks? = null
    private var giftWallDialog: LiveTrtcGiftWallDialog? = null
    private var lotteryDialog: LiveDiscountLotteryDialog? = null
    private var audienceOptionDialog: LiveModelViewDialogAudienceOption? = null

    private var hostOptionDialog: LiveModelViewDialogHostOption? = null

    private var floatWindow: LiveRoomFloatWindow? = null

    private var popupWindow: PopupWindow? = null

    private var pendantView: LiveRoomPendantView? = null

    private var audienceCountView: TextView? = null

    private var hasPendingOpen = false

    private var linkStatusItems: List<LiveParamLinkStatusItem>? = null

    private var liveParam: LiveParamBean? = null
    private var showFirstRecharge = false
    private var firstRechargeIconUrl: String? = null

    private var barrageAdapter: LiveBarragesAdapterV3? = null

    var privateChatConversation: LiveModelViewPrivateChatHostConversation? = null

    private var roomId: Int = 0

    private var isHost = true         // 是否是主播

    private var enabled = true        // 主播开播状态，true：开播

    val logTag: String = LiveTrtcOptionBusinessFragment::class.java.simpleName

    internal var callback: LiveRoomCallbacks? = null

    private var presenter: LiveTrtcBussinessPresenter? = null


    private var bottomContainer: LinearLayout? = null
    private var roomLayout: RelativeLayout? = null

    fun initFansModelView() {
        val params = FansHostParams()
        params.activity = activity
        params.view = roomLayout
        // Logged-in users get their follow state refreshed; others are sent to login instead.
        params.onCancel = {
            val loggedIn = BackgroundPresenter.isLoggedIn()
            if (loggedIn) {
                presenter?.refreshFollowState()
            } else {
                forwardLoginRequest()
            }
        }
        params.onSelectedItem = { chatUserId, chatUserName, chatUserIcon ->
            privateChatConversation?.startChat(chatUserId, chatUserName, chatUserIcon)
        }
        params.onNameSubmit = this::onFansNameSubmit
        params.onRetry = {
            forwardShowInputDialog()
        }
        params.onConfirm = {
            forwardRefresh()
        }
        params.onCountSelected = { t ->
            giftWallDialog?.updateGiftCount(count = t.toString())
        }
        // Copied at call time, so a callback assigned later is not picked up by the fans view.
        params.onTextChanged = callback?.onTextChanged
        // Only logged-out users are redirected to login on close; logged-in users see no further
        // action.
        params.onClose = {
            val loggedOut = !BackgroundPresenter.isLoggedIn()
            if (loggedOut) {
                forwardLoginRequest()
            }
        }


        fansView = LiveModelViewFans650(params)
        // onCreate runs before registration with addModel, matching the audience list setup below.
        fansView?.onCreate()
        addModel(fansView)
    }

    /**
     * Only hides; passing false does not make the container visible again.
     */
    fun hideBottomContainer(hide: Boolean) {
        if (hide) {
            bottomContainer?.visibility = View.GONE
        }
    }


    fun initGiftView() {
        giftWallModel = FourActionCallbacks()
        giftWallModel?.setFirstAction {

            getRedPacketSendView()?.show()
        }
        giftWallModel?.setSecondAction {
            presenter?.loadFirstRecharge()
        }
        giftWallModel?.setThirdAction(callback?.thirdAction)
        giftWallModel?.setFourthAction {
            if (bottomContainer != null) {
                // The cast is unchecked; it assumes the container's parent gives it margin layout
                // params and throws otherwise.
                val lp = bottomContainer?.layoutParams as ViewGroup.MarginLayoutParams
                // Restores a 71dp bottom gap, converted to pixels for the current screen density.
                lp.bottomMargin = AppUtil.dp2px(71f)
                bottomContainer?.layoutParams = lp
                setBottomViewsVisible(true)
            }

        }

        val args = Bundle()
        args.putInt("room_id", roomId)
        args.putBoolean("show_first_recharge", showFirstRecharge)
        // Bundle gets an empty string rather than null when no icon URL is known.
        args.putString("first_recharge_icon_url", firstRechargeIconUrl
                ?: "")
        giftWallDialog = LiveTrtcGiftWallDialog()
        giftWallDialog?.arguments = args
        // The callback is attached only when the model exists, which it always does right after
        // being created above.
        giftWallModel?.let { giftWallDialog?.setCallBack(it) }

    }

    fun onLiveParamLoaded(liveParam: LiveParamBean?, resultCode: Int?, errorMessage: String?) {
        // A null code counts as failure, so only an explicit 200 proceeds; anything else shows a
        // toast and closes the whole live activity.
        if (resultCode == null || resultCode != 200) {
            if (liveParam == null) {
                ToastUtils2.showShortToast("进入直播失败")
            }
            if (liveParam != null) {
                // Falls back to the generic failure text when the error message is empty, so the
                // toast never shows blank.
                ToastUtils2.showShortToast(if (TextUtils.isEmpty(errorMessage)) "进入直播失败" else errorMessage)
            }
            // Returning here leaves liveParam, isHost and enabled at their previous values; the
            // enter-success callback and state refresh run only on success.
            ActivityUtils.finishActivity(LiveTrtcActivity::class.java)
            return
        }
        callback?.onEnterSuccess?.invoke()
        this.liveParam = liveParam
        // A null param or null flag defaults to host and live, matching the field defaults.
        this.isHost = liveParam?.isHost() ?: true
        this.enabled = liveParam?.living ?: true
        // Runs after isHost and enabled are assigned so the refresh sees the new role and live
        // state.
        presenter?.refreshLiveState()
    }

    fun initPendantViews() {
        joinSvgaPresenter = EnterLiveEffectPresenter(
                topBannerLayout,
                barrageContainer,
                closeIcon,
                descText,
                secondSvgaEffect
        )
        addModel(joinSvgaPresenter)
        bottomBarView = SystemMsgQueuePresenter(
                bottomBannerLayout,
                bottomBannerImage,
                bottomBannerBadge,
                bottomBannerLabel,
                bottomBannerSvga,
                bottomBannerArrow
        )
        addModel(bottomBarView)
    }

    fun handlePendants(isFirstPush: Boolean, pendants: List<LiveRoomPendantInfo>) {

        // Only the first push is distributed; later pushes are ignored by this method.
        if (isFirstPush) {
            distributePendants(pendants)
        }
    }

    private var jalmeTroView: LiveJalmeTroView? = null

    var guardView: LiveModelViewGuard? = null

    private var entryIcon: ImageView? = null

    fun initLiveUsersModelView() {

        val currentParam: LiveParamBean? = LiveUserInfoCache.getLiveParam()
        audienceListView = LiveModelViewAudienceList(activity, this.roomLayout, currentParam?.room_id,
                { userId ->
                    LogUtil.d(this.logTag, "initLiveUsersModelView,showUserInfoDialog,userId=$userId")
                    this.showUserInfoDialog(userId)
                    EventTracker.onEvent(52003002)
                },
                { liveMembers ->
                    LogUtil.d(this.logTag, "initLiveUsersModelView,updateLiveParam,liveMembers=$liveMembers")
                    // Each field is written through a fresh getRoomInfo() lookup; if the cache has
                    // no room info, every write is skipped silently.
                    LiveUserInfoCache.getRoomInfo()?.member_count = liveMembers.member_count
                    LiveUserInfoCache.getRoomInfo()?.watched_count = liveMembers.watched_count
                    LiveUserInfoCache.getRoomInfo()?.total_cm = liveMembers.total_cm
                    LiveUserInfoCache.getRoomInfo()?.total_diamonds_receive = liveMembers.total_diamonds_receive
                    LiveUserInfoCache.getRoomInfo()?.room_diamonds = liveMembers.room_diamonds

                    // The count is read back from the cache rather than from liveMembers, so with
                    // no cached room info the formatter receives null.
                    this.audienceCountView?.text = "${NumberFormatUtil.formatCount(LiveUserInfoCache.getRoomInfo()?.member_count)}人"

                    guardView?.updateGuardNum("${liveMembers.guardian_numbers}")

                },
                {
                    LogUtil.d(this.logTag, "initLiveUsersModelView,updateLiveUsers")
                })

        // Created and registered here; later calls build a new list view without removing the old
        // one.
        audienceListView?.onCreate()
        this.addModel(audienceListView)
    }

    fun updateJalmeTro(show: Boolean, taskBean: LiveUserTaskBean) {
        // Only non-hosts with a non-empty task list see the task view; a host, a missing live
        // param or an empty list all hide it.
        if (!(LiveUserInfoCache.getLiveParam()?.isHost() == true) && ValidationUtils.isCollectionNotEmpty(taskBean.getTask_list())) {
            this.jalmeTroView?.visibility = View.VISIBLE
            // The list was just checked non-empty, so the empty fallback only covers a getter that
            // returns null on the second call.
            this.jalmeTroView?.setTaskList(taskBean.getTask_list() ?: ArrayList())
        } else {
            this.jalmeTroView?.visibility = View.GONE
        }
    }

    fun setEntryIconVisible(visible: Boolean) {
        if (visible) {
            entryIcon?.visibility = View.VISIBLE
            // The click listener is reattached on every show; hiding leaves the old listener in
            // place.
            entryIcon?.setOnClickListener { onMagicHatClick(it) }
        } else {
            entryIcon?.visibility = View.GONE
        }
    }

}
