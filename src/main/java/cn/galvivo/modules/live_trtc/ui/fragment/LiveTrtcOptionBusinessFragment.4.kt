package cn.galvivo.modules.live_trtc.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.galvivo.application.MyApplication
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_common.widget.view.LiveJalmeTroDialog
import cn.galvivo.modules.live_common.widget.view.LiveRedPacketAreaView
import cn.galvivo.modules.live_trtc.bean.ColorBarragePayResponse
import cn.galvivo.modules.live_trtc.bean.CommunicateMsg
import cn.galvivo.modules.live_trtc.bean.LiveIMUpgradeLevel
import cn.galvivo.modules.live_trtc.bean.LiveNobelReminderBean
import cn.galvivo.modules.live_trtc.bean.LiveSystemMsgBean
import cn.galvivo.modules.live_trtc.bean.LiveUserInfo
import cn.galvivo.modules.live_trtc.model_view.GiftAnimationView
import cn.galvivo.modules.live_trtc.model_view.HostSayHelloDialog
import cn.galvivo.modules.live_trtc.model_view.LiveMaiController
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewAudienceList
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogGuideUserSendGift
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogHostOption
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogNoble
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewTask
import cn.galvivo.modules.live_trtc.model_view.LiveRoomFloatWindow
import cn.galvivo.modules.live_trtc.model_view.LiveUserActionCallbacks
import cn.galvivo.modules.live_trtc.model_view.UserInfoDialogPresenter
import cn.galvivo.modules.live_trtc.presenter.AudienceMaiAuthPresenter
import cn.galvivo.modules.live_trtc.presenter.LiveRoomJoinSvgaPresenter
import cn.galvivo.modules.live_trtc.presenter.LiveRoomPresenter
import cn.galvivo.modules.live_trtc.presenter.SystemMsgQueuePresenter
import cn.galvivo.modules.live_trtc.ui.adapter.LiveBarragesAdapterV3
import cn.galvivo.modules.live_trtc.ui.dialog.LiveConsumeRemindDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveNobleMemberDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveNobleReminderDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveTrtcGiftWallDialog
import cn.galvivo.modules.live_trtc.ui.views.CommunicateMsgView
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.activity.CommonShareActivity
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.DateUtils
import cn.galvivo.util.LogUtil
import cn.galvivo.util.NumberFormatUtil
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.ActivityUtils

import app.util2.ImageLoader

import java.util.Date

class LiveTrtcOptionBusinessFragment : BaseFragment() {

    val tag: String = LiveTrtcOptionBusinessFragment::class.java.simpleName

    var defaultTranslationY: Float = 0.toFloat()
    var hasPendingOpen: Boolean = false
    val fragmentFlags: Int

    var bottomBarView: SystemMsgQueuePresenter? = null
    var bottomContainer: LinearLayout? = null

    var redPacketArea: LiveRedPacketAreaView? = null
    var giftEntryView: GiftAnimationView? = null
    var bottomRightPanel: RelativeLayout? = null
    var roomId = 0
    var isLinkingMic: Boolean = false
    var memberCountView: TextView? = null
    var audienceListView: LiveModelViewAudienceList? = null
    var communicateMsgView: CommunicateMsgView? = null
    var bottomLayout: ConstraintLayout? = null

    var eggLayout: FrameLayout? = null
    var bubbleText: TextView? = null
    var giftAvatar: RoundRectImageView? = null

    //等级上升
    var avatarFrame: FrameLayout? = null
    var levelUserNameView: TextView? = null
    var levelBgIconView: RoundRectImageView? = null
    var bottomAvatar: RoundRectImageView? = null
    var bottomNameText: TextView? = null

    var isAnim: Boolean = false
    var animatorSet: AnimatorSet? = null

    var barrageContainer: RelativeLayout? = null
    var barrageAdapter: LiveBarragesAdapterV3? = null
    var commonDialog: CommonDialog? = null

    var backpackModel: LiveModelViewTask? = null
    var jalmeTroDialog: LiveJalmeTroDialog? = null
    var nobleMemberDialog: LiveNobleMemberDialog? = null
    var audienceMaiAuthPresenter: AudienceMaiAuthPresenter? = null
    var floatWindow: LiveRoomFloatWindow? = null
    var joinSvgaPresenter: LiveRoomJoinSvgaPresenter? = null
    var callback: LiveRoomCallbacks? = null

    var guideGiftDialog: LiveModelViewDialogGuideUserSendGift? = null
    var hostOptionDialog: LiveModelViewDialogHostOption? = null
    var countText: TextView? = null

    var nobleHelloDialog: LiveModelViewDialogNoble? = null
    var hostHelloDialog: HostSayHelloDialog? = null
    var maiController: LiveMaiController? = null
    var giftWallDialog: LiveTrtcGiftWallDialog? = null
    var userInfoDialog: UserInfoDialogPresenter? = null

