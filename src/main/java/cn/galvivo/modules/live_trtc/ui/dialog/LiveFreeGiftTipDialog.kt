/*
 * Shows a tip dialog whose card holds either a user avatar with pendant or a gift icon, chosen by
 * kind. The layout is set in the constructor and bindData fills it. show may start a countdown on
 * the button that, when it runs out, either acts as a button tap or closes the dialog. A button
 * tap, by hand or by that countdown, logs a click event, passes the bean's route to the caller's
 * callback and dismisses. bindData should come before show, since show reads expire and auto_join
 * from the bound bean.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import analytics2.StatUtil
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.LiveGuideTipDialogBean
import cn.galvivo.network.stat.KeyValueEvent
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.utilcode.util.ActivityUtils
import app.util2.ImageLoader

class LiveFreeGiftTipDialog(context: Context,
                            private val callBack: MapCallbackHolder) :
    BaseDialog(context, R.style.common_dialog2) {
    private var tipBean: LiveGuideTipDialogBean? = null
    /**
     * Set in init and cleared when the window detaches, so a countdown that finishes after
     * detaching does nothing.
     */
    private var attached = false
    private var buttonView: TextView? = null
    private var closeButton: ImageView? = null
    private var titleText: TextView? = null
    private var subtitleText: TextView? = null

    // 各种情况显示一个
    // kind = user 时显示头像和挂件，kind = gift 时显示礼物图标
    private var giftIcon: ImageView? = null
    private var userAvatar: RoundRectImageView? = null
    private var pendant: ImageView? = null

    /**
     * Created by show only when expire is positive, and cancelled in dismiss.
     */
    private var countDownTimer: CountDownTimer? = null

    init {
        attached = true
        setContentView(R.layout.dialog_live_free_gift_tip_layout)
        initViews()
    }

    private fun initViews() {
        buttonView = findViewById(R.id.tv_button)
        closeButton = findViewById(R.id.iv_close)
        titleText = findViewById(R.id.tv_text)
        subtitleText = findViewById(R.id.tv_title)
        giftIcon = findViewById(R.id.iv_gift)
        userAvatar = findViewById(R.id.iv_user)
        pendant = findViewById(R.id.iv_pendant)

        // Fixed 284dp width, with the height following the content.
        window?.setLayout(AppUtil.dp2px(284f), ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)
        window?.setWindowAnimations(R.style.dialog_enter_exit)
        setCanceledOnTouchOutside(true)
        // Back closes the dialog here; returning false leaves the key unconsumed, so the default
        // handling still runs as well.
        setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
            }
            false
        }

        buttonView?.setOnClickListener {
            performAction()
        }

        closeButton?.setOnClickListener {
            dismiss()
        }
    }

    fun bindData(tipBean: LiveGuideTipDialogBean?) {
        this.tipBean = tipBean
        titleText?.text = tipBean?.text
        subtitleText?.text = tipBean?.text_ps
        buttonView?.text = tipBean?.text_button

        // Only "user" and "gift" change visibility; any other kind keeps the layout's defaults.
        if (tipBean?.kind == "user") {
            giftIcon?.visibility = View.GONE
            userAvatar?.visibility = View.VISIBLE
            pendant?.visibility = View.VISIBLE

            // route["data"] is cast to a map to read host_id for the exposure event; without a
            // data entry no event is sent.
            tipBean?.route?.get("data")?.let { it as Map<String, Any?> }?.let {
                StatUtil.trackKeyValueEvent("feed_live_item_exp",
                    KeyValueEvent("anchor_id", it["host_id"]),
                    KeyValueEvent("page_type", "live_popup"))
            }

            ImageLoader.loadImageNoPlaceholder(context, tipBean?.user_icon, 0, userAvatar)
            ImageLoader.loadImageWithDefaults(context, tipBean?.user_pandent, 0, pendant)
            subtitleText?.setTextColor(Color.parseColor("#282828"))
        } else if (tipBean?.kind == "gift") {
            giftIcon?.visibility = View.VISIBLE
            pendant?.visibility = View.GONE
            userAvatar?.visibility = View.GONE

            ImageLoader.loadImageWithDefaults(context, tipBean?.gift_icon_url, 0, giftIcon)
            subtitleText?.setTextColor(Color.parseColor("#808080"))
        }
    }

    private fun performAction() {
        // Uses the same host_id lookup as bindData, logged as a click before the route is handed
        // on.
        tipBean?.route?.get("data")?.let { it as Map<String, Any?> }?.let {
            StatUtil.trackKeyValueEvent("feed_live_item_click",
                KeyValueEvent("anchor_id", it["host_id"]),
                KeyValueEvent("page_type", "live_popup"))
        }
        // The caller decides what the route does; with no callback set, only the event and the
        // dismiss happen.
        callBack.callback?.invoke(tipBean?.route)
        dismiss()
    }

    override fun dismiss() {
        super.dismiss()
        // Cancelling here stops a pending countdown from firing performAction or dismiss later.
        countDownTimer?.cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
    }

    override fun show() {
        // Nothing is shown or started once the hosting activity is no longer alive.
        if (!ActivityUtils.isActivityAlive(context)) {
            return
        }
        if ((tipBean?.expire ?: 0) > 0) {
            // Runs for expire + 1 seconds with a tick each second. For example, expire 5 gives
            // 6000 ms, so the first tick sees just under 6000 and labels the button (5), then
            // counts down.
            countDownTimer = object : CountDownTimer((((tipBean?.expire ?: 0) + 1) * 1000).toLong(), 1000) {
                override fun onFinish() {
                    if (!attached) return
                    // auto_join 1 follows the route as if the button was tapped; any other value
                    // just closes the dialog.
                    if (tipBean?.auto_join == 1) {
                        performAction()
                    } else {
                        dismiss()
                    }
                }

                override fun onTick(millisUntilFinished: Long) {
                    buttonView?.text = "${tipBean?.text_button}(${millisUntilFinished / 1000})"

                    // When a tick arrives with under a second left, the count is dropped and the
                    // plain button text is shown.
                    if (millisUntilFinished < 1000) {
                        buttonView?.text = "${tipBean?.text_button}"
                    }
                }
            }
            countDownTimer?.start()
        }

        // The timer starts before the dialog appears.
        super.show()
    }

    override fun getTitle(): String {
        return "免费礼物"
    }

}
