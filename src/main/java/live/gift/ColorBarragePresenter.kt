/*
 * Scrolls color barrage messages across up to three stacked rows, one message per row at a time,
 * and queues the rest. addMessage picks the first row with no children, or else appends the
 * message to pendingMessages. showMessageView adds a ColorBarrageView to that row and runs a 5 s
 * linear slide from the right screen edge to just past the left edge. When that slide ends or is
 * cancelled, ColorAnimatorListener empties the row and gives it the oldest queued message, so each
 * row drains the shared queue on its own. initView must run first to find the rows, and
 * onCreateWithBundle must run to set the start position.
 */
package live.gift

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import app.base.mvp.BaseViewModel
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.ColorBarrageIM
import cn.galvivo.modules.live_trtc.ui.views.ColorBarrageView
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.util.LogUtil
import java.util.LinkedList

class ColorBarragePresenter(var activity: Activity?, var rootView: View?) : BaseViewModel() {

    private val tag = ColorBarragePresenter::class.java.simpleName
    /**
     * Start of every slide, in pixels; it stays 0 until onCreateWithBundle runs, so earlier slides
     * would begin at the left edge.
     */
    private var screenWidth: Int = 0
    // Messages waiting until one of the containers is free again
    private var pendingMessages = LinkedList<ColorBarrageIM>()

    /**
     * A row is free exactly when it has no children; its single barrage view is removed only by
     * ColorAnimatorListener.
     */
    var firstContainer: LinearLayout? = null
    var secondContainer: LinearLayout? = null
    var thirdContainer: LinearLayout? = null

    override fun initView() {
        LogUtil.d(tag, "initView")

        firstContainer = rootView?.findViewById(R.id.color_barrage_container_1)
        secondContainer = rootView?.findViewById(R.id.color_barrage_container_2)
        thirdContainer = rootView?.findViewById(R.id.color_barrage_container_3)
    }

    override fun onCreateWithBundle(bundle: Bundle?) {
        super.onCreateWithBundle(bundle)
        LogUtil.d(tag, "onCreate")

        screenWidth = ScreenUtil.getScreenWidth(activity)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(tag, "onDestroy")
    }

    companion object {
        private fun getPendingMessages(presenter: ColorBarragePresenter): LinkedList<ColorBarrageIM> {
            return presenter.pendingMessages
        }

        private fun showMessage(presenter: ColorBarragePresenter, layout: LinearLayout, message: ColorBarrageIM) {
            presenter.showMessageView(layout, message)
        }

        /**
         * Runs on every frame and applies the animated int as translationX; frames are skipped
         * once activity is null, which leaves the view where it stopped.
         */
        private fun onAnimationUpdate(presenter: ColorBarragePresenter, colorBarrageView: ColorBarrageView, animation: ValueAnimator) {

            val cut_value = animation.animatedValue as Int
            if (presenter.activity != null) {
                colorBarrageView.translationX = cut_value.toFloat()
            }
        }
    }

    class ColorAnimatorListener(private val layout: LinearLayout?, private val presenter: ColorBarragePresenter): Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }

        /**
         * Emptying the row makes its childCount 0 so addMessage can use it again; poll takes the
         * head of the queue, which is the oldest message, and returns null when the queue is
         * empty.
         */
        override fun onAnimationEnd(animator: Animator) {
            if (layout != null) {
                layout.removeAllViews()
                val pollLast = getPendingMessages(presenter).poll()
                if (pollLast != null) {
                    showMessage(presenter, layout, pollLast)
                }
            }
        }

        override fun onAnimationCancel(animator: Animator) {
            if (layout != null) {
                layout.removeAllViews()
                val message = getPendingMessages(presenter).poll()
                if (message != null) {
                    showMessage(presenter, layout, message)
                }
            }
        }

        override fun onAnimationStart(animation: Animator) {
        }
    }

    /**
     * Null messages are dropped. Rows are tried in order first, second, third; a null container
     * compares unequal to 0 and is skipped, so if no rows were found every message ends up queued.
     */
    fun addMessage(colorBarrageIM: ColorBarrageIM?) {
        if (colorBarrageIM != null)
            if (firstContainer?.childCount == 0) {
                showMessageView(firstContainer!!, colorBarrageIM)
            } else if (secondContainer?.childCount == 0) {
                showMessageView(secondContainer!!, colorBarrageIM)
            } else if (thirdContainer?.childCount == 0) {
                showMessageView(thirdContainer!!, colorBarrageIM)
            } else {
                pendingMessages.add(colorBarrageIM)
            }
    }

    fun showMessageView(linearLayout: LinearLayout, colorBarrageIM: ColorBarrageIM) {
        LogUtil.d(tag, "showColorBarrage,colorBarrageIM=$colorBarrageIM")
        val colorBarrageView = ColorBarrageView(activity)
        colorBarrageView.refreshUI(colorBarrageIM)

        // Adding the view first marks the row busy before the slide begins.
        linearLayout.addView(colorBarrageView)

        // The view is not laid out yet, so its natural width is measured here; with a 720 px
        // screen and a 240 px view, translationX runs from 720 to -240, which is 960 px in 5 s, or
        // 192 px/s.
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        colorBarrageView.measure(unspecified, unspecified)
        val valueAnimator = ValueAnimator.ofInt(screenWidth, -colorBarrageView.measuredWidth)
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.addUpdateListener { animation ->
            ColorBarragePresenter.onAnimationUpdate(this, colorBarrageView, animation)
        }
        valueAnimator.addListener(ColorAnimatorListener(linearLayout, this))

        valueAnimator.duration = 5000
        valueAnimator.start()
    }
}
