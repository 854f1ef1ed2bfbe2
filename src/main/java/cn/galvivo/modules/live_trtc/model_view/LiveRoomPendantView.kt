/*
 * Shows a list of live-room pendants in an XBanner and draws each page from its action code:
 * nothing extra, a progress bar, a hint text, both, or a countdown. Taps open a local route, a
 * half-height H5 page or an H5 route, and each tap logs a click event. setPendants or
 * setPendantsHidable stores the list, stops any countdown and rebinds the banner, and the adapter
 * callback then reads that stored list by position. The adapter and a once-per-second scheduled
 * task share the countdown state, and the task updates the text on the UI thread. All times are in
 * seconds, corrected by a server offset.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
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
import cn.galvivo.modules.live_trtc.bean.LiveParamBean
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.main.ui.activity.HalfH5Activity
import cn.galvivo.network.stat.KeyValueEvent
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.AppUtil
import cn.galvivo.util.SvgaUtil
import cn.galvivo.util.TimeFormatUtil
import cn.galvivo.utilcode.util.ThreadUtils2
import app.util2.ImageLoader

import cn.galvivo.R
import com.opensource.svgaplayer.SVGAImageView
import com.stx.xhb.androidx.XBanner

import java.util.HashSet
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class LiveRoomPendantView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var pendants: List<LiveRoomPendantInfo>? = null
    private var banner: XBanner? = null
    /**
     * Read once at construction from LiveUserInfoCache.roomInfo.diffTime, or 0 if there is no room
     * info, and added to local epoch seconds. Example: countdownTime 1000, local now 990, diff 5
     * gives 1000 - 990 + 5 = 15 seconds left.
     */
    private var serverTimeDiff: Long = 0;//服务端时间误差

    init {
        val inflater = LayoutInflater.from(context)
        // Attaching to this view is what lets the findViewById call below find the banner.
        inflater.inflate(R.layout.live_room_hidable_pendant_items, this, true)
        banner = findViewById<View>(R.id.banner_hidable_pendants) as XBanner?

        val roomInfo = LiveUserInfoCache.roomInfo
        serverTimeDiff =  roomInfo?.diffTime ?: 0
        // Must run after the banner lookup, because the adapter is installed on that banner; if
        // the banner is null, no adapter is set.
        initBanner()
    }

    private fun initBanner() {
        // Called for each page the banner binds. It reads the pendants field rather than the model
        // argument, so the list must be stored before setData is called.
        banner?.setmAdapter(XBanner.XBannerAdapter { banner, model, view, position ->
            pendants?.let {
                if (it.isEmpty()) return@let
                // A position at or beyond the list size leaves the page view as it was.
                if (it.size > position) {
                    val info: LiveRoomPendantInfo? = it?.get(position)
                    val layDescInfo = view.findViewById<LinearLayout>(R.id.lay_desc_info)
                    val svgaTimeLeft = view.findViewById<TextView>(R.id.tv_svga_time_left)
                    val progressPanel = view.findViewById<FrameLayout>(R.id.progress_panel)
                    val textDesc = view.findViewById<TextView>(R.id.tv_desc)
                    val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
                    val textProgress = view.findViewById<TextView>(R.id.text_progress)
                    val svgaImage = view.findViewById<SVGAImageView>(R.id.svga_pendant_bg)
                    val imgIcon = view.findViewById<ImageView>(R.id.img_icon)

                    //小球高级设置  1：显示进度条，2：只显示提示语，3：显示进度条和提示语 4:显示倒计时
                    var hasSvga = false;
                    // For a null or unknown action, no visibility is changed and hasSvga stays
                    // false, so the icon branch below is taken.
                    when (info?.action) {
                        0 -> {//0:不显示任何东西
                            hasSvga = false
                            layDescInfo.visibility = View.GONE
                            svgaTimeLeft.visibility = View.GONE
                        }
                        1 -> {//显示进度条
                            layDescInfo.visibility = View.VISIBLE
                            progressPanel.visibility = View.VISIBLE
                            textDesc.visibility = View.GONE
                            svgaTimeLeft.visibility = View.GONE
                            applyProgress(progressBar, textProgress, info)
                        }
                        2 -> {//只显示提示语
                            layDescInfo.visibility = View.VISIBLE
                            progressPanel.visibility = View.GONE
                            textDesc.visibility = View.VISIBLE
                            svgaTimeLeft.visibility = View.GONE
                        }
                        3 -> {//3：显示进度条和提示语
                            layDescInfo.visibility = View.VISIBLE
                            progressPanel.visibility = View.VISIBLE
                            textDesc.visibility = View.VISIBLE
                            svgaTimeLeft.visibility = View.GONE;
                            applyProgress(progressBar, textProgress, info)
                        }
                        4 -> {//4:显示倒计时
                            hasSvga = true
                            layDescInfo.visibility = View.GONE
                            svgaTimeLeft.visibility = View.VISIBLE;
                            // Records which real index holds a countdown, so the ticking task
                            // updates text only while such a page is current.
                            if (!countdownPositions.contains(position)) {
                                countdownPositions.add(position)
                            }
                            // countdownTime is compared with local epoch seconds plus the server
                            // offset, so it is treated as server epoch seconds.
                            val timeLeft = (info?.countdownTime ?: 0) - System.currentTimeMillis() / 1000L + serverTimeDiff;
                            if (timeLeft > 0) {
                                // countdownEnd and countdownView are single fields, so each bind
                                // of a counting page overwrites them and the task ticks the most
                                // recently bound view.
                                countdownEnd = info?.countdownTime ?: 0L;
                                svgaTimeLeft.text = TimeFormatUtil.formatDuration(timeLeft)
                                countdownView = svgaTimeLeft;
                                // Has no effect if a task is already scheduled.
                                startCountdown()
                            } else {//倒计时结束
                                // When time has run out, the page falls back to the hint-only
                                // layout and drops its index; the scheduler is stopped once no
                                // countdown index remains.
                                hasSvga = false
                                countdownEnd = 0;
                                svgaTimeLeft.visibility = View.GONE;
                                layDescInfo.visibility = View.VISIBLE;
                                progressPanel.visibility = View.GONE;
                                textDesc.visibility = View.VISIBLE;
                                countdownPositions.remove(position)

                                if (countdownPositions.isEmpty()) {
                                    stopCountdown()
                                }

                            }
                        }
                    }
                    // Colour strings must be in a form Color.parseColor accepts, such as #RRGGBB;
                    // empty values keep the colour already on the view.
                    if (!TextUtils.isEmpty(info?.desTextBgColor)) {
                        layDescInfo.setBackgroundColor(Color.parseColor(info?.desTextBgColor))
                    }
                    textDesc.setText(info?.descText)

                    if (!TextUtils.isEmpty(info?.descTextColor)) {
                        textDesc.setTextColor(Color.parseColor(info?.descTextColor))
                    }

                    // The SVGA animation is shown only for an action-4 page that is still counting
                    // down and has an svgaUrl; every other case stops it and loads the icon.
                    if (!hasSvga || TextUtils.isEmpty(info?.svgaUrl)) {//没有svgaUrl  图标显示
                        imgIcon.visibility = View.VISIBLE;
                        svgaImage.visibility = View.GONE;
                        svgaImage.stopAnimation()
                        ImageLoader.loadImageWithDefaults(
                            view.context,
                            info?.icon_url,
                            R.drawable.decoration_based,
                            imgIcon
                        )
                    } else {
                        imgIcon.visibility = View.GONE;
                        svgaImage.visibility = View.VISIBLE;
                        SvgaUtil.showSvga(info?.svgaUrl!!, svgaImage, null)
                    }

                    // Each bind installs a new listener that captures this page's info, which
                    // replaces the listener from any earlier bind of the recycled view.
                    var infoCopy = info
                    var viewCopy = view
                    // Targets are tried in the order local_route, h5_url, h5_route, and only the
                    // first present one is opened. The click event is logged even when none of
                    // them is set.
                    view.setOnClickListener { view ->
                        if (infoCopy?.local_route != null) {
                            UnifyJumpHandler.INS
                                .jump(viewCopy.context, infoCopy?.local_route, false)
                        } else if (!TextUtils.isEmpty(infoCopy?.h5_url)) {
                            HalfH5Activity.showActivity(viewCopy.context, infoCopy?.h5_url, false, true, false)
                        } else if (infoCopy?.h5_route != null) {
                            UnifyJumpHandler.INS
                                .jump(viewCopy.context, infoCopy?.h5_route, false)
                        }
                        //上报挂件点击
                        val roomInfo: LiveParamBean? =  LiveUserInfoCache.liveParam
                        StatUtil.trackKeyValueEvent(
                            "live_detail_activity_icon_click",
                            KeyValueEvent("anchor_id", roomInfo?.host_id),
                            KeyValueEvent("activity_name",infoCopy?.descText)
                        )

                    }

                }
            }
        })
    }

    /**
     * Builds a two-layer drawable: a rounded background with an optional 2px stroke and fill, and
     * a clipped rounded fill on top. The android background and progress ids let the ProgressBar
     * find each layer.
     */
    private fun applyProgress(
        progressBar: ProgressBar?,
        textProgress: TextView?,
        info: LiveRoomPendantInfo?
    ) {
        val radius = AppUtil.dp2px(6f).toFloat()

        //背景色的shape
        val centerShape = GradientDrawable()
        centerShape.cornerRadius = radius
        if (!TextUtils.isEmpty(info?.descStrokeColor)) {
            centerShape.setStroke(2, Color.parseColor(info?.descStrokeColor));
        }
        if (!TextUtils.isEmpty(info?.progressBgColor)) {
            centerShape.setColor(Color.parseColor(info?.progressBgColor))
        }

        //进度条的shape
        val solidShape = GradientDrawable()
        solidShape.cornerRadius = radius
        // The fill colour is applied only when progressColor is set.
        if (!TextUtils.isEmpty(info?.progressColor)) {
            solidShape.setColor(Color.parseColor(info?.progressColor))
        }

        // With left gravity and horizontal clipping, the fill is revealed from the left in
        // proportion to the level that the ProgressBar sets from its progress.
        val clip =
            ClipDrawable(solidShape, Gravity.LEFT, ClipDrawable.HORIZONTAL)

        val layerDrawable = LayerDrawable(arrayOf(centerShape, clip));
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        // The 2px inset matches the 2px stroke width, so the progress fill sits inside the border.
        layerDrawable.setLayerInset(1, 2, 2, 2, 2);

        progressBar?.setProgressDrawable(layerDrawable)
        // The text and the bar are set only when both counts are present; otherwise a recycled
        // view keeps its earlier values.
        if (info?.progressCurrent != null && info?.progressTotal != null) {
            textProgress?.text = "${info?.progressCurrent}/${info?.progressTotal}"
            if (!TextUtils.isEmpty(info?.progressTextColor)) {
                textProgress?.setTextColor(Color.parseColor(info?.progressTextColor))
            }
            // A total of 0 shows a full bar instead of dividing. Otherwise the percentage is
            // truncated: current 3 and total 4 give 75, and current 1 and total 3 give 33.
            if (info?.progressTotal == 0) {
                progressBar?.progress = 100
            } else {
                progressBar?.setProgress((info?.progressCurrent!!.toFloat() / info?.progressTotal!!.toFloat() * 100).toInt())
            }
        }
    }


    /**
     * A null list is ignored and the current pendants stay bound, while an empty list hides the
     * whole view.
     */
    fun setPendants(pendantList: List<LiveRoomPendantInfo>?) {
        if (pendantList == null) {
            return;
        }
        pendants = pendantList;
        // Clears the countdown indexes before rebinding, so the adapter records them again for the
        // new list.
        stopCountdown()
        if (pendants.isNullOrEmpty()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            banner?.stopAutoPlay();
            banner?.setData(R.layout.h5_pendant_layout_item, pendants!!,null)
            // Auto-play is turned on only when there is more than one page to rotate through.
            if (pendants!!.size > 1) {
                banner?.startAutoPlay();
            }

        }

    }