    fun showNobleReminder(liveNobleBean: LiveNobelReminderBean?) {
        if (liveNobleBean != null) {
            var dialog: LiveNobleReminderDialog? = null
            // The dialog is only created when a context is attached; otherwise the call does
            // nothing.
            context?.apply {
                dialog = LiveNobleReminderDialog(this, liveNobleBean)
            }
            dialog?.show()
        }
    }


    fun showNobleMemberDialog(priceWindow: PopupWindow?) {
        // A logged-out user is sent to login, and no dialog is built.
        if (!ServerHandler.isLoggedIn()) {
            goToLogin()
            return
        }
        priceWindow?.let {
            if (it.isShowing) {
                // Only when the price window is actually showing is the current date saved through
                // setUserId before the window is dismissed.
                LiveRoomPresenter.setUserId(DateUtils.formatDate(Date()))
                priceWindow.dismiss()

            }
        }


        val action = LiveUserActionCallbacks()
        action.setActivity(activity)
        action.setOnClose { forwardLoginRequest(this) }
        action.setOnUserInfo { uid, info -> forwardUserInfo(this, uid, info) }
        action.setOnSelect { text -> callback?.onSendText?.invoke(text) }
        action.setOnCount { text, count -> forwardRoomMessage(this, text, count) }

        // Without a context the dialog stays null and show does nothing; a new dialog replaces the
        // field on every call.
        nobleMemberDialog = context?.let { LiveNobleMemberDialog(it, roomId, action) }
        nobleMemberDialog?.show()
    }

    fun showLevelUp(bean: LiveIMUpgradeLevel?) {
        if (this.avatarFrame == null) {
            return
        }

        // isLinkingMic stays true while the level-up banner is shown and is cleared by the delayed
        // task 3000 ms later.
        this.isLinkingMic = true
        avatarFrame?.visibility = View.VISIBLE

        // The bean is dereferenced with !! here, so a null bean throws before any later line runs.
        ImageLoader.loadImageSimple(context, bean!!.bg_icon, levelBgIconView)
        ImageLoader.loadImageSimple(context, bean?.user_icon, bottomAvatar)
        levelUserNameView?.text = bean?.user_name
        bottomNameText?.text = bean?.text

        // Each call posts its own hide task, so a second level-up within 3 s is hidden when the
        // first call's task fires.
        MyApplication.getUiHandler().postDelayed({
            isLinkingMic = false
            avatarFrame?.visibility = View.GONE
        }, 3000)
    }


    /**
     * 通讯消息
     *
     * @param communicateMsg
     */
    fun showCommunicateMsg(communicateMsg: CommunicateMsg?) {
        LogUtil.d(tag,"communicateMsg,communicateMsg=$communicateMsg")
        // A message with no question list is ignored and the view keeps its current state.
        if (communicateMsg == null || communicateMsg.qaList == null) {
            return
        }
        communicateMsgView?.visibility = View.VISIBLE
        communicateMsgView?.bindMsg(communicateMsg)
    }

    fun onMemberJoin(userInfo: LiveUserInfo, developUserCount: String?, memberJoinMsg: LiveSystemMsgBean?, svgaUrl: String?, bgPic: String?) {
        // Joins that arrive after the host activity is gone are dropped before any view is
        // touched.
        if (!ActivityUtils.isActivityAlive(activity)) {
            return
        }
        // The shown count comes from the shared room info rather than from developUserCount; a
        // missing count still gets the "人" suffix.
        memberCountView?.text = NumberFormatUtil.format(LiveRoomPresenter.getRoomInfo()?.member_count) + "人"

        val nullSvgaUrl = TextUtils.isEmpty(svgaUrl)
        val nullStrSvgaUrl = "null" == svgaUrl
        LogUtil.d(tag,"memberJoin,nullSvgaUrl=$nullSvgaUrl,nullStrSvgaUrl=$nullStrSvgaUrl")
        // A join with no effect URL, including the literal text "null", goes into the plain
        // message queue instead of the join effect queue.
        if (nullSvgaUrl || nullStrSvgaUrl) {
            bottomBarView?.enqueue(memberJoinMsg)
        } else {
            val data = LiveRoomJoinSvgaPresenter.JoinSvgaData()
            data.msg = memberJoinMsg
            data.svgaUrl = svgaUrl
            data.bgUrl = bgPic
            joinSvgaPresenter?.enqueueEffect(data)
            // The same URL also feeds the gift entry view; the elvis fallback only satisfies the
            // non-null parameter, since this branch already has a non-empty URL.
            giftEntryView?.addAnimation(svgaUrl ?: "")

        }
        audienceListView?.onUserEnter(userInfo)
    }

