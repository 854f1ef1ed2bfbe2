/*
 * Runs a bottom-sheet lottery in which five hats are shuffled, the viewer picks one, and the
 * server result is shown as a reward gift on the picked hat and other gifts on the rest. Control
 * runs in a loop. The draw button calls startDrawRequest, and the presenter reports gold status to
 * showLotteryStatus. A random shuffle of timed UI-handler posts ends in showAllHats, and a hat tap
 * sends drawHatLottery. showDrawResult animates the reveal, and the continue button plays a
 * transition that resets everything. Two flags gate the loop: canClick blocks a new draw until
 * restoreHats, and isReady allows one hat pick only after a shuffle or a failed result. When an
 * SVGA asset is not cached yet, the step caches it on a worker thread and then re-enters itself on
 * the UI thread.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.live.ui.HatLotteryPresenter
import app.live.ui.HatLotteryView
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.LiveHatLotteryDrawResultBean
import cn.galvivo.modules.live_trtc.bean.LiveHatLotteryTopLogsBean
import cn.galvivo.modules.live_trtc.bean.LiveParamBean
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.presenter.LotteryCache
import cn.galvivo.modules.live_trtc.ui.views.MarqueeTextView
import cn.galvivo.modules.live_trtc.util.LiveResourceUtil
import cn.galvivo.modules.main.ui.activity.HalfH5Activity
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ClickUtil
import cn.galvivo.util.SvgaUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.ThreadUtils2
import com.opensource.svgaplayer.SVGAImageView
import java.util.Random

/**
 * Implements HatLotteryView so the presenter created in loadLotteryConfig can call back into
 * showTopLogs, showLotteryStatus and showDrawResult. roomType is only forwarded to the record
 * dialog and the no-gold dialog opened from here.
 */
