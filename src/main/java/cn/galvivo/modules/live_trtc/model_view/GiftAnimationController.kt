/*
 * Plays gift SVGA animations one at a time from a first-in, first-out queue and, when a gift
 * carries text info, lays styled text over the animation for a span of frames. addAnimation
 * appends a message and posts playNextTask to the UI thread. playNext takes the head only while
 * playing is false, and showGift sets that flag and passes the URL to SvgaUtil. The callback's
 * onFinished and onError clear the flag, hide the text and post playNextTask again, so the queue
 * drains one gift after another. onCreateWithBundle must run before addAnimation, because it
 * creates the queue and finds the views; until then giftQueue is null and additions are dropped.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.base.mvp.BaseViewModel
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg
import cn.galvivo.modules.live_trtc.bean.LiveIMTextInfo
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.SvgaUtil
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.ScreenUtils
import cn.galvivo.utilcode.util.SpanUtils
import cn.galvivo.utilcode.util.ThreadUtils2
import com.opensource.svgaplayer.SVGAImageView
import java.util.LinkedList

class GiftAnimationController(val activity: Activity?, private val rootView: View?) : BaseViewModel() {

    private val tag = GiftAnimationController::class.java.simpleName
    private var svgaView: SVGAImageView? = null
    private var tvAboveSvgaContent: TextView? = null
    private var giftQueue: LinkedList<IMGiftMsg>? = null
    private val animDuration: Long = 250
    /**
     * These hold the last scheduled show and hide runnables so onDestroy can remove them from the
     * UI handler. Each new gift overwrites them, so only the latest pair can be cancelled.
     */
    private var showTextTask: Runnable? = null
    private var hideTextTask: Runnable? = null

    override fun onCreateWithBundle(extras: Bundle?) {
        super.onCreateWithBundle(extras)
        LogUtil.d(tag, "onCreate")

        // The queue and views are created here, and playing is reset so a fresh queue can start.
        giftQueue = LinkedList()
        svgaView = rootView?.findViewById(R.id.svga_view)
        tvAboveSvgaContent = rootView?.findViewById(R.id.tv_above_svga_content)

        playing = false
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(tag, "onDestroy")

        // Pending text runnables are removed so they no longer fire on the view, and queued gifts
        // are dropped; an SVGA that is already playing is not stopped here.
        showTextTask?.let { MyApplication.getUiHandler().removeCallbacks(it) }
        hideTextTask?.let { MyApplication.getUiHandler().removeCallbacks(it) }
        showTextTask = null
        hideTextTask = null
        giftQueue?.clear()
    }

    /**
     * 添加礼物动画，具体加入循环播放队列，由循环播放逻辑控制播放
     */
    fun addAnimation(svga_url: String, text_info: LiveIMTextInfo? = null) {
        LogUtil.d(tag, "addAnimation" + "svga_url=" + svga_url)

        val imGiftMsg = IMGiftMsg()
        imGiftMsg.svga_url = svga_url
        imGiftMsg.text_info = text_info

        giftQueue?.addLast(imGiftMsg)
        ThreadUtils2.runOnUiThread(playNextTask)
    }

    /**
     * This is true from showGift until the SVGA callback reports finish or error, and it keeps
     * playNext from starting a second gift on top of the current one.
     */
    private var playing = false
    /**
     * One shared runnable serves every enqueue and every finished gift. While a gift is playing,
     * the call does nothing and new items wait in the queue.
     */
    private val playNextTask: Runnable = Runnable {
        playNext()
    }

    private fun playNext() {
        if (playing) return
        giftQueue?.let {
            if (!it.isEmpty()) {
                val imGiftMsg = it.removeFirst()
                showGift(imGiftMsg)
            }
        }
    }

    private fun showGift(imGiftMsg: IMGiftMsg) {
        // By this point the message has already been taken from the queue. If the activity is
        // gone, the gift is skipped, playing stays false, and nothing starts the next gift until
        // another addAnimation call.
        if (!ActivityUtils.isActivityAlive(activity)) return
        playing = true

        LogUtil.d(tag, "SvgaUtil,showAnimation,imGiftMsg=$imGiftMsg")

        val url: String = imGiftMsg.svga_url
        SvgaUtil.showSvga(url, svgaView, object : SvgaUtil.SvgaCallback {

            @SuppressLint("ObjectAnimatorBinding")
            override fun onStart() {
                imGiftMsg.text_info?.let { textInfo ->
                    val fps = textInfo.fps ?: 15

                    val startFrame = textInfo.text_start_frame ?: 0
                    // Frames become milliseconds at the given fps with integer division. For
                    // example, start frame 30 at the default 15 fps gives 2000 ms, and frame 7
                    // gives 466 ms.
                    val startTime = startFrame * 1000 / fps
                    val endFrame = textInfo.text_end_frame ?: 0
                    val endTime = endFrame * 1000 / fps

                    // 文字出现、消失 时间点 执行动画
                    val showTask = Runnable { layoutText(textInfo) }
                    showTextTask = showTask
                    MyApplication.getUiHandler().postDelayed(
                        showTask, startTime.toLong()
                    )
                    // At the end frame the text shrinks to zero on both axes over animDuration. It
                    // is only hidden by the GONE in onFinished or onError, and layoutText restores
                    // the scale for the next gift.
                    val hideTask = Runnable {
                        val animatorSet = AnimatorSet()

                        val animatorX = ObjectAnimator.ofFloat(
                            tvAboveSvgaContent, "scaleX", 1f, 0f
                        )
                        val animatorY = ObjectAnimator.ofFloat(
                            tvAboveSvgaContent, "scaleY", 1f, 0f
                        )
                        animatorSet.playTogether(animatorX, animatorY)
                        animatorSet.setDuration(animDuration)
                        animatorSet.start()
                    }
                    hideTextTask = hideTask
                    MyApplication.getUiHandler().postDelayed(hideTask, endTime.toLong())
                }
            }

            // Both completion paths reset the flag, hide the text and post playNextTask, so the
            // next queued gift starts.
            override fun onFinished(loopCount: Int) {
                playing = false
                tvAboveSvgaContent?.visibility = View.GONE
                ThreadUtils2.runOnUiThread(playNextTask)
            }

            // A failed load follows the same path, so the queue still moves on to the next gift.
            override fun onError() {
                playing = false
                tvAboveSvgaContent?.visibility = View.GONE
                ThreadUtils2.runOnUiThread(playNextTask)
            }
        })
    }

    // 文字显示
    @SuppressLint("ObjectAnimatorBinding")
    private fun layoutText(textInfo: LiveIMTextInfo) {

        // 弹出动画
        tvAboveSvgaContent?.run {
            // The scale is restored to 1 almost at once because the previous gift's hide animation
            // left scaleX and scaleY at 0. After that, alpha fades in from 0 to 1.
            animate().scaleX(1f).scaleY(1f).setDuration(1).start()
            val anim = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f)
            anim.duration = animDuration
            anim.start()
        }
        tvAboveSvgaContent?.visibility = View.VISIBLE

        // 文本所在区域 svga_width,svga_height
        val textAreaLeftPadding = textInfo.text_x ?: 0          // 在svga中的位置 x
        val textAreaTopPadding = textInfo.text_y ?: 0           // 在svga中的位置 y
        val textAreaWidthOnSvga = textInfo.text_width ?: 150    // 文本区域宽
        val textAreaHeightOnSvga = textInfo.text_height ?: 90   // 文本区域高
        val svgaWidth = textInfo.svga_width?.toFloat() ?: 375f  // svga的宽
        val svgaHeight = textInfo.svga_height?.toFloat() ?: 812f// svga的高

        // 文本所在区域 宽(px)、高(px) 换算
        val finalHeight: Int = svgaView?.height ?: ScreenUtils.getScreenHeight()   // svgaView 的高
        val finalWidth = svgaView?.width ?: ScreenUtils.getScreenWidth()           // svgaView 的宽

        // (textArea / 375) * svgaView.width = x
        // (dp(textArea) / dp(375)) * svgaView.width = x
        // dp2px(textArea) * svgaView.width / dp2px(375) = x
        val finalLeftPadding = (AppUtil.dp2px(textAreaLeftPadding) * finalWidth) / AppUtil.dp2px(svgaWidth)
        val finalTopPadding = (AppUtil.dp2px(textAreaTopPadding) * finalHeight) / AppUtil.dp2px(svgaHeight)
        // The margins place the text at the scaled offset inside its parent, and the same params
        // object then receives the scaled width and height below.
        val layoutParams = tvAboveSvgaContent?.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = finalTopPadding
        layoutParams.leftMargin = finalLeftPadding
        tvAboveSvgaContent?.layoutParams = layoutParams

        tvAboveSvgaContent?.layoutParams?.run {

            // Size scales the same way. The default 150 by 90 box on a 375 by 812 design, in a
            // 1080 by 2340 px view, becomes about 432 by 259 px.
            this.width = (AppUtil.dp2px(textAreaWidthOnSvga) * finalWidth) / AppUtil.dp2px(svgaWidth)
            this.height = (AppUtil.dp2px(textAreaHeightOnSvga) * finalHeight) / AppUtil.dp2px(svgaHeight)

            tvAboveSvgaContent?.layoutParams = this
        }

        val spanUtils = SpanUtils()

        val list = textInfo.list
        if (ValidationUtils.isCollectionNotEmpty(list)) {
            for (it in list!!) {
                // A segment falls back to white when its color string does not parse. A failing
                // span call is logged and the loop goes on to the next segment. Style defaults to
                // 1, which StyleSpan treats as bold, and font size defaults to 15 dp.
                var c: Int = Color.WHITE
                try {
                    c = Color.parseColor(it.color)
                } catch (e: Exception) {
                    LogUtil.e(e)
                }

                try {
                    spanUtils.append(it.content ?: "")
                            .setForegroundColor(c)
                            .setSpans(StyleSpan(it.style ?: 1))
                            .setFontSize(AppUtil.dp2px(it.font ?: 15))
                } catch (e: Exception) {
                    LogUtil.e(e)
                }
            }
        }
        // A null or empty list leaves the text empty, even though the view has already been made
        // visible.
        tvAboveSvgaContent?.text = spanUtils.create()
    }
}
