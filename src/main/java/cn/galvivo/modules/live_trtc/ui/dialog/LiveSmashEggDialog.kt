/*
 * Runs the egg-smashing panel of a live room, where the user picks a gold, silver or iron egg,
 * sees its prices and smashes it once or ten times. show() creates the presenter and asks for the
 * egg config; onEggConfigLoaded then fills the three egg items and the marquee, selects gold and
 * reveals the draw buttons. A draw click locks further clicks, sends smashEgg and shows the
 * animation dialog. The outcome is shown only once both the server result (ready) and the close of
 * the animation dialog (opened) have happened, in either order.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveEggLotteryBean
import cn.galvivo.modules.live_trtc.bean.SmashEggBean
import cn.galvivo.modules.live_trtc.bean.SmashEggConfigBean
import cn.galvivo.modules.live_trtc.bean.SmashEggInfo
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.presenter.LotteryCache
import cn.galvivo.modules.live_trtc.ui.views.MarqueeTextView
import cn.galvivo.modules.main.ui.activity.HalfH5Activity
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.util.LogUtil
import cn.galvivo.util.SvgaUtil
import cn.galvivo.util.ToastUtil
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.CollectionUtils
import app.live.ui.SmashEggPresenter
import app.live.ui.SmashEggView

/**
 * 砸蛋用户界面
 */