class LiveMagicHatDialog(context: Context, roomType: Int) : BaseDialog(context, R.style.FullWidthDialog),
    HatLotteryView {
    private val tag = "LiveMagicHatDialog"
    /**
     * True only while a hat may be picked. showAllHats sets it at the end of a shuffle, and
     * showDrawResult sets it when the draw returns no data. A pickHat method clears it as soon as
     * it accepts a tap.
     */
    private var isReady: Boolean = false
    private var presenter: HatLotteryPresenter? = null
    /**
     * Duration in milliseconds shared by every fade and hat-move animation in this dialog.
     */
    private val animDurationMs: Long = 250
    /**
     * Hat chosen by the last accepted pick, where 1 to 5 match flHat1 to flHat5. showDrawResult
     * switches on it; the initial 0 matches no branch, so nothing is animated for it.
     */
    private var hatType: Int = 0
    /**
     * Last successful draw result. Delayed callbacks (showRewardGifts, fadeInGiftLabel and the
     * showHatNGifts methods) read it later, so it must be set before those run.
     */
    private var drawResult: LiveHatLotteryDrawResultBean? = null
    /**
     * Only animateHatBounceRight stores its set here; every other animate method keeps its
     * AnimatorSet in a local.
     */
    private var animatorSet: AnimatorSet? = null
    /**
     * Filled by showTopLogs and handed to HalfH5Activity by onRuleClick.
     */
    private var ruleUrl: String = ""
    /**
     * Draw gate: startDrawRequest returns early while this is false. It is cleared when a draw
     * actually starts. It is set again by restoreHats after the continue transition, or by
     * showLotteryStatus when gold is short.
     */
    private var canClick: Boolean = true
    private var roomType = 0

    init {
        this.roomType = roomType
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Views are looked up before super.onCreate, so every lateinit field below is bound before
        // the base class's onCreate runs.
        setContentView(R.layout.dialog_live_magic_hat)
        ivGift1 = findViewById(R.id.iv_gift1)
        ivGift2 = findViewById(R.id.iv_gift2)
        ivGift3 = findViewById(R.id.iv_gift3)
        ivGift4 = findViewById(R.id.iv_gift4)
        ivGift5 = findViewById(R.id.iv_gift5)
        ivClose = findViewById(R.id.iv_close)
        ivClickDraw = findViewById(R.id.iv_click_draw)
        ivDrawRecord = findViewById(R.id.iv_draw_record)
        flHat1 = findViewById(R.id.fl_hat1)
        flHat2 = findViewById(R.id.fl_hat2)
        flHat3 = findViewById(R.id.fl_hat3)
        flHat4 = findViewById(R.id.fl_hat4)
        flHat5 = findViewById(R.id.fl_hat5)
        ivPlayNotice = findViewById(R.id.iv_play_notice)
        ivContinueDraw = findViewById(R.id.iv_continue_draw)
        svgaHat1 = findViewById(R.id.svgaHat1)
        svgaHat2 = findViewById(R.id.svgaHat2)
        svgaHat3 = findViewById(R.id.svgaHat3)
        svgaHat4 = findViewById(R.id.svgaHat4)
        svgaHat5 = findViewById(R.id.svgaHat5)
        svgaTransition = findViewById(R.id.svga_transition)
        tvRewardGift = findViewById(R.id.tv_reward_gift)
        tvExGift0 = findViewById(R.id.tv_ex_gift0)
        tvExGift1 = findViewById(R.id.tv_ex_gift1)
        tvExGift2 = findViewById(R.id.tv_ex_gift2)
        tvExGift3 = findViewById(R.id.tv_ex_gift3)
        ivClickHatDraw = findViewById(R.id.iv_click_hat_draw)
        tvTopLogs = findViewById(R.id.tv_top_logs)
        // Anchors the dialog to the bottom of the screen at full width and content height, with a
        // transparent window background so only the layout's own drawables show.
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setWindowAnimations(R.style.BottomDialogAnimation)
        window?.setBackgroundDrawableResource(R.drawable.transparent_bg)
        setCanceledOnTouchOutside(true)
        super.onCreate(savedInstanceState)
        // Listeners are bound before the config load. If loadLotteryConfig returns early,
        // presenter stays null and every presenter?. call in this dialog does nothing.
        bindClickListeners()
        loadLotteryConfig()
    }

    // region 点击回调（由 bindClickListeners 绑定）

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onClickDrawClick(view: View) {
        // Each click handler first asks ClickUtil.isFastClick and drops the tap when it reports
        // true. This stops a rapid double tap from starting a second request or animation.
        if (ClickUtil.isFastClick()) {
            return
        }
        // Starts the draw chain: startDrawRequest checks canClick and the asset cache, then asks
        // the presenter for the gold status.
        startDrawRequest()
    }

    private fun onDrawRecordClick(view: View) {
        if (ClickUtil.isFastClick()) {
            return
        }
        // Opens the draw record dialog with the same roomType, then closes this one.
        LiveMagicHatDrawRecordDialog(context, roomType).show()
        dismiss()
    }

    private fun onHat1Click(view: View) {
        if (ClickUtil.isFastClick()) {
            return
        }
        // pickHat1, like pickHat2 to pickHat5, acts only once isReady is set. Taps during a
        // shuffle or after an accepted pick are therefore ignored.
        pickHat1()
    }

    private fun onHat2Click(view: View) {
        if (ClickUtil.isFastClick()) {
            return
        }
        pickHat2()
    }

    private fun onHat3Click(view: View) {
        if (ClickUtil.isFastClick()) {
            return
        }
        pickHat3()
    }

    private fun onHat4Click(view: View) {
        if (ClickUtil.isFastClick()) {
            return
        }
        pickHat4()
    }

    private fun onHat5Click(view: View) {
        if (ClickUtil.isFastClick()) {
            return
        }
        pickHat5()
    }

    private fun onContinueDrawClick(view: View) {
        if (ClickUtil.isFastClick()) {
            return
        }
        // Replays the transition, which resets hats and gifts and re-enables the draw button when
        // its clip finishes.
        playTransition()
    }

    private fun onRuleClick(view: View) {
        if (ClickUtil.isFastClick()) {
            return
        }
        // Opens the rule page held in ruleUrl; the three booleans are passed to HalfH5Activity
        // unchanged.
        HalfH5Activity.showActivity(context, ruleUrl, false, true, false)
    }

    // endregion

    lateinit var ivClose: ImageView
    /**
     * View references bound in onCreate. Reading any of these lateinit fields before onCreate
     * throws UninitializedPropertyAccessException.
     */
    lateinit var ivClickDraw: ImageView
    lateinit var ivClickHatDraw: ImageView
    lateinit var ivContinueDraw: ImageView
    lateinit var ivDrawRecord: ImageView
    lateinit var ivPlayNotice: ImageView

    /**
     * Clickable hat frames. The shuffle and the reveal work by changing their visibility,
     * background, scale and translation.
     */
    lateinit var flHat1: FrameLayout
    lateinit var flHat2: FrameLayout
    lateinit var flHat3: FrameLayout
    lateinit var flHat4: FrameLayout
    lateinit var flHat5: FrameLayout

    /**
     * SVGA players, one per hat frame. Every hat move is applied to both the frame and its player
     * so the two stay aligned. svgaTransition plays the reset clip between rounds.
     */
    lateinit var svgaHat1: SVGAImageView
    lateinit var svgaHat2: SVGAImageView
    lateinit var svgaHat3: SVGAImageView
    lateinit var svgaHat4: SVGAImageView
    lateinit var svgaHat5: SVGAImageView
    lateinit var svgaTransition: SVGAImageView

    /**
     * ivGift1 to ivGift5 show one gift icon per hat. tvRewardGift shows reward_gift's name, and
     * tvExGift0 to tvExGift3 show ex_gift_list entries 0 to 3.
     */
    lateinit var ivGift1: ImageView
    lateinit var ivGift2: ImageView
    lateinit var ivGift3: ImageView
    lateinit var ivGift4: ImageView
    lateinit var ivGift5: ImageView
    lateinit var tvRewardGift: TextView
    lateinit var tvExGift0: TextView
    lateinit var tvExGift1: TextView
    lateinit var tvExGift2: TextView
    lateinit var tvExGift3: TextView

    /**
     * Scrolling text filled from the top-logs result in showTopLogs.
     */
    lateinit var tvTopLogs: MarqueeTextView

    override fun getTitle(): String? {
        return "魔术帽弹窗"
    }

    /**
     * 注册所有点击事件。
     */
    private fun bindClickListeners() {
        ivClose.setOnClickListener { view -> onCloseClick(view) }
        ivClickDraw.setOnClickListener { view -> onClickDrawClick(view) }
        ivDrawRecord.setOnClickListener { view -> onDrawRecordClick(view) }
        // Taps are received by the hat frames, not by the SVGA views paired with them.
        flHat1.setOnClickListener { view -> onHat1Click(view) }
        flHat2.setOnClickListener { view -> onHat2Click(view) }
        flHat3.setOnClickListener { view -> onHat3Click(view) }
        flHat4.setOnClickListener { view -> onHat4Click(view) }
        flHat5.setOnClickListener { view -> onHat5Click(view) }
        // The play-notice icon opens the rule page.
        ivPlayNotice.setOnClickListener { view -> onRuleClick(view) }
        ivContinueDraw.setOnClickListener { view -> onContinueDrawClick(view) }
    }

    /**
     * 启动时加载抽奖配置与热榜，并预缓存 SVGA 资源。
     */
    private fun loadLotteryConfig() {
        // Copies the six SVGA URLs from LotteryCache. Without a cached bean, the dialog shows a
        // toast and stops here, leaving every URL field at its initial value and presenter null.
        val lotteryCache = LotteryCache
        if (lotteryCache.hatLotteryBean == null) {
            ToastUtils2.showShortToast("数据错误，请重新打开页面")
            return
        }
        noEffectHatUrl = lotteryCache.hatLotteryBean!!.live_no_special_effect_magic_hat
        waitingUrl = lotteryCache.hatLotteryBean!!.live_magic_hat_waiting
        transitionUrl = lotteryCache.hatLotteryBean!!.live_magic_hat_transition
        beforeLotteryUrl = lotteryCache.hatLotteryBean!!.live_magic_hat_before_lottery
        goldHatUrl = lotteryCache.hatLotteryBean!!.live_gold_magic_hat
        silverHatUrl = lotteryCache.hatLotteryBean!!.live_silver_magic_hat

        // 后台预缓存 SVGA 资源
        Thread { clearCachedUrls() }.start()

        // The presenter is created only after the URL fields are set. loadTopLogs answers through
        // showTopLogs.
        presenter = HatLotteryPresenter(this)
        presenter!!.loadTopLogs()
    }

    /**
     * 在后台线程缓存所有SVGA URL
     */
    private fun clearCachedUrls() {
        // Runs on the thread started in loadLotteryConfig and calls cacheUrl once per URL, one
        // after another. The Boolean results are ignored here.
        LiveResourceUtil.cacheUrl(noEffectHatUrl)
        LiveResourceUtil.cacheUrl(waitingUrl)
        LiveResourceUtil.cacheUrl(transitionUrl)
        LiveResourceUtil.cacheUrl(beforeLotteryUrl)
        LiveResourceUtil.cacheUrl(goldHatUrl)
        LiveResourceUtil.cacheUrl(silverHatUrl)
    }

    /**
     * Re-entry point used after loadBeforeLotteryAsync has cached the before-lottery clip; it
     * retries startDrawRequest on the UI thread.
     */
    private fun runBeforeLottery() {
        startDrawRequest()
    }

    /**
     * Re-entry point used after loadTransitionAsync has cached the transition clip; it retries
     * playTransition on the UI thread.
     */
    private fun runTransition() {
        playTransition()
    }

    /**
     * URLs of the SVGA assets, copied in by loadLotteryConfig. They cover the plain hat for losing
     * hats on a framed reveal, the looping waiting hat while a draw request is pending, the
     * between-rounds transition, the before-lottery shuffle clip, and the gold and silver winning
     * hats.
     */
    private var noEffectHatUrl: String = ""
    private var waitingUrl: String = ""
    private var transitionUrl: String = ""
    private var beforeLotteryUrl: String = ""
    private var goldHatUrl: String = ""
    private var silverHatUrl: String = ""
    /**
     * Runs on a worker thread. When cacheUrl reports success it posts runBeforeLottery to the UI
     * thread; on failure nothing is posted, and the user has to tap again.
     */
    private fun loadBeforeLotteryAsync() {
        if (LiveResourceUtil.cacheUrl(beforeLotteryUrl)) {
            ThreadUtils2.runOnUiThread { runBeforeLottery() }
        }
    }

    /**
     * Runs on a worker thread. When cacheUrl reports success it posts runTransition to the UI
     * thread; on failure nothing is posted.
     */
    private fun loadTransitionAsync() {
        if (LiveResourceUtil.cacheUrl(transitionUrl)) {
            ThreadUtils2.runOnUiThread { runTransition() }
        }
    }

    /**
     * Animates only alpha from 0 to 1 over animDurationMs, so the view must already be visible for
     * the fade to show.
     */
    private fun fadeInView(view: View) {
        val animator: ObjectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        animator.duration = animDurationMs
        animator.start()
    }

    /**
     * For a framed reward (non-empty gift_frame) the fade waits 1500 ms; otherwise it starts at
     * once. showRewardGifts is itself posted 1500 ms late for framed rewards, so a framed label
     * starts fading about 3000 ms after showDrawResult and is fully shown at 3250 ms.
     */
    @SuppressLint("CheckResult")
    private fun fadeInGiftLabel(view: View) {
        if (ValidationUtils.isStringNotEmpty(drawResult?.reward_gift?.gift_frame)) {
            MyApplication.getUiHandler().postDelayed({
                fadeInView(view)
            }, 1500)
        } else {
            val animator: ObjectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
            animator.duration = animDurationMs
            animator.start()
        }
    }

    /**
     * Presenter callback for loadTopLogs.
     */
    override fun showTopLogs(
        success: Boolean,
        data: LiveHatLotteryTopLogsBean
    ) {
        // The result's string form has each comma replaced by six spaces, so "a,b" scrolls as "a
        // b". A null result passes null text to the marquee.
        tvTopLogs.setText(data.result?.toString()?.replace(",", "      "))
        // Stores the rule page for onRuleClick.
        ruleUrl = data.rule_h5_url
    }

    private fun startDrawRequest() {
        // canClick blocks a second draw while one is running. It stays false from here until
        // restoreHats runs, or until showLotteryStatus reports too little gold.
        if (!canClick) {
            return
        }

        // 检查是否有缓存需要现加载资源
        if (!LiveResourceUtil.isCached(beforeLotteryUrl)) {
            // The tap is deferred, not handled. A worker thread caches the before-lottery clip
            // and, on success, runBeforeLottery re-enters this method on the UI thread, where the
            // cache check then passes.
            Thread { loadBeforeLotteryAsync() }.start()
            return
        }

        // Locks out further draws and hides the gift icons left from the previous round before the
        // status request goes out.
        canClick = false
        ivGift1.visibility = View.GONE
        ivGift2.visibility = View.GONE
        ivGift3.visibility = View.GONE
        ivGift4.visibility = View.GONE
        ivGift5.visibility = View.GONE

        // 查询金币余额，不足则提示弹窗，充足则开奖
        presenter?.loadHatLotteryStatus()
    }

    /**
     * Presenter callback for drawHatLottery. Null data is treated as a failed draw. The picked
     * hat, chosen by hatType, is shown again, its looping waiting clip is stopped and set to one
     * loop, and the message is shown as a toast. isReady is then set, so another hat can be picked
     * without a reshuffle. Only data decides the branch; success is not read.
     */
    @SuppressLint("CheckResult")
    override fun showDrawResult(
        success: Boolean,
        data: LiveHatLotteryDrawResultBean?,
        message: String?
    ) {
        if (data == null) {
            when (hatType) {
                1 -> {
                    flHat1.visibility = View.VISIBLE
                    svgaHat1.stopAnimation()
                    // setLoops(1) undoes the setLoops(0) applied in pickHat, so later clips on
                    // this view play once.
                    svgaHat1.setLoops(1)
                }

                2 -> {
                    flHat2.visibility = View.VISIBLE
                    svgaHat2.stopAnimation()
                    svgaHat2.setLoops(1)
                }

                3 -> {
                    flHat3.visibility = View.VISIBLE
                    svgaHat3.stopAnimation()
                    svgaHat3.setLoops(1)
                }

                4 -> {
                    flHat4.visibility = View.VISIBLE
                    svgaHat4.stopAnimation()
                    svgaHat4.setLoops(1)
                }

                5 -> {
                    flHat5.visibility = View.VISIBLE
                    svgaHat5.stopAnimation()
                    svgaHat5.setLoops(1)
                }
            }
            // message comes straight from the presenter and is shown as given.
            ToastUtils2.showShortToast(message)

            isReady = true
            return
        }
        // Stored before any reveal step, so the delayed callbacks posted below and in
        // showHatNReveal read this result.
        drawResult = data
        // Each branch stops the picked hat's waiting clip, plays a gold or silver clip if the
        // reward is framed, and then moves all five hats.
        when (hatType) {
            1 -> {
                showHat1Reveal()
            }

            2 -> {
                showHat2Reveal()
            }

            3 -> {
                showHat3Reveal()
            }

            4 -> {
                showHat4Reveal()
            }

            5 -> {
                showHat5Reveal()
            }
        }

        // 礼物露出动画
        if (ValidationUtils.isStringNotEmpty(drawResult?.reward_gift?.gift_frame)) {
            // Framed reward timeline: the hats move at 1500 ms (posted by showHatNReveal), icons
            // and names appear at 1500 ms, and the continue button appears at 2780 ms. The labels'
            // own delayed fade begins at 3000 ms.
            MyApplication.getUiHandler().postDelayed({
                showRewardGifts()
            }, 1500)

            MyApplication.getUiHandler().postDelayed({
                restoreContinueDraw()
            }, 2780)

        } else {
            // Unframed reward: the hats already moved synchronously in showHatNReveal. Icons,
            // names and label fades therefore start now, and the continue button follows 250 ms
            // later, when the 250 ms fade ends.
            showRewardGifts()

            MyApplication.getUiHandler().postDelayed({
                restoreContinueDraw()
            }, 250)
        }
    }

    /**
     * Answer to loadHatLotteryStatus. With enough gold, a random shuffle starts and canClick stays
     * false. Otherwise canClick is released and the no-gold dialog opens with a callback that
     * dismisses this dialog.
     */
    override fun showLotteryStatus(hasEnoughGold: Boolean) {
        if (hasEnoughGold) {
            playRandomHatSequence()
        } else {
            canClick = true

            LiveMagicHatNoGoldCoinDialog(
                context, roomType
            ) { dismiss() }.show()
        }
    }

    /**
     * hatType   1/2/3/4/5 => flHat1/flHat2/flHat3/flHat4/flHat5
     */
    private fun pickHat1() {
        // 检查是否有缓存需要现加载资源
        if (!LiveResourceUtil.isCached(waitingUrl)) {
            // The waiting clip is not cached yet. requestHatType caches it on a worker thread and
            // then calls pickHat1 again on the UI thread, so the tap is deferred if caching
            // succeeds.
            requestHatType(hatType = 1)
            return
        }

        // Only the first accepted tap after a shuffle passes. isReady is cleared at once, so a
        // second hat tap while the request is pending does nothing.
        if (isReady) {
            isReady = false
            hatType = 1
            val userBean: LiveParamBean? = LiveUserInfoCache.liveParam
            val hostId = userBean?.host_id ?: return
            // The request goes out before the picked hat switches to the waiting clip. The answer
            // arrives in showDrawResult, which reads the hatType set above.
            presenter?.drawHatLottery(hostId)
            flHat1.visibility = View.INVISIBLE
            // Loop count 0, which SVGAImageView treats as endless, keeps the waiting clip running
            // until the result stops it and sets one loop.
            svgaHat1.setLoops(0)
            SvgaUtil.showSvga(waitingUrl, svgaHat1)
        }
    }

    /**
     * Same as pickHat1 but for hat 2. The five pickHat methods differ only in the index and in the
     * frame and SVGA view they touch.
     */
    private fun pickHat2() {
        if (!LiveResourceUtil.isCached(waitingUrl)) {
            requestHatType(hatType = 2)
            return
        }
        if (isReady) {
            isReady = false
            hatType = 2
            val userBean: LiveParamBean? = LiveUserInfoCache.liveParam
            val hostId = userBean?.host_id ?: return
            presenter?.drawHatLottery(hostId)
            flHat2.visibility = View.INVISIBLE
            svgaHat2.setLoops(0)
            SvgaUtil.showSvga(waitingUrl, svgaHat2)
        }
    }

    private fun pickHat3() {
        if (!LiveResourceUtil.isCached(waitingUrl)) {
            requestHatType(hatType = 3)
            return
        }
        if (isReady) {
            isReady = false
            hatType = 3
            val userBean: LiveParamBean? = LiveUserInfoCache.liveParam
            val hostId = userBean?.host_id ?: return
            presenter?.drawHatLottery(hostId)
            flHat3.visibility = View.INVISIBLE
            svgaHat3.setLoops(0)
            SvgaUtil.showSvga(waitingUrl, svgaHat3)
        }

    }
    /**
     * Runs on a worker thread. When cacheUrl succeeds, it posts the pickHat method for the given
     * index to the UI thread, where the isCached check now passes. An index outside 1 to 5 matches
     * no branch and does nothing.
     */
    private fun requestHatTypeAsync(hatType: Int) {
        if (LiveResourceUtil.cacheUrl(waitingUrl)) {
            ThreadUtils2.runOnUiThread {
                when (hatType) {
                    1 -> pickHat1()
                    2 -> pickHat2()
                    3 -> pickHat3()
                    4 -> pickHat4()
                    5 -> pickHat5()
                }
            }
        }
    }

    /**
     * Starts a new plain Thread for each call, so repeated taps on an uncached hat each start
     * their own caching attempt.
     */
    private fun requestHatType(hatType: Int) {
        Thread { requestHatTypeAsync(hatType) }.start()
    }

    private fun pickHat4() {
        if (!LiveResourceUtil.isCached(waitingUrl)) {
            requestHatType(hatType = 4)
            return
        }
        if (isReady) {
            isReady = false
            hatType = 4
            val userBean: LiveParamBean? =
                LiveUserInfoCache.liveParam
            val hostId = userBean?.host_id ?: return
            presenter?.drawHatLottery(hostId)
            flHat4.visibility = View.INVISIBLE
            svgaHat4.setLoops(0)
            SvgaUtil.showSvga(waitingUrl, svgaHat4)
        }
    }

    private fun pickHat5() {
        if (!LiveResourceUtil.isCached(waitingUrl)) {
            requestHatType(hatType = 5)
            return
        }
        if (isReady) {
            isReady = false
            hatType = 5
            val userBean: LiveParamBean? = LiveUserInfoCache.liveParam
            val hostId = userBean?.host_id ?: return
            presenter?.drawHatLottery(hostId)
            flHat5.visibility = View.INVISIBLE
            svgaHat5.setLoops(0)
            SvgaUtil.showSvga(waitingUrl, svgaHat5)
        }
    }

    /**
     * 重置帽子图标、礼物图标并播放transition SVGA动画，结束后恢复帽子显示
     */
    private fun playTransition() {
        // Deferred like startDrawRequest: an uncached transition clip is cached on a worker
        // thread, and runTransition retries once that succeeds.
        if (!LiveResourceUtil.isCached(transitionUrl)) {
            Thread { loadTransitionAsync() }.start()
            return
        }
        // Hats and gifts are reset before the clip plays, and the hats stay hidden until
        // onFinished calls onRestoreHats. Only onFinished has any effect in this callback.
        resetHatsAndGifts()
        SvgaUtil.showSvga(transitionUrl, svgaTransition, object : SvgaUtil.SvgaCallback {
            override fun onFinished(loops: Int) {
                onRestoreHats()
            }

            override fun onError() {
            }

            override fun onStart() {
            }
        })
    }

    /**
     * Wrapper that the before-lottery callback in playWaitingSvgaOnFinish uses to reach
     * showAllHats.
     */
    internal fun onShowHats() {
        showAllHats()
    }

    /**
     * Called from the transition clip's onFinished to close a round through restoreHats.
     */
    private fun onRestoreHats() {
        restoreHats()
    }

    /**
     * 重置帽子、礼物图标和文字
     */
    private fun resetHatsAndGifts() {
        // Hats are hidden as INVISIBLE rather than GONE, so the frames keep their layout slots
        // while the transition plays.
        flHat1.visibility = View.INVISIBLE
        flHat2.visibility = View.INVISIBLE
        flHat3.visibility = View.INVISIBLE
        flHat4.visibility = View.INVISIBLE
        flHat5.visibility = View.INVISIBLE

        // Undoes the scale and translation that the showHatNGifts methods left on both frames and
        // SVGA views. Every animate method starts from translation 0 and scale 1, so this reset
        // must come before the next reveal.
        resetTransforms(flHat1, flHat2, flHat3, flHat4, flHat5)
        resetTransforms(svgaHat1, svgaHat2, svgaHat3, svgaHat4, svgaHat5)

        // Restores the transparent frame background, replacing the red or white backgrounds set
        // during the reveal.
        flHat1.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_transparent_medal_frame))
        flHat2.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_transparent_medal_frame))
        flHat3.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_transparent_medal_frame))
        flHat4.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_transparent_medal_frame))
        flHat5.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_transparent_medal_frame))

        // Icons are cleared as well as hidden, so an old reward image is not seen before the next
        // result's image loads.
        ivGift1.setImageDrawable(null)
        ivGift2.setImageDrawable(null)
        ivGift3.setImageDrawable(null)
        ivGift4.setImageDrawable(null)
        ivGift5.setImageDrawable(null)
        ivGift1.visibility = View.GONE
        ivGift2.visibility = View.GONE
        ivGift3.visibility = View.GONE
        ivGift4.visibility = View.GONE
        ivGift5.visibility = View.GONE

        tvRewardGift.text = ""
        tvExGift0.text = ""
        tvExGift1.text = ""
        tvExGift2.text = ""
        tvExGift3.text = ""

        // The continue button stays hidden until restoreContinueDraw shows it after the next
        // reveal.
        ivContinueDraw.visibility = View.GONE
    }

    // 缩放、位移归位
    private fun resetTransforms(vararg views: View) {
        // Uses each view's property animator with a 1 ms duration, so the views return to scale 1
        // and zero translation almost at once.
        for (view in views) {
            view.animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).setDuration(1).start()
        }
    }

    /**
     * Shuffle that starts from hat 1. At 0 ms that hat plays the before-lottery clip and hides.
     * Then every 250 ms another hat hides at t and reappears at t+150, in the order 3, 5, 2, 4, 5,
     * 2, 4, 1. The last step shows hat 1 at 2150 ms, and scheduleFinishHatSequence takes over at
     * 2250 ms.
     */
    @SuppressLint("CheckResult")
    private fun playHatSequence1() {
        val delay150Ms: Long = 150
        val delay250Ms: Long = 250
        val delay400Ms: Long = 400
        val delay500Ms: Long = 500
        val delay650Ms: Long = 650
        val delay750Ms: Long = 750
        val delay900Ms: Long = 900
        val delay1000Ms: Long = 1000
        val delay1150Ms: Long = 1150
        val delay1250Ms: Long = 1250
        val delay1400Ms: Long = 1400
        val delay1500Ms: Long = 1500
        val delay1650Ms: Long = 1650
        val delay1750Ms: Long = 1750
        val delay1900Ms: Long = 1900
        val delay2000Ms: Long = 2000
        val delay2150Ms: Long = 2150
        hideHatAndPlayWaiting(flHat1, svgaHat1)
        scheduleHatAnim(flHat1, true, delay150Ms, null)
        scheduleHatAnim(flHat3, false, delay250Ms, svgaHat3)
        scheduleHatAnim(flHat3, true, delay400Ms, null)
        scheduleHatAnim(flHat5, false, delay500Ms, svgaHat5)
        scheduleHatAnim(flHat5, true, delay650Ms, null)
        scheduleHatAnim(flHat2, false, delay750Ms, svgaHat2)
        scheduleHatAnim(flHat2, true, delay900Ms, null)
        scheduleHatAnim(flHat4, false, delay1000Ms, svgaHat4)
        scheduleHatAnim(flHat4, true, delay1150Ms, null)
        scheduleHatAnim(flHat5, false, delay1250Ms, svgaHat5)
        scheduleHatAnim(flHat5, true, delay1400Ms, null)
        scheduleHatAnim(flHat2, false, delay1500Ms, svgaHat2)
        scheduleHatAnim(flHat2, true, delay1650Ms, null)
        scheduleHatAnim(flHat4, false, delay1750Ms, svgaHat4)
        scheduleHatAnim(flHat4, true, delay1900Ms, null)
        scheduleHatAnim(flHat1, false, delay2000Ms, svgaHat1)
        scheduleHatAnim(flHat1, true, delay2150Ms, null)
        scheduleFinishHatSequence()
    }

    // 0/1/2/3/4 => 1/2/3/4/5
    private fun playRandomHatSequence() {
        // nextInt(5) gives 0 to 4 with equal chance. The five sequences share the same timing and
        // differ only in the starting hat and the flash order.
        val random: Random = Random()
        val randomly: Int = random.nextInt(5)
        if (randomly == 0) {
            playHatSequence1()
        } else if (randomly == 1) {
            playHatSequence2()
        } else if (randomly == 2) {
            playHatSequence3()
        } else if (randomly == 3) {
            playHatSequence4()
        } else if (randomly == 4) {
            playHatSequence5()
        }
    }

    /**
     * Starts and ends on hat 5, flashing hats 3, 1, 4, 2, 1, 4, 2 in between. It uses the same 250
     * ms spacing and 150 ms hidden time as playHatSequence1.
     */
    @SuppressLint("CheckResult")
    private fun playHatSequence2() {
        val delay150Ms: Long = 150
        val delay250Ms: Long = 250
        val delay400Ms: Long = 400
        val delay500Ms: Long = 500
        val delay650Ms: Long = 650
        val delay750Ms: Long = 750
        val delay900Ms: Long = 900
        val delay1000Ms: Long = 1000
        val delay1150Ms: Long = 1150
        val delay1250Ms: Long = 1250
        val delay1400Ms: Long = 1400
        val delay1500Ms: Long = 1500
        val delay1650Ms: Long = 1650
        val delay1750Ms: Long = 1750
        val delay1900Ms: Long = 1900
        val delay2000Ms: Long = 2000
        val delay2150Ms: Long = 2150
        hideHatAndPlayWaiting(flHat5, svgaHat5)
        scheduleHatAnim(flHat5, true, delay150Ms, null)
        scheduleHatAnim(flHat3, false, delay250Ms, svgaHat3)
        scheduleHatAnim(flHat3, true, delay400Ms, null)
        scheduleHatAnim(flHat1, false, delay500Ms, svgaHat1)
        scheduleHatAnim(flHat1, true, delay650Ms, null)
        scheduleHatAnim(flHat4, false, delay750Ms, svgaHat4)
        scheduleHatAnim(flHat4, true, delay900Ms, null)
        scheduleHatAnim(flHat2, false, delay1000Ms, svgaHat2)
        scheduleHatAnim(flHat2, true, delay1150Ms, null)
        scheduleHatAnim(flHat1, false, delay1250Ms, svgaHat1)
        scheduleHatAnim(flHat1, true, delay1400Ms, null)
        scheduleHatAnim(flHat4, false, delay1500Ms, svgaHat4)
        scheduleHatAnim(flHat4, true, delay1650Ms, null)
        scheduleHatAnim(flHat2, false, delay1750Ms, svgaHat2)
        scheduleHatAnim(flHat2, true, delay1900Ms, null)
        scheduleHatAnim(flHat5, false, delay2000Ms, svgaHat5)
        scheduleHatAnim(flHat5, true, delay2150Ms, null)
        scheduleFinishHatSequence()
    }


    /**
     * Starts and ends on hat 1, flashing hats 4, 2, 5, 3, 5, 2, 4 in between, with the shared
     * timing.
     */
    @SuppressLint("CheckResult")
    private fun playHatSequence3() {
        val delay150Ms: Long = 150
        val delay250Ms: Long = 250
        val delay400Ms: Long = 400
        val delay500Ms: Long = 500
        val delay650Ms: Long = 650
        val delay750Ms: Long = 750
        val delay900Ms: Long = 900
        val delay1000Ms: Long = 1000
        val delay1150Ms: Long = 1150
        val delay1250Ms: Long = 1250
        val delay1400Ms: Long = 1400
        val delay1500Ms: Long = 1500
        val delay1650Ms: Long = 1650
        val delay1750Ms: Long = 1750
        val delay1900Ms: Long = 1900
        val delay2000Ms: Long = 2000
        val delay2150Ms: Long = 2150
        hideHatAndPlayWaiting(flHat1, svgaHat1)
        scheduleHatAnim(flHat1, true, delay150Ms, null)
        scheduleHatAnim(flHat4, false, delay250Ms, svgaHat4)
        scheduleHatAnim(flHat4, true, delay400Ms, null)
        scheduleHatAnim(flHat2, false, delay500Ms, svgaHat2)
        scheduleHatAnim(flHat2, true, delay650Ms, null)
        scheduleHatAnim(flHat5, false, delay750Ms, svgaHat5)
        scheduleHatAnim(flHat5, true, delay900Ms, null)
        scheduleHatAnim(flHat3, false, delay1000Ms, svgaHat3)
        scheduleHatAnim(flHat3, true, delay1150Ms, null)
        scheduleHatAnim(flHat5, false, delay1250Ms, svgaHat5)
        scheduleHatAnim(flHat5, true, delay1400Ms, null)
        scheduleHatAnim(flHat2, false, delay1500Ms, svgaHat2)
        scheduleHatAnim(flHat2, true, delay1650Ms, null)
        scheduleHatAnim(flHat4, false, delay1750Ms, svgaHat4)
        scheduleHatAnim(flHat4, true, delay1900Ms, null)
        scheduleHatAnim(flHat1, false, delay2000Ms, svgaHat1)
        scheduleHatAnim(flHat1, true, delay2150Ms, null)
        scheduleFinishHatSequence()
    }

    /**
     * Starts on hat 1 and ends on hat 5, flashing hats 4, 2, 5, 3, 1, 4, 2 in between, with the
     * shared timing.
     */
    @SuppressLint("CheckResult")
    private fun playHatSequence4() {
        val delay150Ms: Long = 150
        val delay250Ms: Long = 250
        val delay400Ms: Long = 400
        val delay500Ms: Long = 500
        val delay650Ms: Long = 650
        val delay750Ms: Long = 750
        val delay900Ms: Long = 900
        val delay1000Ms: Long = 1000
        val delay1150Ms: Long = 1150
        val delay1250Ms: Long = 1250
        val delay1400Ms: Long = 1400
        val delay1500Ms: Long = 1500
        val delay1650Ms: Long = 1650
        val delay1750Ms: Long = 1750
        val delay1900Ms: Long = 1900
        val delay2000Ms: Long = 2000
        val delay2150Ms: Long = 2150
        hideHatAndPlayWaiting(flHat1, svgaHat1)
        scheduleHatAnim(flHat1, true, delay150Ms, null)
        scheduleHatAnim(flHat4, false, delay250Ms, svgaHat4)
        scheduleHatAnim(flHat4, true, delay400Ms, null)
        scheduleHatAnim(flHat2, false, delay500Ms, svgaHat2)
        scheduleHatAnim(flHat2, true, delay650Ms, null)
        scheduleHatAnim(flHat5, false, delay750Ms, svgaHat5)
        scheduleHatAnim(flHat5, true, delay900Ms, null)
        scheduleHatAnim(flHat3, false, delay1000Ms, svgaHat3)
        scheduleHatAnim(flHat3, true, delay1150Ms, null)
        scheduleHatAnim(flHat1, false, delay1250Ms, svgaHat1)
        scheduleHatAnim(flHat1, true, delay1400Ms, null)
        scheduleHatAnim(flHat4, false, delay1500Ms, svgaHat4)
        scheduleHatAnim(flHat4, true, delay1650Ms, null)
        scheduleHatAnim(flHat2, false, delay1750Ms, svgaHat2)
        scheduleHatAnim(flHat2, true, delay1900Ms, null)
        scheduleHatAnim(flHat5, false, delay2000Ms, svgaHat5)
        scheduleHatAnim(flHat5, true, delay2150Ms, null)
        scheduleFinishHatSequence()
    }

    /**
     * Starts and ends on hat 5, flashing hats 2, 4, 1, 3, 5, 2, 4 in between, with the shared
     * timing.
     */
    @SuppressLint("CheckResult")
    private fun playHatSequence5() {
        val delay150Ms: Long = 150
        val delay250Ms: Long = 250
        val delay400Ms: Long = 400
        val delay500Ms: Long = 500
        val delay650Ms: Long = 650
        val delay750Ms: Long = 750
        val delay900Ms: Long = 900
        val delay1000Ms: Long = 1000
        val delay1150Ms: Long = 1150
        val delay1250Ms: Long = 1250
        val delay1400Ms: Long = 1400
        val delay1500Ms: Long = 1500
        val delay1650Ms: Long = 1650
        val delay1750Ms: Long = 1750
        val delay1900Ms: Long = 1900
        val delay2000Ms: Long = 2000
        val delay2150Ms: Long = 2150
        hideHatAndPlayWaiting(flHat5, svgaHat5)
        scheduleHatAnim(flHat5, true, delay150Ms, null)
        scheduleHatAnim(flHat2, false, delay250Ms, svgaHat2)
        scheduleHatAnim(flHat2, true, delay400Ms, null)
        scheduleHatAnim(flHat4, false, delay500Ms, svgaHat4)
        scheduleHatAnim(flHat4, true, delay650Ms, null)
        scheduleHatAnim(flHat1, false, delay750Ms, svgaHat1)
        scheduleHatAnim(flHat1, true, delay900Ms, null)
        scheduleHatAnim(flHat3, false, delay1000Ms, svgaHat3)
        scheduleHatAnim(flHat3, true, delay1150Ms, null)
        scheduleHatAnim(flHat5, false, delay1250Ms, svgaHat5)
        scheduleHatAnim(flHat5, true, delay1400Ms, null)
        scheduleHatAnim(flHat2, false, delay1500Ms, svgaHat2)
        scheduleHatAnim(flHat2, true, delay1650Ms, null)
        scheduleHatAnim(flHat4, false, delay1750Ms, svgaHat4)
        scheduleHatAnim(flHat4, true, delay1900Ms, null)
        scheduleHatAnim(flHat1, false, delay2000Ms, svgaHat1)
        scheduleHatAnim(flHat1, true, delay2150Ms, null)
        scheduleFinishHatSequence()
    }

    /**
     * Swaps the hat-pick prompt for the continue button. ivClickDraw is not touched here; it comes
     * back only in restoreHats.
     */
    private fun restoreContinueDraw() {
        ivClickHatDraw.setVisibility(View.GONE)
        ivContinueDraw.setVisibility(View.VISIBLE)
    }

    // 延迟执行：show 为 true 时显示帽子，否则播放抽奖前动画并隐藏帽子
    private fun scheduleHatAnim(hatView: View, show: Boolean, delayMs: Long, svgaView: SVGAImageView?) {
        // Each call is its own UI-handler post timed from now. A sequence's steps therefore all
        // count from the moment the sequence was scheduled, not from the previous step.
        MyApplication.getUiHandler().postDelayed({
            onHatSvgaFinished(show, hatView, svgaView)
        }, delayMs)
    }

    /**
     * The show branch only makes gift41 visible and never reads svga41, which is why callers pass
     * null for it. The hide branch plays beforeLotteryUrl on svga41 before hiding the frame, and
     * every hide call supplies that view.
     */
    private fun onHatSvgaFinished(
        gift5Show: Boolean,
        gift41: View,
        svga41: SVGAImageView?
    ) {
        if (gift5Show) {
            gift41.visibility = View.VISIBLE
        } else {
            SvgaUtil.showSvga(beforeLotteryUrl, svga41)
            gift41.visibility = View.INVISIBLE
        }
    }

    /**
     * Closes a round: the draw button and all hats come back, and canClick is released so
     * startDrawRequest works again. isReady is not set here; only a new shuffle or a failed result
     * sets it.
     */
    private fun restoreHats() {
        ivClickDraw.visibility = View.VISIBLE

        flHat1.visibility = View.VISIBLE
        flHat2.visibility = View.VISIBLE
        flHat3.visibility = View.VISIBLE
        flHat4.visibility = View.VISIBLE
        flHat5.visibility = View.VISIBLE

        canClick = true
    }

    private fun scheduleFinishHatSequence() {
        // 洗牌结束后播放第三顶帽子的抽奖前动画
        val delay2250Ms: Long = 2250 // 2150+100
        // Posted at the same moment as the sequence steps, so its delay counts from the start of
        // the shuffle, as theirs do.
        MyApplication.getUiHandler().postDelayed(
            ::playWaitingSvgaOnFinish,
            delay2250Ms
        )
    }

    /**
     * Shrinks the view to 0.6 and moves it from 0 to (-129, 124) dp over animDurationMs. Like
     * every animate method here, it starts from zero translation and therefore relies on
     * resetTransforms having cleared earlier moves.
     */
    private fun animateHatFlyOutLeft(flHat2: View) {
        val animatorSet: AnimatorSet = AnimatorSet()

        val animatorX: ObjectAnimator = ObjectAnimator.ofFloat(flHat2, "scaleX", 1f, 0.6f)
        val animatorY: ObjectAnimator = ObjectAnimator.ofFloat(flHat2, "scaleY", 1f, 0.6f)

        val animatorTranslationX: ObjectAnimator = ObjectAnimator.ofFloat(flHat2, "translationX",
            0f, AppUtil.dp2pxFloat(-129f)
        )
        val animatorTranslationY: ObjectAnimator = ObjectAnimator.ofFloat(flHat2, "translationY",
            0f, AppUtil.dp2pxFloat(124f)
        )

        animatorSet.playTogether(animatorX, animatorY, animatorTranslationX, animatorTranslationY)
        animatorSet.setDuration(animDurationMs)
        animatorSet.start()
    }

    /**
     * Opening step of every shuffle: the starting hat's SVGA view plays the before-lottery clip
     * and its frame hides at once, like a hide step of scheduleHatAnim with no delay.
     */
    private fun hideHatAndPlayWaiting(flHat: View, svgaHat: SVGAImageView) {
        SvgaUtil.showSvga(beforeLotteryUrl, svgaHat)
        flHat.visibility = View.INVISIBLE
    }

    /**
     * Shrinks to 0.6 and moves by (184, 12) dp. It is used for hat 5 when hat 4 wins.
     */
    private fun animateHatFlyFarRight(flHat5: View) {
        val animatorSet: AnimatorSet = AnimatorSet()

        val animatorX: ObjectAnimator = ObjectAnimator.ofFloat(flHat5, "scaleX", 1f, 0.6f)
        val animatorY: ObjectAnimator = ObjectAnimator.ofFloat(flHat5, "scaleY", 1f, 0.6f)

        val animatorTranslationX: ObjectAnimator = ObjectAnimator.ofFloat(flHat5, "translationX",
            0f, AppUtil.dp2pxFloat(184f)
        )
        val animatorTranslationY: ObjectAnimator = ObjectAnimator.ofFloat(flHat5, "translationY",
            0f, AppUtil.dp2pxFloat(12f)
        )

        animatorSet.playTogether(animatorX, animatorY, animatorTranslationX, animatorTranslationY)
        animatorSet.setDuration(animDurationMs)
        animatorSet.start()
    }

    /**
     * Shrinks to 0.6 and moves by (-43, 124) dp. It is used for hat 2 when hat 3, 4 or 5 wins.
     */
    private fun animateHatSlideLeftDown(flHat3: View) {
        val animatorSet: AnimatorSet = AnimatorSet()

        val animatorX: ObjectAnimator = ObjectAnimator.ofFloat(flHat3, "scaleX", 1f, 0.6f)
        val animatorY: ObjectAnimator = ObjectAnimator.ofFloat(flHat3, "scaleY", 1f, 0.6f)

        val animatorTranslationX: ObjectAnimator = ObjectAnimator.ofFloat(flHat3, "translationX",
            0f, AppUtil.dp2pxFloat(-43f)
        )
        val animatorTranslationY: ObjectAnimator = ObjectAnimator.ofFloat(flHat3, "translationY",
            0f, AppUtil.dp2pxFloat(124f)
        )

        animatorSet.playTogether(animatorX, animatorY, animatorTranslationX, animatorTranslationY)
        animatorSet.setDuration(animDurationMs)
        animatorSet.start()
    }

    /**
     * Shrinks to 0.6 and moves by (-157, 124) dp. It is used for hat 3 when hat 1 or 2 wins.
     */
    private fun animateHatFarLeftDown(flHat3: View) {
        val animatorSet: AnimatorSet = AnimatorSet()

        val animatorX: ObjectAnimator = ObjectAnimator.ofFloat(flHat3, "scaleX", 1f, 0.6f)
        val animatorY: ObjectAnimator = ObjectAnimator.ofFloat(flHat3, "scaleY", 1f, 0.6f)

        val animatorTranslationX: ObjectAnimator = ObjectAnimator.ofFloat(flHat3, "translationX",
            0f, AppUtil.dp2pxFloat(-157f)
        )
        val animatorTranslationY: ObjectAnimator = ObjectAnimator.ofFloat(flHat3, "translationY",
            0f, AppUtil.dp2pxFloat(124f)
        )

        animatorSet.playTogether(animatorX, animatorY, animatorTranslationX, animatorTranslationY)
        animatorSet.setDuration(animDurationMs)
        animatorSet.start()
    }

    /**
     * Winning move for hat 3: grows to 1.1 and shifts by (-114, 5) dp.
     */
    private fun animateHatBounceLeft(flHat31: View) {
        val animatorSet: AnimatorSet = AnimatorSet()

        val animatorX: ObjectAnimator = ObjectAnimator.ofFloat(flHat31, "scaleX", 1f, 1.1f)
        val animatorY: ObjectAnimator = ObjectAnimator.ofFloat(flHat31, "scaleY", 1f, 1.1f)

        val animatorTranslationX: ObjectAnimator = ObjectAnimator.ofFloat(flHat31, "translationX",
            0f, AppUtil.dp2pxFloat(-114f))
        val animatorTranslationY: ObjectAnimator = ObjectAnimator.ofFloat(flHat31, "translationY",
            0f, AppUtil.dp2pxFloat(5f)
        )

        animatorSet.playTogether(animatorX, animatorY, animatorTranslationX, animatorTranslationY)
        animatorSet.setDuration(animDurationMs)
        animatorSet.start()
    }

    /**
     * Shrinks to 0.6 and moves by (-70, 124) dp. It is used for hat 3 when hat 4 or 5 wins.
     */
    private fun animateHatLeftDown(flHat32: View) {
        val animatorSet: AnimatorSet = AnimatorSet()

        val animatorX: ObjectAnimator = ObjectAnimator.ofFloat(flHat32, "scaleX", 1f, 0.6f)
        val animatorY: ObjectAnimator = ObjectAnimator.ofFloat(flHat32, "scaleY", 1f, 0.6f)

        val animatorTranslationX: ObjectAnimator = ObjectAnimator.ofFloat(flHat32, "translationX",
            0f, AppUtil.dp2pxFloat(-70f))
        val animatorTranslationY: ObjectAnimator = ObjectAnimator.ofFloat(flHat32, "translationY",
            0f, AppUtil.dp2pxFloat(124f))

        animatorSet.playTogether(animatorX, animatorY, animatorTranslationX, animatorTranslationY)
        animatorSet.setDuration(animDurationMs)
        animatorSet.start()
    }

    /**
     * Winning move for hat 2: grows to 1.1 and drops 5 dp, with no horizontal move.
     */
    private fun animateHatBounceDown(flHat22: View) {
        val animatorSet: AnimatorSet = AnimatorSet()

        val animatorX: ObjectAnimator = ObjectAnimator.ofFloat(flHat22, "scaleX", 1f, 1.1f)
        val animatorY: ObjectAnimator = ObjectAnimator.ofFloat(flHat22, "scaleY", 1f, 1.1f)

        val animatorTranslationY: ObjectAnimator = ObjectAnimator.ofFloat(flHat22, "translationY",
            0f, AppUtil.dp2pxFloat(5f)
        )

        animatorSet.playTogether(animatorX, animatorY, animatorTranslationY)
        animatorSet.setDuration(animDurationMs)
        animatorSet.start()
    }

    /**
     * Shrinks to 0.6 and moves by (-15, 124) dp. It is used for hat 1 whenever another hat wins.
     */
    private fun animateHatSlideRightDown(flHat11: View) {
        val animatorSet: AnimatorSet = AnimatorSet()

        val animatorX: ObjectAnimator = ObjectAnimator.ofFloat(flHat11, "scaleX", 1f, 0.6f)
        val animatorY: ObjectAnimator = ObjectAnimator.ofFloat(flHat11, "scaleY", 1f, 0.6f)

        val animatorTranslationX: ObjectAnimator = ObjectAnimator.ofFloat(flHat11, "translationX",
            0f, AppUtil.dp2pxFloat(-15f))
        val animatorTranslationY: ObjectAnimator = ObjectAnimator.ofFloat(flHat11, "translationY",
            0f, AppUtil.dp2pxFloat(124f))

        animatorSet.playTogether(animatorX, animatorY, animatorTranslationX, animatorTranslationY)
        animatorSet.setDuration(animDurationMs)
        animatorSet.start()
    }

    /**
     * Winning move for hat 4: grows to 1.1 and moves by (-55, -107) dp.
     */
    private fun animateHatUpLeft(flHat41: View) {
        val animatorSet: AnimatorSet = AnimatorSet()

        val animatorX: ObjectAnimator = ObjectAnimator.ofFloat(flHat41, "scaleX", 1f, 1.1f)
        val animatorY: ObjectAnimator = ObjectAnimator.ofFloat(flHat41, "scaleY", 1f, 1.1f)

        val animatorTranslationX: ObjectAnimator = ObjectAnimator.ofFloat(flHat41, "translationX",
            0f, AppUtil.dp2pxFloat(-55f))
        val animatorTranslationY: ObjectAnimator = ObjectAnimator.ofFloat(flHat41, "translationY",
            0f, AppUtil.dp2pxFloat(-107f))

        animatorSet.playTogether(animatorX, animatorY, animatorTranslationX, animatorTranslationY)
        animatorSet.setDuration(animDurationMs)
        animatorSet.start()
    }

    /**
     * Winning move for hat 1: grows to 1.1 and shifts by (114, 5) dp. The set is stored in the
     * animatorSet field, so the call for svgaHat1 replaces the reference from the call for flHat1.
     */
    private fun animateHatBounceRight(flHat12: View) {
        animatorSet = AnimatorSet()

        val animatorX: ObjectAnimator = ObjectAnimator.ofFloat(flHat12, "scaleX", 1f, 1.1f)
        val animatorY: ObjectAnimator = ObjectAnimator.ofFloat(flHat12, "scaleY", 1f, 1.1f)

        val animatorTranslationX: ObjectAnimator = ObjectAnimator.ofFloat(flHat12, "translationX",
            0f, AppUtil.dp2pxFloat(114f))
        val animatorTranslationY: ObjectAnimator = ObjectAnimator.ofFloat(flHat12, "translationY",
            0f, AppUtil.dp2pxFloat(5f))

        animatorSet?.playTogether(animatorX, animatorY, animatorTranslationX, animatorTranslationY)
        animatorSet?.setDuration(animDurationMs)
        animatorSet?.start()
    }

    /**
     * Winning move for hat 5: grows to 1.1 and moves by (55, -107) dp.
     */
    private fun animateHatBounceUp(flHat52: View) {
        val animatorSet: AnimatorSet = AnimatorSet()

        val animatorX: ObjectAnimator = ObjectAnimator.ofFloat(flHat52, "scaleX", 1f, 1.1f)
        val animatorY: ObjectAnimator = ObjectAnimator.ofFloat(flHat52, "scaleY", 1f, 1.1f)

        val animatorTranslationX: ObjectAnimator = ObjectAnimator.ofFloat(flHat52, "translationX",
            0f, AppUtil.dp2pxFloat(55f))
        val animatorTranslationY: ObjectAnimator = ObjectAnimator.ofFloat(flHat52, "translationY",
            0f, AppUtil.dp2pxFloat(-107f))

        animatorSet.playTogether(animatorX, animatorY, animatorTranslationX, animatorTranslationY)
        animatorSet.setDuration(animDurationMs)
        animatorSet.start()
    }

    /**
     * Shrinks to 0.6 and moves by (73, 12) dp. It is used for hat 4 whenever hat 1, 2, 3 or 5
     * wins.
     */
    private fun animateHatSlideRight(flHat42: View) {
        val animatorSet: AnimatorSet = AnimatorSet()

        val animatorX: ObjectAnimator = ObjectAnimator.ofFloat(flHat42, "scaleX", 1f, 0.6f)
        val animatorY: ObjectAnimator = ObjectAnimator.ofFloat(flHat42, "scaleY", 1f, 0.6f)

        val animatorTranslationX: ObjectAnimator = ObjectAnimator.ofFloat(flHat42, "translationX",
            0f, AppUtil.dp2pxFloat(73f))
        val animatorTranslationY: ObjectAnimator = ObjectAnimator.ofFloat(flHat42, "translationY",
            0f, AppUtil.dp2pxFloat(12f))

        animatorSet.playTogether(animatorX, animatorY, animatorTranslationX, animatorTranslationY)
        animatorSet.setDuration(animDurationMs)
        animatorSet.start()
    }

    /**
     * Shows all five icons and fills the labels with the reward name and ex_gift_list entries 0 to
     * 3, then fades each label in. A non-null ex_gift_list must hold at least four entries,
     * because get(3) is read without a size check. A null list sets null text on the four labels.
     */
    private fun showRewardGifts() {
        ivGift1.visibility = View.VISIBLE
        ivGift2.visibility = View.VISIBLE
        ivGift3.visibility = View.VISIBLE
        ivGift4.visibility = View.VISIBLE
        ivGift5.visibility = View.VISIBLE

        tvRewardGift.text = drawResult?.reward_gift?.gift_name
        tvExGift0.text = drawResult?.ex_gift_list?.get(0)?.gift_name
        tvExGift1.text = drawResult?.ex_gift_list?.get(1)?.gift_name
        tvExGift2.text = drawResult?.ex_gift_list?.get(2)?.gift_name
        tvExGift3.text = drawResult?.ex_gift_list?.get(3)?.gift_name

        fadeInGiftLabel(tvRewardGift)
        fadeInGiftLabel(tvExGift0)
        fadeInGiftLabel(tvExGift1)
        fadeInGiftLabel(tvExGift2)
        fadeInGiftLabel(tvExGift3)
    }

    /**
     * End of the shuffle. isReady is set so one hat tap is accepted, and every frame shows on the
     * pickable background. The draw button gives way to ivClickHatDraw until restoreContinueDraw
     * runs.
     */
    private fun showAllHats() {
        isReady = true

        flHat1.visibility = View.VISIBLE
        flHat2.visibility = View.VISIBLE
        flHat3.visibility = View.VISIBLE
        flHat4.visibility = View.VISIBLE
        flHat5.visibility = View.VISIBLE

        flHat1.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_transparent_medal_frame_bg))
        flHat2.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_transparent_medal_frame_bg))
        flHat3.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_transparent_medal_frame_bg))
        flHat4.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_transparent_medal_frame_bg))
        flHat5.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_transparent_medal_frame_bg))

        ivClickDraw.visibility = View.GONE
        ivClickHatDraw.setVisibility(View.VISIBLE)
    }

    /**
     * 魔术帽动画：第一顶中奖时的礼物展示
     */
    private fun showHat1Gifts() {
        // Hat 1 stays visible, moves together with its SVGA view, and gets the red background and
        // the reward icon. The other four shrink to 0.6 on a white background, each with a fixed
        // ex_gift_list entry: hat 2 shows entry 0, hat 3 entry 1, hat 4 entry 3 and hat 5 entry 2.
        // The icons stay GONE until showRewardGifts.
        flHat1.visibility = View.VISIBLE
        animateHatBounceRight(flHat1)
        animateHatBounceRight(svgaHat1)
        flHat1.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_red_hat))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.reward_gift?.gift_icon, 0,
            ivGift1
        )

        animateHatFlyOutLeft(flHat2)
        animateHatFlyOutLeft(svgaHat2)
        flHat2.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_white_clickable_bg))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.ex_gift_list?.get(0)?.gift_icon, 0,
            ivGift2
        )

        animateHatFarLeftDown(flHat3)
        animateHatFarLeftDown(svgaHat3)
        flHat3.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_white_clickable_bg))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.ex_gift_list?.get(1)?.gift_icon, 0,
            ivGift3
        )

        animateHatSlideRight(flHat4)
        animateHatSlideRight(svgaHat4)
        flHat4.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_white_clickable_bg))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.ex_gift_list?.get(3)?.gift_icon, 0,
            ivGift4
        )

        animateHatFlyOutRight(flHat5)
        animateHatFlyOutRight(svgaHat5)
        flHat5.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_white_clickable_bg))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.ex_gift_list?.get(2)?.gift_icon, 0,
            ivGift5
        )
    }

    /**
     * Hat 2 is the winner and only drops slightly. The losing hats show ex_gift_list entries as
     * follows: hat 1 entry 0, hat 3 entry 1, hat 4 entry 3 and hat 5 entry 2.
     */
    private fun showHat2Gifts() {
        flHat2.visibility = View.VISIBLE
        animateHatBounceDown(flHat2)
        animateHatBounceDown(svgaHat2)
        flHat2.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_red_hat))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.reward_gift?.gift_icon, 0,
            ivGift2
        )

        animateHatSlideRightDown(flHat1)
        animateHatSlideRightDown(svgaHat1)
        flHat1.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_white_clickable_bg))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.ex_gift_list?.get(0)?.gift_icon, 0,
            ivGift1
        )

        animateHatFarLeftDown(flHat3)
        animateHatFarLeftDown(svgaHat3)
        flHat3.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_white_clickable_bg))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.ex_gift_list?.get(1)?.gift_icon, 0,
            ivGift3
        )

        animateHatSlideRight(flHat4)
        animateHatSlideRight(svgaHat4)
        flHat4.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_white_clickable_bg))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.ex_gift_list?.get(3)?.gift_icon, 0,
            ivGift4
        )

        animateHatFlyOutRight(flHat5)
        animateHatFlyOutRight(svgaHat5)
        flHat5.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_white_clickable_bg))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.ex_gift_list?.get(2)?.gift_icon, 0,
            ivGift5
        )
    }

    /**
     * Stops the looping waiting clip and sets one loop first. With a non-empty gift_frame, the
     * picked hat plays the gold clip for "gold" or the silver clip for "silver"; any other
     * non-empty value starts no new clip there. Meanwhile the other four play the plain-hat clip,
     * and the hat moves wait 1500 ms. With a null or empty frame, the moves run at once.
     */
    @SuppressLint("CheckResult")
    private fun showHat5Reveal() {
        svgaHat5.stopAnimation()
        svgaHat5.setLoops(1)
        if (ValidationUtils.isStringNotEmpty(drawResult?.reward_gift?.gift_frame)) {
            if ("gold" == drawResult?.reward_gift?.gift_frame) {
                SvgaUtil.showSvga(goldHatUrl, svgaHat5)
            } else if ("silver" == drawResult?.reward_gift?.gift_frame) {
                SvgaUtil.showSvga(silverHatUrl, svgaHat5)
            }
            SvgaUtil.showSvga(noEffectHatUrl, svgaHat1)
            SvgaUtil.showSvga(noEffectHatUrl, svgaHat2)
            SvgaUtil.showSvga(noEffectHatUrl, svgaHat3)
            SvgaUtil.showSvga(noEffectHatUrl, svgaHat4)

            MyApplication.getUiHandler().postDelayed({
                showHat5GiftsDelayed()
            }, 1500)
        } else {
            showHat5Gifts()
        }
    }

    /**
     * Last shuffle step, posted by scheduleFinishHatSequence. Hat 3 hides and plays the
     * before-lottery clip once more, whichever sequence ran. Only when that clip reports
     * onFinished are the hats shown and a pick allowed.
     */
    private fun playWaitingSvgaOnFinish() {
        flHat3.visibility = View.INVISIBLE
        SvgaUtil.showSvga(
            beforeLotteryUrl, svgaHat3,
            object : SvgaUtil.SvgaCallback {
                override fun onFinished(loops: Int) {
                    onShowHats()
                }

                override fun onError() {
                }

                override fun onStart() {
                }
            })
    }

    /**
     * 魔术帽动画：第三顶中奖时的礼物展示
     */
    private fun showHat3Gifts() {
        // Hat 3 wins and moves left. The losing hats show ex_gift_list entries as follows: hat 1
        // entry 0, hat 2 entry 1, hat 4 entry 3 and hat 5 entry 2.
        flHat3.visibility = View.VISIBLE
        animateHatBounceLeft(flHat3)
        animateHatBounceLeft(svgaHat3)
        flHat3.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_red_hat))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.reward_gift?.gift_icon, 0,
            ivGift3
        )

        animateHatSlideRightDown(flHat1)
        animateHatSlideRightDown(svgaHat1)
        flHat1.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_white_clickable_bg))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.ex_gift_list?.get(0)?.gift_icon, 0,
            ivGift1
        )

        animateHatSlideLeftDown(flHat2)
        animateHatSlideLeftDown(svgaHat2)
        flHat2.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_white_clickable_bg))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.ex_gift_list?.get(1)?.gift_icon, 0,
            ivGift2
        )

        animateHatSlideRight(flHat4)
        animateHatSlideRight(svgaHat4)
        flHat4.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_white_clickable_bg))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.ex_gift_list?.get(3)?.gift_icon, 0,
            ivGift4
        )

        animateHatFlyOutRight(flHat5)
        animateHatFlyOutRight(svgaHat5)
        flHat5.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_white_clickable_bg))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.ex_gift_list?.get(2)?.gift_icon, 0,
            ivGift5
        )
    }

    /**
     * Same flow as showHat5Reveal, with hat 4 as the picked hat.
     */
    @SuppressLint("CheckResult")
    private fun showHat4Reveal() {
        svgaHat4.stopAnimation()
        svgaHat4.setLoops(1)
        if (ValidationUtils.isStringNotEmpty(drawResult?.reward_gift?.gift_frame)) {
            if ("gold" == drawResult?.reward_gift?.gift_frame) {
                SvgaUtil.showSvga(goldHatUrl, svgaHat4)
            } else if ("silver" == drawResult?.reward_gift?.gift_frame) {
                SvgaUtil.showSvga(silverHatUrl, svgaHat4)
            }
            SvgaUtil.showSvga(noEffectHatUrl, svgaHat1)
            SvgaUtil.showSvga(noEffectHatUrl, svgaHat2)
            SvgaUtil.showSvga(noEffectHatUrl, svgaHat3)
            SvgaUtil.showSvga(noEffectHatUrl, svgaHat5)

            MyApplication.getUiHandler().postDelayed({
                showHat4GiftsDelayed()
            }, 1500)
        } else {
            showHat4Gifts()
        }
    }

    /**
     * Same flow as showHat5Reveal, with hat 3 as the picked hat.
     */
    @SuppressLint("CheckResult")
    private fun showHat3Reveal() {
        svgaHat3.stopAnimation()
        svgaHat3.setLoops(1)
        if (ValidationUtils.isStringNotEmpty(drawResult?.reward_gift?.gift_frame)) {
            if ("gold" == drawResult?.reward_gift?.gift_frame) {
                SvgaUtil.showSvga(goldHatUrl, svgaHat3)
            } else if ("silver" == drawResult?.reward_gift?.gift_frame) {
                SvgaUtil.showSvga(silverHatUrl, svgaHat3)
            }
            SvgaUtil.showSvga(noEffectHatUrl, svgaHat1)
            SvgaUtil.showSvga(noEffectHatUrl, svgaHat2)
            SvgaUtil.showSvga(noEffectHatUrl, svgaHat4)
            SvgaUtil.showSvga(noEffectHatUrl, svgaHat5)

            MyApplication.getUiHandler().postDelayed({
                showHat3GiftsDelayed()
            }, 1500)
        } else {
            showHat3Gifts()
        }
    }

    /**
     * Same flow as showHat5Reveal, with hat 2 as the picked hat.
     */
    @SuppressLint("CheckResult")
    private fun showHat2Reveal() {
        svgaHat2.stopAnimation()
        svgaHat2.setLoops(1)
        if (ValidationUtils.isStringNotEmpty(drawResult?.reward_gift?.gift_frame)) {
            if ("gold" == drawResult?.reward_gift?.gift_frame) {
                SvgaUtil.showSvga(goldHatUrl, svgaHat2)
            } else if ("silver" == drawResult?.reward_gift?.gift_frame) {
                SvgaUtil.showSvga(silverHatUrl, svgaHat2)
            }
            SvgaUtil.showSvga(noEffectHatUrl, svgaHat1)
            SvgaUtil.showSvga(noEffectHatUrl, svgaHat3)
            SvgaUtil.showSvga(noEffectHatUrl, svgaHat4)
            SvgaUtil.showSvga(noEffectHatUrl, svgaHat5)

            MyApplication.getUiHandler().postDelayed({
                showHat2GiftsDelayed()
            }, 1500)
        } else {
            showHat2Gifts()
        }
    }

    /**
     * These wrappers are the targets of the 1500 ms posts in the matching showHatNReveal; each one
     * only forwards to showHatNGifts.
     */
    private fun showHat5GiftsDelayed() {
        showHat5Gifts()
    }

    private fun showHat4GiftsDelayed() {
        showHat4Gifts()
    }

    private fun showHat3GiftsDelayed() {
        showHat3Gifts()
    }

    private fun showHat2GiftsDelayed() {
        showHat2Gifts()
    }

    private fun showHat1GiftsDelayed() {
        showHat1Gifts()
    }

    /**
     * 魔术帽动画：第四顶中奖时的礼物展示
     */
    private fun showHat4Gifts() {
        // Hat 4 wins and moves up-left. The losing hats show ex_gift_list entries as follows: hat
        // 1 entry 0, hat 2 entry 1, hat 3 entry 2 and hat 5 entry 3.
        flHat4.visibility = View.VISIBLE
        animateHatUpLeft(flHat4)
        animateHatUpLeft(svgaHat4)
        flHat4.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_red_hat))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.reward_gift?.gift_icon, 0 ,
            ivGift4
        )

        animateHatSlideRightDown(flHat1)
        animateHatSlideRightDown(svgaHat1)
        flHat1.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_white_clickable_bg))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.ex_gift_list?.get(0)?.gift_icon, 0,
            ivGift1
        )

        animateHatSlideLeftDown(flHat2)
        animateHatSlideLeftDown(svgaHat2)
        flHat2.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_white_clickable_bg))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.ex_gift_list?.get(1)?.gift_icon, 0,
            ivGift2
        )

        animateHatLeftDown(flHat3)
        animateHatLeftDown(svgaHat3)
        flHat3.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_white_clickable_bg))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.ex_gift_list?.get(2)?.gift_icon, 0,
            ivGift3
        )

        animateHatFlyFarRight(flHat5)
        animateHatFlyFarRight(svgaHat5)
        flHat5.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_white_clickable_bg))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.ex_gift_list?.get(3)?.gift_icon, 0,
            ivGift5
        )
    }

    /**
     * 魔术帽动画：第五顶中奖时的礼物展示
     */
    private fun showHat5Gifts() {
        // Hat 5 wins and moves up-right, and hats 1 to 4 show ex_gift_list entries 0 to 3 in
        // order.
        flHat5.visibility = View.VISIBLE
        animateHatBounceUp(flHat5)
        animateHatBounceUp(svgaHat5)
        flHat5.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_red_hat))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.reward_gift?.gift_icon, 0,
            ivGift5
        )

        animateHatSlideRightDown(flHat1)
        animateHatSlideRightDown(svgaHat1)
        flHat1.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_white_clickable_bg))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.ex_gift_list?.get(0)?.gift_icon, 0,
            ivGift1
        )

        animateHatSlideLeftDown(flHat2)
        animateHatSlideLeftDown(svgaHat2)
        flHat2.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_white_clickable_bg))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.ex_gift_list?.get(1)?.gift_icon, 0,
            ivGift2
        )

        animateHatLeftDown(flHat3)
        animateHatLeftDown(svgaHat3)
        flHat3.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_white_clickable_bg))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.ex_gift_list?.get(2)?.gift_icon, 0,
            ivGift3
        )

        animateHatSlideRight(flHat4)
        animateHatSlideRight(svgaHat4)
        flHat4.setBackground(ContextCompat.getDrawable(context, R.drawable.resource_white_clickable_bg))
        ImageLoader.loadImageWithCrossFade(
            context,
            drawResult?.ex_gift_list?.get(3)?.gift_icon, 0,
            ivGift4
        )
    }

    /**
     * Same flow as showHat5Reveal, with hat 1 as the picked hat.
     */
    @SuppressLint("CheckResult")
    private fun showHat1Reveal() {
        svgaHat1.stopAnimation()
        svgaHat1.setLoops(1)
        if (ValidationUtils.isStringNotEmpty(drawResult?.reward_gift?.gift_frame)) {
            if ("gold" == drawResult?.reward_gift?.gift_frame) {
                SvgaUtil.showSvga(goldHatUrl, svgaHat1)
            } else if ("silver" == drawResult?.reward_gift?.gift_frame) {
                SvgaUtil.showSvga(silverHatUrl, svgaHat1)
            }
            SvgaUtil.showSvga(noEffectHatUrl, svgaHat2)
            SvgaUtil.showSvga(noEffectHatUrl, svgaHat3)
            SvgaUtil.showSvga(noEffectHatUrl, svgaHat4)
            SvgaUtil.showSvga(noEffectHatUrl, svgaHat5)

            MyApplication.getUiHandler().postDelayed({
                showHat1GiftsDelayed()
            }, 1500)
        } else {
            showHat1Gifts()
        }
    }

    /**
     * Shrinks to 0.6 and moves by (99, 12) dp. It is used for hat 5 when hat 1, 2 or 3 wins.
     */
    private fun animateHatFlyOutRight(flHat522: View) {
        val animatorSet: AnimatorSet = AnimatorSet()

        val animatorX: ObjectAnimator = ObjectAnimator.ofFloat(flHat522, "scaleX", 1f, 0.6f)
        val animatorY: ObjectAnimator = ObjectAnimator.ofFloat(flHat522, "scaleY", 1f, 0.6f)

        val animatorTranslationX: ObjectAnimator = ObjectAnimator.ofFloat(flHat522, "translationX",
            0f, AppUtil.dp2pxFloat(99f)
        )
        val animatorTranslationY: ObjectAnimator = ObjectAnimator.ofFloat(flHat522, "translationY",
            0f, AppUtil.dp2pxFloat(12f)
        )

        animatorSet.playTogether(animatorX, animatorY, animatorTranslationX, animatorTranslationY)
        animatorSet.setDuration(animDurationMs)
        animatorSet.start()
    }
}
