/*
 * Shows colored barrage messages scrolling right to left across three rows, with at most one
 * message in a row at a time. enqueueBarrage gives each message to the first empty row, in order,
 * or queues it when all rows are busy. When a row's animation ends or is cancelled,
 * BarrageAnimatorListener clears that row and starts the next queued message there. initView must
 * run before messages arrive, or every row is null and all messages are only queued.
 * onCreateWithBundle must run first too, or messages start at x = 0.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.ColorBarrageIM
import cn.galvivo.modules.live_trtc.ui.views.ColorBarrageView
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.util.LogUtil
import app.base.mvp.BaseViewModel
import java.util.LinkedList

class ColorBarrageManager(val activity: Activity, private var rootView: View?) :
    BaseViewModel() {
    private val tag: String = ColorBarrageManager::class.java.simpleName
    private var firstRow: LinearLayout? = null
    private var secondRow: LinearLayout? = null
    private var thirdRow: LinearLayout? = null
    private var screenWidth = 0

    // 待插队的弹幕
    private var pendingMessages = LinkedList<ColorBarrageIM>()

    override fun initView() {
        firstRow = rootView?.findViewById(R.id.ll_barrage_row_1)
        secondRow = rootView?.findViewById(R.id.ll_barrage_row_2)
        thirdRow = rootView?.findViewById(R.id.ll_barrage_row_3)
    }

    override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)
        LogUtil.d(tag, "onCreate")
        // 获取屏幕的宽度
        screenWidth = ScreenUtil.getScreenWidth(activity)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(tag, "onDestroy")
    }

    /**
     * A null message is ignored. A row counts as free only when it has no children, which the
     * listener restores by removing all views.
     */
    fun enqueueBarrage(im: ColorBarrageIM?) {
        im?.let {
            firstRow?.apply {
                if (this.childCount == 0) {
                    scrollBarrage(this, im)
                    return
                }
            }
            secondRow?.apply {
                if (this.childCount == 0) {
                    scrollBarrage(this, im)
                    return
                }
            }
            thirdRow?.apply {
                if (this.childCount == 0) {
                    scrollBarrage(this, im)
                    return
                }
            }
            // 没有空闲的行，加入等待队列
            pendingMessages.add(it)
        }

    }

    private fun scrollBarrage(row: LinearLayout, msg: ColorBarrageIM) {
        val barrage = ColorBarrageView(activity)
        barrage.refreshUI(msg)
        row.addView(barrage)
        // 尚未布局，先测量以得到弹幕宽度
        barrage.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // Runs from the right screen edge to minus the message width, so it starts and ends fully
        // off-screen. For example, screen 1080 and width 300 move it 1380 px.
        val animator = ValueAnimator.ofInt(screenWidth, -barrage.measuredWidth)
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { animation ->
            val x = animation.animatedValue as Int
            // Once the activity is reported destroyed, the animation keeps running but the view no
            // longer moves.
            if (!isActivityDestroyed(activity)) {
                barrage.translationX = x.toFloat()
            }
        }
        animator.addListener(BarrageAnimatorListener(row, this))

        // 动画时间写死为 5 秒
        animator.duration = 5000
        animator.start()
    }

    class BarrageAnimatorListener(
        val rl: LinearLayout?,
        val manager: ColorBarrageManager
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        /**
         * Freeing the row before polling lets the next message reuse it. On an empty queue the row
         * stays empty for the next enqueueBarrage call.
         */
        override fun onAnimationEnd(animation: Animator) {
            rl?.apply {
                this.removeAllViews()
                manager.pendingMessages.poll()?.let { msg ->
                    manager.scrollBarrage(this, msg)
                }
            }
        }

        override fun onAnimationRepeat(animation: Animator) {}
        /**
         * A cancelled animation frees the row and starts the next message, the same as a finished
         * one.
         */
        override fun onAnimationCancel(animation: Animator) {
            rl?.apply {
                this.removeAllViews()
                manager.pendingMessages.poll()?.let { msg ->
                    manager.scrollBarrage(this, msg)
                }
            }
        }
    }
}