class LiveSmashEggDialog(context: Context, val roomId: Int, val
userId: Int, private val onDismissCallback: (() -> Unit)?) :
    BaseDialog(context, R.style.Dialog), SmashEggView, View.OnClickListener {
    /**
     * True once the animation dialog has been closed since the last smash request; each request
     * resets it to false.
     */
    private var opened: Boolean = false
    private var singleDrawLayout: FrameLayout? = null
    private var tenDrawLayout: FrameLayout? = null
    private var rewardText: TextView? = null
    private var closeView: ImageView? = null
    private var goldEggItem: LiveSmashEggDialogItemView? = null
    private var ironEggItem: LiveSmashEggDialogItemView? = null
    private var silverEggItem: LiveSmashEggDialogItemView? = null
    private var marqueeText: MarqueeTextView? = null
    private var svgaImage: com.opensource.svgaplayer.SVGAImageView? = null
    private var eggPriceText: TextView? = null
    private var tenPriceText: TextView? = null
    private var noMoneyDialog: LiveSmashEggNoMoneyDialog? = null
    private var resultDialog: LiveSmashEggGetDialog? = null

    private var svgaDialog: LiveSmashEggSVGADialog? = null

    private var presenter: SmashEggPresenter? = null
    /**
     * Egg type sent with each smash request; the default matches the egg that selectGoldEgg picks
     * first.
     */
    private var eggType = "gold_egg"
    /**
     * Count of the last draw (1 or 10), which the result dialog's repeat action sends again.
     */
    private var eggCount: Int = 0
    private var config: SmashEggConfigBean? = null
    private var countDownTimer: android.os.CountDownTimer? = null
    /**
     * Taken from the cached room info, 0 when none is cached.
     */
    private var diffTime: Long = 0

    private var upImageUrl: String? = ""
    private var goldEggUrl: String? = ""
    private var silverEggUrl: String? = ""
    private var ironEggUrl: String? = ""
    /**
     * Click lock: cleared when a smash request is sent and set again in onSmashEggResult, so taps
     * made while a request is pending are ignored.
     */
    private var clickable = true

    /**
     * noMoney, ready, errMsg and eggBean hold the last smash outcome until showResultIfReady can
     * show it.
     */
    private var noMoney = false
    private var ready = false
    private var errMsg = ""
    private var eggBean: SmashEggBean? = null

    /**
     * Gate for the two events. If the result arrives first, ready is true and opened is false, so
     * it returns; the later dismissal sets opened and the result is shown then. Both flags are
     * cleared so each outcome is shown once. An error message wins over the no-money dialog, which
     * wins over the prize dialog.
     */
    private fun showResultIfReady() {
        if (!ready || !opened) {
            return
        }
        ready = false
        opened = false
        if (ValidationUtils.isStringNotEmpty(errMsg)) {
            ToastUtil.showShortToast(errMsg)
        } else if(noMoney) {
            // The no-money dialog is built lazily on first need and then reused.
            if (noMoneyDialog==null) {
                noMoneyDialog = LiveSmashEggNoMoneyDialog(
                    context
                )
            }
            noMoneyDialog?.show()
        } else {
            if (eggBean==null) {
                ToastUtil.showShortToast("数据为空")
            } else {
                // resultDialog is created in onSmashEggResult before ready is set, so it exists on
                // this path.
                resultDialog?.showResult(eggBean!!)
                resultDialog?.show()
            }
        }
    }

    /**
     * Reads the animation URLs from LotteryCache. When the cache is empty it shows a toast and the
     * URLs stay as empty strings.
     */
    private fun loadLotteryInfo() {
        val e: LiveEggLotteryBean? = LotteryCache.eggLotteryBean
        if (e == null) {
            ToastUtil.showShortToast("数据错误")
            return
        }
        upImageUrl = e.live_egg_up
        goldEggUrl = e.live_smash_egg_golden
        silverEggUrl = e.live_smash_egg_silver
        ironEggUrl = e.live_smash_egg_bronze
        // Falls back to 0 when no room info is cached.
        diffTime = LiveUserInfoCache.instance.roomInfo?.diffTime ?: 0

    }


    /**
     * Must run after svgaDialog is created in onCreate; otherwise the ?. call skips the dismiss
     * listener and results are never shown. The three egg items go through onClick.
     */
    private fun bindClickListeners() {
        singleDrawLayout?.setOnClickListener { v: View -> onSingleDrawClick(v) }
        tenDrawLayout?.setOnClickListener { v: View -> onTenDrawClick(v) }
        rewardText?.setOnClickListener { v: View -> onRewardClick(v) }
        closeView?.setOnClickListener { v: View -> onCloseClick(v) }
        svgaDialog?.setOnDismissListener { di: DialogInterface -> onDismissed(di) }
        goldEggItem?.setOnClickListener(this)
        ironEggItem?.setOnClickListener(this)
        silverEggItem?.setOnClickListener(this)
    }

    /**
     * Default selection after the config loads. Prices show 0 when the config or the gold entry is
     * missing.
     */
    private fun selectGoldEgg() {
        goldEggItem?.setSelectState(true)
        val diamond: Int = config?.gold_egg?.egg_diamond ?: 0
        val tenDiamond: Int = config?.gold_egg?.ten_diamond ?: 0
        svgaDialog?.setUrl(goldEggUrl)
        eggType = "gold_egg"
        silverEggItem?.setSelectState(false)
        ironEggItem?.setSelectState(false)
        eggPriceText?.text = "${diamond}钻石"
        tenPriceText?.text = "${tenDiamond}钻石"
    }

    /**
     * Detaches and drops the presenter so it calls back no more; show() builds a fresh one. Any
     * exception here is only logged.
     */
    fun releaseResources() {
        try {
            presenter?.detachView()
            presenter = null
            countDownTimer?.cancel()
            goldEggItem?.stopAnimations()
            ironEggItem?.stopAnimations()
            silverEggItem?.stopAnimations()
        } catch (e: java.lang.Exception) {
            LogUtil.e(e)
        }
    }


    private fun onSingleDrawClick(v: View) {
        // A user who is not logged in gets the dismiss callback and no request is sent.
        if (!ServerHandler.isLoggedIn()) {
            onDismissCallback?.invoke()
            return
        }
        if (!clickable) {
            return
        }
        clickable = false
        eggCount = 1
        // Clears opened so that closing an earlier animation cannot release this result too early.
        opened = false
        presenter?.smashEgg(roomId, userId, eggType, 1)
        svgaDialog?.show()
    }

    
    /**
     * Same flow as the single draw, but with a count of 10.
     */
    private fun onTenDrawClick(v: View) {
        if (!ServerHandler.isLoggedIn()) {
            onDismissCallback?.invoke()
            return
        }
        if (!clickable) {
            return
        }
        clickable = false
        eggCount = 10
        opened = false
        presenter?.smashEgg(roomId, userId, eggType, 10)
        svgaDialog?.show()
    }

    
    /**
     * Opens the reward page in a half-screen web view, only when the config has a non-empty URL.
     */
    private fun onRewardClick(v: View) {
        if (!TextUtils.isEmpty(config?.reward_url)) {
            HalfH5Activity.showActivity(context, config?.reward_url,
                false, true, false)
        }
    }

    
    private fun onCloseClick(v: View) {
        dismiss()
    }

    /**
     * Called when the animation dialog closes; this is the second half of the result gate.
     */
    private fun onDismissed(di: DialogInterface) {
        opened = true
        showResultIfReady()
    }

    /**
     * Also stops the header animation that onEggConfigLoaded started.
     */
    override fun dismiss() {
        super.dismiss()
        svgaImage?.stopAnimation()
    }

    /**
     * The eggType parameter shadows the field: the coupon update below uses the parameter, while
     * the repeat callback uses this.eggType. The click lock is released first, so even an
     * interrupted result unlocks the buttons.
     */
    override fun onSmashEggResult(
        success: Boolean,
        result: SmashEggBean?,
        nomoney: Boolean,
        eggType: String,
        errMsg: String
    ) {
        clickable = true
        eggBean = result
        noMoney = nomoney
        this.errMsg = errMsg
        // A reminder dialog comes with the result. For type "interrupt" the method returns before
        // ready is set, so no result dialog is shown for this smash.
        if (result?.dialog != null){
            val dialog = LiveConsumeRemindDialog(context)
            dialog.showDialog(eggBean?.dialog)
            if (DIALGO_INTERRUPT == eggBean?.dialog?.type) {
                return
            }
        }
        // Created once and reused. Its callback smashes again with the current egg type and the
        // last count (1 or 10); it sets the click lock but does not pass through the login check.
        if (resultDialog == null) {
            resultDialog = LiveSmashEggGetDialog(
                context
            ) {
                clickable = false
                opened = false
                presenter?.smashEgg(roomId, userId, this.eggType, eggCount)
                svgaDialog?.show()
            }
        }
        // Marks the result as arrived; it is shown now only if the animation dialog has already
        // closed.
        ready = true
        showResultIfReady()
        // Updates the coupon count only on the item of the returned type, using 0 when the result
        // is null. Unknown types change nothing.
        when(eggType){
            "gold_egg" -> goldEggItem?.setCouponCount(eggType, result?.trial_card_nums ?: 0)
            "silver_egg" -> silverEggItem?.setCouponCount(eggType, result?.trial_card_nums ?: 0)
            "iron_egg" -> ironEggItem?.setCouponCount(eggType, result?.trial_card_nums ?: 0)
        }
    }

    /**
     * Each egg item is checked in turn: the tapped one is selected and sets the type, URL and
     * prices, and the other two are deselected. Tapping silver, for example, deselects gold,
     * selects silver with its prices, then deselects iron. A view that matches none deselects all
     * three and shows 0 prices.
     */
    override fun onClick(v: View) {
        var diamond = 0
        var tenDiamond = 0
        if (v == goldEggItem) {
            goldEggItem?.setSelectState(true)
            diamond = config?.gold_egg?.egg_diamond ?: 0
            tenDiamond = config?.gold_egg?.ten_diamond ?: 0
            svgaDialog?.setUrl(goldEggUrl)
            eggType = "gold_egg"
        } else {
            goldEggItem?.setSelectState(false)
        }
        if (v == silverEggItem) {
            silverEggItem?.setSelectState(true)
            diamond = config?.silver_egg?.egg_diamond ?: 0
            tenDiamond = config?.silver_egg?.ten_diamond ?: 0
            svgaDialog?.setUrl(silverEggUrl)
            eggType = "silver_egg"
        } else {
            silverEggItem?.setSelectState(false)
        }
        if (v == ironEggItem) {
            ironEggItem?.setSelectState(true)
            diamond = config?.iron_egg?.egg_diamond ?: 0
            tenDiamond = config?.iron_egg?.ten_diamond ?: 0
            svgaDialog?.setUrl(ironEggUrl)
            eggType = "iron_egg"
        } else {
            ironEggItem?.setSelectState(false)
        }
        eggPriceText?.text = "${diamond}钻石"
        tenPriceText?.text = "${tenDiamond}钻石"
    }


    /**
     * Anchors the window at the bottom at full width and builds the animation dialog before
     * listeners are bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_dialog_smash_egg)
        singleDrawLayout = findViewById(R.id.single_draw)
        tenDrawLayout = findViewById(R.id.ten_draw)
        rewardText = findViewById(R.id.reward)
        closeView = findViewById(R.id.close)
        goldEggItem = findViewById(R.id.gold_egg_item)
        ironEggItem = findViewById(R.id.iron_egg_item)
        silverEggItem = findViewById(R.id.silver_egg_item)
        marqueeText = findViewById(R.id.message)
        svgaImage = findViewById(R.id.svga_image)
        eggPriceText = findViewById(R.id.egg_price)
        tenPriceText = findViewById(R.id.ten_price)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        window?.setWindowAnimations(R.style.animation_translate)
        svgaDialog = LiveSmashEggSVGADialog(context)
        setCanceledOnTouchOutside(true)
        bindClickListeners()
        loadLotteryInfo()
    }

    /**
     * The ok flag is not checked; the result is used as given. Gifts are joined with eight leading
     * spaces each, so ["A","B"] becomes "        A        B". Only the gold item gets the trailing
     * true argument, and the draw buttons become visible only here.
     */
    override fun onEggConfigLoaded(ok: Boolean, result: SmashEggConfigBean) {
        this.config = result
        if (!CollectionUtils.isEmpty(result.gift_list)) {
            var mm = ""
            for (i in result.gift_list!!) {
                mm += "        $i"
            }
            marqueeText?.text = mm
        }
        val gold: SmashEggInfo? = result.gold_egg
        goldEggItem?.bind(
            R.drawable.live_smash_egg_golden_selected,
            R.drawable.live_smash_egg_golden_unselected,
            gold?.diamond ?: 0,
            "gold_egg",
            gold?.user,
            result.gold_egg?.trial_card_nums ?: 0,
            true
        )
        val iron = result.iron_egg
        ironEggItem?.bind(
            R.drawable.live_smash_egg_bronze_selected,
            R.drawable.live_smash_egg_bronze_unselected,
            iron?.diamond ?: 0,
            "iron_egg",
            iron?.user,
            result.iron_egg?.trial_card_nums ?: 0
        )
        val silver = result.silver_egg
        silverEggItem?.bind(
            R.drawable.live_smash_egg_silver_selected,
            R.drawable.live_smash_egg_silver_unselected,
            silver?.diamond ?: 0,
            "silver_egg",
            silver?.user
            ,result.silver_egg?.trial_card_nums ?: 0
        )
        selectGoldEgg()
        singleDrawLayout?.visibility = View.VISIBLE
        tenDrawLayout?.visibility = View.VISIBLE
        // Plays the header animation from the cached URL into the panel's image view.
        SvgaUtil.showSvga(upImageUrl, svgaImage, null)
    }

    override fun getTitle(): String {
        return "砸蛋"
    }

    /**
     * Creates a new presenter on every show and requests the config, whose reply arrives in
     * onEggConfigLoaded.
     */
    override fun show() {
        super.show()
        presenter = SmashEggPresenter(this)
        presenter?.loadEggConfig(roomId)
    }

    companion object {
        /**
         * Reminder-dialog type that stops a smash result from going on to be shown.
         */
        private const val DIALGO_INTERRUPT = "interrupt"
    }
}