//倒计时相关
    private val countdownPositions: HashSet<Int> = HashSet()
    private var countdownEnd: Long = 0
    private var countdownTask: ScheduledFuture<*>? = null
    private var countdownExecutor: ScheduledExecutorService? = null
    var countdownView: TextView? = null;
    /**
     * Creates the executor and task only when no task exists. The first tick comes one second
     * after scheduling, and later ticks follow one second after each run ends.
     */
    fun startCountdown() {
        if (null == countdownTask) {
            countdownExecutor = Executors.newSingleThreadScheduledExecutor()
            countdownTask = countdownExecutor!!
                .scheduleWithFixedDelay(Runnable { ThreadUtils2.runOnUiThread(Runnable {
                    // Maps the ViewPager item back to a pendant index by taking it modulo
                    // realCount, because countdownPositions holds real indexes. The scheduler
                    // thread only posts this body to the UI thread.
                    val curPosition = banner?.viewPager?.getCurrentItem()!! % banner?.realCount!!
                    // Example: current ViewPager item 7 with realCount 3 maps to pendant index 1.
                    if (countdownPositions.contains(curPosition)) {
                        val timeLeft = countdownEnd - System.currentTimeMillis() / 1000 + serverTimeDiff;
                        if (timeLeft > 0) {
                            ThreadUtils2.runOnUiThread(Runnable {
                                countdownView?.text = TimeFormatUtil.formatDuration(timeLeft)
                            })
                        } else {
                            // With a single pendant the banner does not bind the page again, so
                            // setPendants rebinds it and the adapter takes its expired branch.
                            if (pendants?.size == 1) {//避免只有一个的情况  stop后不会重新触发刷新
                                ThreadUtils2.runOnUiThread(Runnable {
                                    setPendants(pendants);
                                })
                            }
                            // Stops ticking for all pages, and also clears every countdown index.
                            stopCountdown()//结束倒计时
                        }
                    }
                }) }, 1000, 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Resets the indexes, the target view, the task and the executor. The null checks let it run
     * when nothing is scheduled, so the setters and the detach callback can call it
     * unconditionally.
     */
    fun stopCountdown() {
        countdownPositions.clear();
        countdownView = null
        if (null != countdownTask && !countdownTask!!.isCancelled()) {
            countdownTask?.cancel(true)
        }
        countdownTask = null
        countdownExecutor?.shutdownNow()
        countdownExecutor = null
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Ends the scheduler thread when the view leaves the window.
        stopCountdown()
    }


    /**
     * Works like setPendants, but hidePendants hides a non-empty list while its data is still
     * bound and auto-playing.
     */
    fun setPendantsHidable(pendantList: MutableList<LiveRoomPendantInfo>?,hidePendants: Boolean) {
        if (pendantList == null) {
            return;
        }
        pendants = pendantList;
        stopCountdown()
        if (pendants.isNullOrEmpty()) {
            visibility = View.GONE
        } else {
            visibility = if(hidePendants) View.GONE else View.VISIBLE
            banner?.stopAutoPlay();
            banner?.setData(R.layout.h5_pendant_layout_item, pendants!!,null)
            if (pendants!!.size > 1) {
                banner?.startAutoPlay();
            }

        }
    }
}
