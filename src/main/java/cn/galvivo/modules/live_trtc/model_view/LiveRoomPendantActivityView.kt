/*
 * Shows live-room pendant entries as pages of an XBanner inside an inflated FrameLayout layout. A
 * caller passes a list to applyPendants or applyPendantsWithVisibility, which store it, cancel any
 * countdown and hand it to the banner. The adapter set in setupBanner binds each page from
 * item.action: icon only, progress bar, description, both, or an inactive countdown. Countdown
 * pages record their position in countdownIndexes and share one countdownTime and countdownView,
 * so the last bound countdown page sets them. startCountdown runs a single-thread scheduler that
 * refreshes that text each second; cancelCountdown stops it, and it also runs when the view is
 * detached.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import analytics2.StatUtil

import cn.galvivo.modules.live_common.bean.LiveRoomPendantInfo
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.main.ui.activity.HalfH5Activity
import cn.galvivo.network.stat.KeyValueEvent
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.AppUtil
import cn.galvivo.util.SvgaUtil
import cn.galvivo.util.TimeFormatUtil
import cn.galvivo.utilcode.util.ThreadUtils2

import cn.galvivo.R
import com.opensource.svgaplayer.SVGAImageView
import com.stx.xhb.androidx.XBanner

import app.util2.ImageLoader

import java.util.HashSet
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class LiveRoomPendantActivityView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
        FrameLayout(context, attrs, defStyleAttr) {

    private var banner: XBanner? = null
    /**
     * Holds the latest list given to applyPendants; the adapter reads it by position, and it stays
     * null until the first non-null list arrives.
     */
    private var pendantInfos: List<LiveRoomPendantInfo>? = null
    /**
     * Non-null while a countdown task is scheduled; startCountdown checks it so only one ticker
     * runs at a time.
     */
    private var refreshFuture: ScheduledFuture<*>? = null
    private var scheduler: ScheduledExecutorService? = null
    private var countdownTime:Long = 0  //活动结束倒计时的时间戳(秒)
    private var countdownView:TextView? = null      //当前显示倒计时的文字控件
    /**
     * Positions whose countdown still has time left; the ticker updates text only while the banner
     * shows one of them, and stops once the set empties.
     */
    private val countdownIndexes = HashSet<Int>()
    /**
     * Read once at construction and added to the local clock in seconds; e.g. countdownTime 1000,
     * local 990, diff 5 gives 15 seconds left.
     */
    private val timeDiff: Long = LiveUserInfoCache.roomInfo?.diffTime ?: 0L

    init {
        LayoutInflater.from(context).inflate(R.layout.view_live_pendant_view, this, true)
        banner = findViewById(R.id.banner)
        setupBanner()
    }

    /**
     * The lambda is called by XBanner for each page with its data position; all page state comes
     * from pendantInfos at that position.
     */
    private fun setupBanner() {
        banner?.setmAdapter({ banner: XBanner, model: Any, view: View, position: Int ->
            val pendantInfo = pendantInfos
            // Skips binding when the list is missing or shorter than the position, leaving the
            // page as it was.
            if (pendantInfo.isNullOrEmpty() || pendantInfo.size <= position) return@setmAdapter
            val item = pendantInfo[position]
            val llBottom = view.findViewById<LinearLayout>(R.id.ll_bottom)
            val tvInactiveDesc = view.findViewById<TextView>(R.id.tv_inactive_desc)
            val llProgress = view.findViewById<FrameLayout>(R.id.ll_progress)
            val tvDesc = view.findViewById<TextView>(R.id.tv_desc)
            val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
            val tvProgress = view.findViewById<TextView>(R.id.tv_progress)
            val ivSvga = view.findViewById<SVGAImageView>(R.id.iv_svga_icon)
            val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)

            //处理底部描述&进度条显示逻辑
            val staticPic = when (item.action) {
                // Each branch yields whether to show the static icon; only a countdown with time
                // left yields false and gets the animated icon.
                0 -> {
                    //未激活 仅图标
                    llBottom.visibility = View.GONE
                    tvInactiveDesc.visibility = View.GONE
                    true
                }
                1 -> {
                    //进度条类型 仅进度条
                    llBottom.visibility = View.VISIBLE
                    llProgress.visibility = View.VISIBLE
                    tvDesc.visibility = View.GONE
                    tvInactiveDesc.visibility = View.GONE
                    //更新进度
                    bindProgress(progressBar, tvProgress, item)
                    true
                }
                2 -> {
                    //图文类型 仅描述文字
                    llBottom.visibility = View.VISIBLE
                    llProgress.visibility = View.GONE
                    tvDesc.visibility = View.VISIBLE
                    tvInactiveDesc.visibility = View.GONE
                    true
                }
                3 -> {
                    //图文+进度条 描述文字&进度条
                    llBottom.visibility = View.VISIBLE
                    llProgress.visibility = View.VISIBLE
                    tvDesc.visibility = View.VISIBLE
                    tvInactiveDesc.visibility = View.GONE
                    //更新进度
                    bindProgress(progressBar, tvProgress, item)
                    true
                }
                4 -> {
                    //未激活说明，仅未激活说明
                    llBottom.visibility = View.GONE
                    tvInactiveDesc.visibility = View.VISIBLE
                    if(!countdownIndexes.contains(position)){
                        countdownIndexes.add(position)
                    }
                    //未激活活动说明中的倒计时，需要转成文字倒计时
                    val countdownSecond: Long =
                            item.countdownTime - System.currentTimeMillis() / 1000 + timeDiff
                    if (countdownSecond > 0) {
                        // These shared fields are overwritten by each countdown page that binds,
                        // so the ticker follows the most recently bound one.
                        countdownTime = item.countdownTime
                        tvInactiveDesc.text = TimeFormatUtil.formatDuration(countdownSecond)
                        countdownView = tvInactiveDesc
                        // Does nothing if a ticker is already running.
                        startCountdown()
                        //倒计时中用动态图标
                        false
                    } else {
                        // Expired: the page falls back to the description layout of action 2, and
                        // the ticker stops once no countdown positions remain.
                        countdownTime = 0
                        //倒计时结束变成文字说明
                        tvInactiveDesc.visibility = View.GONE

                        llBottom.visibility = View.VISIBLE
                        llProgress.visibility = View.GONE
                        tvDesc.visibility = View.VISIBLE
                        countdownIndexes.remove(position)
                        if(countdownIndexes.isEmpty()) cancelCountdown()
                        true
                    }
                }
                else -> true
            }

            //判断有无下描述字背景色，且赋值对应的TextView
            if (!TextUtils.isEmpty(item.desTextBgColor))
                // Color.parseColor expects forms such as #RRGGBB and throws on a string it cannot
                // parse.
                llBottom.setBackgroundColor(Color.parseColor(item.desTextBgColor))
            tvDesc.text = item.descText
            if (!TextUtils.isEmpty(item.descTextColor))
                tvDesc.setTextColor(Color.parseColor(item.descTextColor))

            // The SVGA icon needs both a running countdown and an svgaUrl; otherwise the static
            // icon_url is loaded with ic_fail as fallback.
            if (!staticPic && !TextUtils.isEmpty(item.svgaUrl)) {
                ivIcon.visibility = View.GONE
                ivSvga.visibility = View.VISIBLE
                SvgaUtil.showSvga(item.svgaUrl!!, ivSvga, null)
            } else {
                // Stops any animation left from an earlier binding of this page before hiding it.
                ivSvga?.stopAnimation()
                ivSvga.visibility = View.GONE
                ivIcon.visibility = View.VISIBLE
                ImageLoader.loadImageWithDefaults(view.context,
                        item.icon_url, R.drawable.ic_fail, ivIcon)
            }

            // Target order: local_route, then h5_url in a half-screen web page, then h5_route; the
            // click event is tracked even when none is set.
            view.setOnClickListener { v: View? ->
                if (item.local_route != null) {
                    UnifyJumpHandler.INS.jump(view.context, item.local_route, false)
                } else if (!TextUtils.isEmpty(item.h5_url)) {
                    HalfH5Activity.showActivity(view.context, item.h5_url, false, true, false)
                } else if (item.h5_route != null) {
                    UnifyJumpHandler.INS.jump(view.context, item.h5_route, false)
                }
                StatUtil.trackKeyValueEvent("live_detail_activity_icon_click",
                        KeyValueEvent("anchor_id", LiveUserInfoCache.liveParam?.host_id),
                        KeyValueEvent("activity_name", item.descText))
            }
        })
    }

    /**
     * Builds the progress bar's drawable from the item's colors and fills in the count and fill
     * level.
     */
    private fun bindProgress(progressBar: ProgressBar, tvProgress: TextView, item: LiveRoomPendantInfo) {
        //构造 进度条自定义样式
        val drawableBg = GradientDrawable()
        val radius = AppUtil.dp2px(6f)
        drawableBg.cornerRadius = radius.toFloat()
        if (!TextUtils.isEmpty(item.descStrokeColor)) {
            // Stroke width is 2 pixels, matching the 2-pixel inset applied to the fill layer
            // below.
            drawableBg.setStroke(2, Color.parseColor(item.descStrokeColor))
        }
        if (!TextUtils.isEmpty(item.progressBgColor)) {
            drawableBg.setColor(Color.parseColor(item.progressBgColor))
        }
        val drawableProgress = GradientDrawable()
        drawableProgress.cornerRadius = radius.toFloat()
        if (!TextUtils.isEmpty(item.progressColor)) {
            drawableProgress.setColor(Color.parseColor(item.progressColor))
        }

        //从左往右填充
        val clipDrawable = ClipDrawable(drawableProgress, Gravity.LEFT, ClipDrawable.HORIZONTAL)
        val drawables = arrayOf<Drawable>(drawableBg, clipDrawable)
        val layerDrawable = LayerDrawable(drawables)
        //对应progressbar 2个布局 android:id="@android:id/background" android:id="@android:id/progress"
        layerDrawable.setId(0, android.R.id.background)
        layerDrawable.setId(1, android.R.id.progress)
        // Insets the fill layer 2 pixels on every side so it sits inside the background stroke.
        layerDrawable.setLayerInset(1, 2, 2, 2, 2)
        progressBar.progressDrawable = layerDrawable

        // Count and fill are updated only when both values are present; otherwise the text and
        // progress stay as before.
        if (item.progressCurrent != null && item.progressTotal != null) {
            tvProgress.text = "${item.progressCurrent}/${item.progressTotal}"
            if (!TextUtils.isEmpty(item.progressTextColor))
                tvProgress.setTextColor(Color.parseColor(item.progressTextColor))
            // A total of zero shows a full bar instead of dividing by zero.
            if (item.progressTotal == 0) {
                progressBar.progress = 100
            } else {
                // Percentage truncated toward zero; e.g. 3/8 gives 37.5, stored as 37.
                progressBar.progress = (item.progressCurrent!!.toFloat() / item.progressTotal!! * 100).toInt()
            }
        }
    }

    /**
     * Clears countdown state, cancels the task with interrupt and shuts the executor down; null
     * checks let it run repeatedly with no effect.
     */
    private fun cancelCountdown() {
        countdownIndexes?.clear()
        countdownView = null
        refreshFuture?.let {
            if (!it.isCancelled) it.cancel(true)
        }
        refreshFuture = null
        scheduler?.shutdown()
        scheduler = null
    }

    private fun startCountdown() {
        if (refreshFuture == null) {
            // A new executor per countdown; cancelCountdown shuts it down and clears the field so
            // the next start creates a fresh one.
            val scheduled: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
            // First run after one second, then one second after each run ends; the body hops to
            // the UI thread before touching views.
            refreshFuture = scheduled.scheduleWithFixedDelay({ ThreadUtils2.runOnUiThread {
                //只对有倒计时的view更新倒计时文字
                val currentItem = banner?.viewPager?.currentItem!! % banner?.realCount!!
                if(countdownIndexes.contains(currentItem)){
                    val countdownSecond: Long = countdownTime - System.currentTimeMillis() / 1000 + timeDiff
                    if (countdownSecond > 0) {
                        ThreadUtils2.runOnUiThread { countdownView?.text = TimeFormatUtil.formatDuration(countdownSecond) }
                    } else{
                        // With one item autoplay is never started, so the list is reapplied here
                        // to show its expired layout.
                        if ((pendantInfos?.size ?: 0) == 1) {
                            ThreadUtils2.runOnUiThread { applyPendants(pendantInfos) }
                        }
                        cancelCountdown()
                    }
                }
                }
            }, 1000, 1000, TimeUnit.MILLISECONDS)
            scheduler = scheduled
        }
    }


    /**
     * A null list is ignored and keeps the current pages; an empty list hides the view.
     */
    fun applyPendants(pendantInfos: List<LiveRoomPendantInfo>?) {
        if (pendantInfos == null) return
        this.pendantInfos = pendantInfos
        // Countdown state is cleared before setData so the rebinding adapter registers only
        // countdowns from the new list.
        cancelCountdown()
        if (pendantInfos.isEmpty()) {
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
        }
        // Autoplay is stopped while data is replaced and restarted only when there is more than
        // one page.
        banner?.stopAutoPlay()
        banner?.setData(R.layout.view_live_pendant_view_item, pendantInfos, null)
        if (pendantInfos.size > 1) {
            banner?.startAutoPlay()
        }
    }

    //hidden为true时挂件设置数据后保持隐藏
    fun applyPendantsWithVisibility(pendantInfos: List<LiveRoomPendantInfo>?, hidden: Boolean) {
        // Same flow as applyPendants, except visibility follows hidden; autoplay still starts for
        // multiple items while hidden.
        if (pendantInfos == null) return
        this.pendantInfos = pendantInfos
        cancelCountdown()
        if (pendantInfos.isEmpty()) {
            visibility = View.GONE
            return
        }
        visibility = if (hidden) View.GONE else View.VISIBLE
        banner?.stopAutoPlay()
        banner?.setData(R.layout.view_live_pendant_view_item, pendantInfos, null)
        if (pendantInfos.size > 1) {
            banner?.startAutoPlay()
        }
    }

     /**
      * Stops the ticker thread so it no longer posts updates to a detached view.
      */
     override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelCountdown()
    }
}
