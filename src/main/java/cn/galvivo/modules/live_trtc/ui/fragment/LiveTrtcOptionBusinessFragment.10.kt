package cn.galvivo.modules.live_trtc.ui.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.LiveParamLinkStatusItem
import cn.galvivo.modules.live_trtc.event.OpenLiveFansDialogEvent
import cn.galvivo.modules.live_trtc.event.OpenLiveMagicHatDialogEvent
import cn.galvivo.modules.live_trtc.event.OpenLiveSmashEggDialogEvent
import cn.galvivo.modules.live_trtc.model_view.EnterEffectView
import cn.galvivo.modules.live_trtc.model_view.LiveMaiController
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogAudienceOption
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewFans650
import cn.galvivo.modules.live_trtc.model_view.LiveRoomFloatWindow
import cn.galvivo.modules.live_trtc.model_view.LiveV650CallbackHolder
import cn.galvivo.modules.live_trtc.model_view.LiveWealthLevelUpdateView
import cn.galvivo.modules.live_trtc.presenter.LiveTrtcBussinessPresenter
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.dialog.FourActionCallbacks
import cn.galvivo.modules.live_trtc.ui.dialog.LiveFirstRechargeDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveMagicHatDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveNobleMemberDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveSmashEggDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveTrtcGiftWallDialog
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.util.DateUtils
import cn.galvivo.util.LogUtil
import cn.galvivo.util.SvgaUtil
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.SpanUtils

import cn.galvivo.utilcode.util.StatusBarUtil

import com.opensource.svgaplayer.SVGAImageView

import java.util.Date

import org.greenrobot.eventbus.Subscribe

import org.greenrobot.eventbus.ThreadMode