    fun showUserInfoDialog(userId: String?) {
        // The presenter is created and registered on the first request only; later calls reuse it
        // and pass in the new user id.
        if (userInfoDialog == null) {
            val action = LiveUserActionCallbacks()
            action.setActivity(activity)
            action.setOnClose { forwardLoginRequest(this) }
            action.setOnUserInfo { uid, info -> forwardUserInfo(this, uid, info) }
            action.setOnSelect { text -> callback?.onSendText?.invoke(text) }
            action.setOnCount { text, count -> forwardRoomMessage(this, text, count) }
            val dialog = UserInfoDialogPresenter(action)
            userInfoDialog = dialog
            registerModelView(dialog)
        }
        userInfoDialog?.showUserInfo(userId)
    }

    fun hideGiftViews() {
        giftAvatar?.visibility = View.GONE
        bubbleText?.visibility = View.GONE
        giftWallDialog?.hidePanel()
    }

    fun moveBottomLayouts(distance: Int) {
        if (distance > 0) {
            hasPendingOpen = true
            // Opening by a positive distance moves both panels to fragmentFlags minus distance,
            // e.g. with fragmentFlags 0 and distance 300 they go to -300; hasPendingOpen records
            // that they are raised.
            val translationY = (fragmentFlags - distance).toFloat()
            animateTranslationY(bottomRightPanel!!, translationY)
            animateTranslationY(bottomLayout!!, translationY)
        } else {
            hasPendingOpen = false
            // Any distance of zero or less returns both panels to defaultTranslationY, so closing
            // never depends on the distance passed in.
            animateTranslationY(bottomRightPanel!!, defaultTranslationY)
            animateTranslationY(bottomLayout!!, defaultTranslationY)
        }
    }

    /**
     * 红包区域先放大停留3秒，再缩回原位
     */
    @SuppressLint("ObjectAnimatorBinding")
    fun playRedPacketAreaAnimation() {
        // The set and its listener are built only once and reused on later calls, so the end
        // listener is attached a single time.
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
            // The shrink-back group starts 3000 ms after the hold group and runs 250 ms, so a full
            // run takes about 3.25 s; the hold animators keep the values at 1.8x scale and the
            // 26/170 offset for that time.
            animatorSet?.play(scaleXBack)?.with(scaleYBack)?.with(translationYBack)?.with(translationXBack)?.after(3000)
            animatorSet?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    redPacketArea?.setAreaAnimationState(false)
                    super.onAnimationEnd(animation)
                }
            })
        }
        // The area is flagged as animating before start, and the end listener clears the flag once
        // the set finishes.
        redPacketArea?.setAreaAnimationState(true)
        animatorSet?.start()
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    fun isInCommonShareActivity(): Boolean {
        LogUtil.d("isInCommonShareActivity","isInCommonShareActivity")
        // A null activity list counts as not being in the share activity.
        return ActivityUtils.getActivityList()?.filterIsInstance<CommonShareActivity>()?.isNotEmpty() ?: false
    }

    /**
     * 处理彩色弹幕付费结果
     *
     * @param response
     * @param mode
     */
    fun dealColorBarrageResponse(response: ColorBarragePayResponse?, mode: Int) {
        LogUtil.d(tag,"dealColorBarrageResponse,response=$response")

        var dialogBean = response?.dialog
        if (dialogBean != null) {
            var consumeRemindDialog: LiveConsumeRemindDialog? = null
            // Without a context no reminder dialog is shown, but an "interrupt" type still stops
            // the handling.
            context?.apply {
                consumeRemindDialog = LiveConsumeRemindDialog(this)
            }
            consumeRemindDialog?.showDialog(dialogBean)
            // An "interrupt" dialog ends handling here, so the status branches and the cloud game
            // check below are skipped.
            if ("interrupt" == dialogBean.type) {
                return
            }

        }
        // Statuses 0 and 1 are handled the same way: the room's barrage list and live mode change
        // only when a non-empty list comes back, and an empty list leaves both as they were.
        // Status 2 opens recharge, and any other status changes nothing.
        when (response?.status) {
            0 ->
                if (!ValidationUtils.isCollectionNotEmpty(response?.barrage_list)) {
                } else {
                    LiveRoomPresenter.getRoomInfo()?.barrage_list = response?.barrage_list
                    LiveRoomPresenter.setLiveMode(mode)
                }
            1 ->
                if (!ValidationUtils.isCollectionNotEmpty(response?.barrage_list)) {
                } else {
                    LiveRoomPresenter.getRoomInfo()?.barrage_list = response?.barrage_list
                    LiveRoomPresenter.setLiveMode(mode)
                }
            2 -> showRechargeDialog()

        }
        // This check runs for every status that reaches it, not just for successful ones.
        if (response != null && response.cloud_game_joined) {
            bottomContainer?.visibility = View.GONE
        }

    }

}
