/*
 * Plays a one-time entrance animation over a live-room layout, once per role (anchor or member),
 * as long as that role's stored preference flag is still true. initView waits 1.5 s and then calls
 * checkAndShow. That method checks the activity and the login, clears the role's flag and
 * schedules showEnterEffect 6 s later. showEnterEffect makes the layout visible, starts the SVGA
 * animation and hides both again after 3 s. A GestureDetector on the layout lets a tap or a
 * rightward swipe hide it sooner, and onDestroy stops the animation.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout

import app.base.mvp.BaseViewModel

import cn.galvivo.R
import cn.galvivo.net.ServerHandler
import cn.galvivo.util.LogUtil
import cn.galvivo.util.MyPreference
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.ThreadUtils2

import com.opensource.svgaplayer.SVGAImageView

/**
 * activity and rootView may be null; with a null rootView, initView schedules nothing, and
 * onFinished is invoked only from a rightward swipe.
 */
class EnterEffectView(
    private val activity: Activity?,
    private val rootView: View?,
    private val isAnchor: Boolean,
    private val onFinished: (() -> Unit)?
) : BaseViewModel() {

    val tag: String = EnterEffectView::class.java.simpleName
    private val anchorEnterKey: String = "anchorEnter"
    private val memberEnterKey: String = "memberEnter"
    /**
     * Both flags are filled by checkAndShow from the stored preferences and are read only there.
     */
    private var anchorEntered = false
    private var memberEntered = false

    override fun initView() {
        LogUtil.d(tag, "initView")
        if (rootView == null) {
            return
        }
        // Added to the 6 s delay in scheduleShowEffect, this makes the effect appear about 7.5 s
        // after initView.
        ThreadUtils2.runOnUiThreadDelayed({ runCheckAndShow() }, 1500L)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(tag, "onDestroy")

        try {
            // The view is looked up again from rootView instead of being kept in a field; any
            // exception from the lookup or the stop is only logged.
            val svgImg = rootView?.findViewById<SVGAImageView>(R.id.svgImg)
            svgImg?.stopAnimation(true)
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    private fun runCheckAndShow() {
        checkAndShow()
    }

    private fun showEnterEffect() {
        if (!isActivityDestroyed(activity)) {
            val effectLayout = rootView?.findViewById<RelativeLayout>(R.id.effectLayout)
            val svgImg = rootView?.findViewById<SVGAImageView>(R.id.svgImg)
            effectLayout?.visibility = View.VISIBLE
            svgImg?.startAnimation()
            // Clickable lets the layout consume ACTION_DOWN even though onDown returns false, so
            // later move events keep reaching the touch listener and the detector can report
            // scrolls.
            effectLayout?.isClickable = true
            val detector = GestureDetector(activity, SwipeDismissListener(this, effectLayout, svgImg))
            effectLayout?.setOnTouchListener { _, event -> detector.onTouchEvent(event) }
            // The auto-hide runs after 3 s whether or not a gesture already hid the layout, and it
            // does not invoke onFinished.
            ThreadUtils2.runOnUiThreadDelayed({ hideEnterEffect(effectLayout, svgImg) }, 3000L)
        }
    }

    private fun hideEnterEffect(effectLayout: RelativeLayout?, svgImg: SVGAImageView?) {
        effectLayout?.visibility = View.GONE
        svgImg?.stopAnimation(true)
    }

    private fun scheduleShowEffect() {
        ThreadUtils2.runOnUiThreadDelayed({ showEnterEffect() }, 6000L)
    }

    private fun checkAndShow() {
        if (!ActivityUtils.isActivityAlive(activity)) {
            return
        }
        if (!ServerHandler.isLoggedIn()) {
            return
        }

        // True is passed as the default, so a role with no stored flag counts as not yet shown.
        anchorEntered = MyPreference.getAttributeBoolean(anchorEnterKey, true)
        memberEntered = MyPreference.getAttributeBoolean(memberEnterKey, true)
        if (isAnchor) {
            if (anchorEntered) {
                val pref = MyPreference
                // The flag is cleared before the delayed show runs, so a later checkAndShow for
                // the same role schedules nothing, even if the show is skipped because the
                // activity was destroyed.
                pref.setAttributeBoolean(anchorEnterKey, false)
                scheduleShowEffect()
            }
        } else if (memberEntered) {
            val pref = MyPreference
            pref.setAttributeBoolean(memberEnterKey, false)
            scheduleShowEffect()
        }
    }

    private class SwipeDismissListener(
        private val enterEffectView: EnterEffectView,
        private val layout: RelativeLayout?,
        private val svgaView: SVGAImageView?
    ) : GestureDetector.OnGestureListener {
        override fun onDown(e: MotionEvent): Boolean {
            LogUtil.d(enterEffectView.tag, "onDown")
            return false
        }

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            LogUtil.d(enterEffectView.tag, "onFling")
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            LogUtil.d(enterEffectView.tag, "onLongPress")
        }

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            LogUtil.d(enterEffectView.tag, "onScroll")
            LogUtil.d(enterEffectView.tag, "onScroll distanceX = $distanceX")
            LogUtil.d(enterEffectView.tag, "onScroll distanceY = $distanceY")
            // distanceX is the previous x minus the current x, so a leftward finger movement gives
            // a positive value and is only logged.
            if (distanceX > 0.0f) {
                LogUtil.d(enterEffectView.tag, "表示左滑了")
            }
            if (distanceX < 0.0f) {
                LogUtil.d(enterEffectView.tag, "表示右滑了")
                // Each scroll event in a rightward drag repeats the hide, the stop and the
                // onFinished call.
                layout?.visibility = View.GONE
                svgaView?.stopAnimation(true)
                enterEffectView.onFinished?.invoke()
            }
            return true
        }

        override fun onShowPress(e: MotionEvent) {
            LogUtil.d(enterEffectView.tag, "onShowPress")
        }

        /**
         * A tap hides the layout and stops the animation without invoking onFinished.
         */
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            LogUtil.d(enterEffectView.tag, "onSingleTapUp")
            layout?.visibility = View.GONE
            svgaView?.stopAnimation(true)
            return false
        }
    }
}