// Handles the opening of the fans, magic hat and smash egg dialogs,
// the setup of the mai (link) controller and its callbacks, the layout margin adjustment,
// the recharge prompt, the gift icon animation and the noble reminder popup.
class LiveTrtcOptionBusinessFragment :
    BaseFragment() {

    private val TAG: String = LiveTrtcOptionBusinessFragment::class.java.simpleName

    private var roomId: Int = 0
    private var hostId: Int = 0
    
    private var noblePopup: PopupWindow? = null
    private var callback : LiveRoomCallbacks? = null
    private var init = true

    private var countDownTimer: CountDownTimer? = null
    private var magicHatDialog: LiveMagicHatDialog? = null
    private var firstRechargeDialog: LiveFirstRechargeDialog? = null
    private var nobleMemberDialog: LiveNobleMemberDialog? = null
    private var smashEggDialog : LiveSmashEggDialog? = null
    private var giftWallModel: FourActionCallbacks? = null
    private var giftWallDialog: LiveTrtcGiftWallDialog? = null

    private var giftIconSvga: SVGAImageView? = null
    private var giftIconContainer: FrameLayout? = null
    private var isStarted = false
    private var isLoaded = false
    private var lastTouchY = 0f
    private var maiContainer: RelativeLayout? = null
    private var bottomLayout: ConstraintLayout? = null
    private var nobleIcon: ImageView? = null
    private var redPacketLinearLayout: LinearLayout? = null
    private var audienceOptionView: LiveModelViewDialogAudienceOption? = null
    private var wealthLevelUpdateView: LiveWealthLevelUpdateView? = null
    private var enterEffectView: EnterEffectView? = null
    private var contributionView: LiveMaiController? = null
    private var floatWindow: LiveRoomFloatWindow? = null
    private var linkStatusList: List<LiveParamLinkStatusItem>? = null
    private var presenter: LiveTrtcBussinessPresenter? = null
    private var roundRectImageView: RoundRectImageView? = null
    private var fansView: LiveModelViewFans650? = null

    private fun initMaiView() {
        val maiCallbacks = LiveV650CallbackHolder().apply {
            setOnFirstAction {
                getCallbacks()?.firstAction?.invoke()
            }
            setOnSecondAction(MaiSecondActionHandler(this@LiveTrtcOptionBusinessFragment))
            setOnFirstToggle{
                // The toggle state picks one of two commands, and the room host id from the cached
                // live params is always the target.
                getCallbacks()?.commandSender?.invoke(if(it) 12066 else 12064, null, LiveUserInfoCache.instance.liveParam?.host_id)
            }
            setOnSecondToggle {
                forwardMaiState(false, it)
            }
            setOnThirdToggle {
                forwardMaiState(true, it)
            }
            setOnFourthToggle {
                getCallbacks()?.commandSender?.invoke(12061, null, LiveUserInfoCache.instance.liveParam?.host_id)
                getCallbacks()?.refreshAction?.invoke()
            }
            setOnTextResult {
                showUserInfoDialog(it)
            }
            // Each result callback maps accept or reject to its own pair of command codes and
            // sends the user id as text. Keep both codes of a pair together when changing one.
            setOnSecondResult{ accept, userId ->
                getCallbacks()?.commandSender?.invoke(
                    if (accept) 12074 else 12075,
                    null,
                    userId.toString())
            }
            setOnFirstResult{ accept, userId ->
                getCallbacks()?.commandSender?.invoke(
                    if (accept) 12076 else 12077,
                    null,
                    userId.toString())
            }
            setOnThirdResult{ accept, userId ->
                getCallbacks()?.commandSender?.invoke(
                    if (accept) 12070 else 12072,
                    null,
                    userId.toString())
            }
            setOnPrimaryResult { accept, userId ->
                getCallbacks()?.commandSender?.invoke(
                    if (accept) 12068 else 12069,
                    null,
                    userId.toString())
            }
        }

        // The controller needs a bound mai container, and `!!` throws if it is still null. Ids are
        // passed as string templates, so a null liveParam gives the text "null" rather than an
        // empty value.
        contributionView = LiveMaiController(
            activity,
            maiContainer!!,
            "${LiveUserInfoCache.instance.liveParam?.room_id}",
            "${LiveUserInfoCache.instance.liveParam?.host_id}",
            "${LiveUserInfoCache.instance.liveParam?.selfUserId()}",
            LiveUserInfoCache.instance.liveParam?.isHost ?: false,
            maiCallbacks
        ).apply {
            // The controller is started before it is attached, so whatever attaches it gets one
            // that is already running.
            start()
        }.also {
            attachMaiController(it)
        }

    }

    private fun adjustLayoutMargins() {
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(context)
        if (statusBarHeight > 0) {
            // The `as` cast is to a non-null type, so it throws if the view is missing or its
            // params are not margin params. The top margin equals the status bar height so the red
            // packet row sits just below the bar.
            val lp = redPacketLinearLayout?.layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin = statusBarHeight
            redPacketLinearLayout?.layoutParams = lp
        }

        if (AppUtil.getScreenHeight(context) > 0) {
            val lp = bottomLayout?.layoutParams as ViewGroup.MarginLayoutParams
            // The bottom area takes 28% of the screen height, e.g. a 2000 px screen gives 560 px.
            lp.height = (AppUtil.getScreenHeight(context) * 0.28).toInt()
            bottomLayout?.layoutParams = lp
        }
    }

    private var commonDialog: CommonDialog? = null
    private fun showRechargeDialog() {
        if (isPageInvalid()) return
        // An already visible recharge dialog is reused, so repeated triggers never stack dialogs.
        if (commonDialog?.isShowing == true) return
        commonDialog = CommonDialog(context).apply {
            setMessage("\u5f53\u524d\u4f59\u989d\u4e0d\u8db3\uff0c\u662f\u5426\u53bb\u5145\u503c")
            setTitle(MyApplication.getToString(R.string.tip))
            setCancelText(MyApplication.getToString(R.string.cancel))
            setConfirmText(MyApplication.getToString(R.string.action_recharge))
            // The dialog is not cancelable, so it closes only through its cancel or confirm
            // button.
            setCancelable(false)
            setListener(object : CommonDialog.CommonDialogListener {
                override fun onCancel() {
                }

                override fun onConfirm() {
                    this@LiveTrtcOptionBusinessFragment.context?.apply {
                        DiamondGoodsActivity.start(this, "sendredbag")
                    }
                }
            })
            show()
        }
    }

    private var backLayout : ConstraintLayout? = null

    private fun bindBackClick() {
        backLayout?.setOnClickListener {
            onAudienceOptionClick(it)
        }
    }

    //显示礼物图标动画
    private fun showGiftIconAnimation() {
        giftIconContainer?.setOnClickListener {
            onGiftButtonClick(it)
        }
        giftIconSvga?.visibility = View.VISIBLE
        SvgaUtil.showSvgaFile("live_send_gift_icon_svga.svga", giftIconSvga, null)
        // The interval equals the total, so the timer only acts at the 3-second mark. Then the top
        // SVGA view is stopped and hidden, which ends the gift icon animation after one showing.
        countDownTimer = object : CountDownTimer(3 * 1000L, 3 * 1000L) {
            override fun onTick(p0: Long) {
            }

            override fun onFinish() {
                this@LiveTrtcOptionBusinessFragment.getTopSvgaView()?.w()
                this@LiveTrtcOptionBusinessFragment.getTopSvgaView()?.visibility = View.GONE
            }
        }
        countDownTimer?.start()
    }

    private fun showNobleReminder() {
        val model = LiveUserInfoCache.instance
        // When the noble switch is off or unknown, the icon is hidden and no popup or click
        // handler is set up.
        if (model.roomInfo?.noble_switch != true) {
            nobleIcon?.visibility = View.GONE
            return
        }
        noblePopup = PopupWindow(context)
        nobleIcon?.visibility = View.VISIBLE
        // The popup appears only when reminders are on and the cached userId does not match
        // today's date as formatted by DateUtils.
        if (model.roomInfo?.noble_is_reminder == true && model.userId != DateUtils.formatDate(Date())) {
                //显示弹窗
            noblePopup?.contentView = View.inflate(context, R.layout.dialog_live_noble_reminder, null)
            val tvDesc = noblePopup?.contentView?.findViewById<TextView>(R.id.live_noble_popup_desc)

            val sb = SpanUtils()
            val list = model.roomInfo?.noble_reminder_content ?: arrayListOf()
            for (item in list) {
                try {
                    // A missing or unparsable color falls back to a fixed dark gray instead of
                    // dropping the item.
                    val color = try {
                        Color.parseColor(item.color)
                    } catch (e: java.lang.Exception) {
                        Color.parseColor("#282828")
                    }
                    val text = item.content ?: ""

                    sb.append(text)
                        .setForegroundColor(color)
                        .setSpan(StyleSpan(item.style))
                } catch (e: java.lang.Exception) {
                    LogUtil.e(e)
                }
            }

            tvDesc?.text = sb.create()
            //重置其背景

            noblePopup?.setBackgroundDrawable(ColorDrawable(0))

            // The popup is anchored under the noble icon, shifted 64dp left and 2dp down.
            noblePopup?.showAsDropDown(
                nobleIcon,
                -DensityUtils.dp2px(64.0f),
                DensityUtils.dp2px(2f)
            )
            // Tapping the reminder text is routed to the popup cancel handler.
            tvDesc?.setOnClickListener {
                onPopupCancelClick(it)
            }
        }
        // This listener is set whenever the switch is on, whether or not the popup was shown.
        nobleIcon?.setOnClickListener {
            onPopupConfirmClick(it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openFansDialog(event: OpenLiveFansDialogEvent) {
        // Hosts load the host fans list and everyone else loads the viewer list, based on the
        // cached live params.
        if (LiveUserInfoCache.instance.liveParam?.isHost == true) {
            fansView?.loadHostFans()
        } else {
            fansView?.loadViewerFans()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openMagicHatDialog(event: OpenLiveMagicHatDialogEvent) {
        // Guests are sent to login and no dialog is created.
        if (!ServerHandler.isLoggedIn()) {
            goToLogin()
            return
        }
        // The dialog is created once with the current roomId and then reused. If the context is
        // gone, the handler returns without creating it.
        if (magicHatDialog == null)
            magicHatDialog = LiveMagicHatDialog(context ?: return, roomId)
        if (magicHatDialog?.isShowing == false)
            magicHatDialog?.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openSmashEggDialog(event: OpenLiveSmashEggDialogEvent) {
        // This only re-shows an existing dialog that is hidden. When smashEggDialog is null, the
        // event does nothing.
        if (smashEggDialog?.isShowing == false)
            smashEggDialog?.show()
    }

}
