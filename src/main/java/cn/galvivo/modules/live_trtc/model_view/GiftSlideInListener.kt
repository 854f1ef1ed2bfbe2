/*
 * Moves a gift view horizontally by writing an integer animator's value to its root translationX.
 * Each instance calls the controller's showGiftAnimation at most once, when the view passes a
 * point near its resting position.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.animation.ValueAnimator

import cn.galvivo.modules.live_trtc.bean.IMGiftMsg
import cn.galvivo.modules.live_trtc.ui.views.LiveGiftBatterAnimationView
import cn.galvivo.util.AppUtil

internal class GiftSlideInListener(private val animView: LiveGiftBatterAnimationView,
                                   private val controller: LiveGiftQueueController,
                                   private val isAnimation1: Boolean,
                                   private val giftMsg: IMGiftMsg) : ValueAnimator.AnimatorUpdateListener {

    /**
     * The controller's slide runs from -220dp to 0, so this threshold fires during the last 20dp
     * of travel.
     */
    private val triggerX: Int = -AppUtil.dp2px(20f)
    private var notYetTriggered: Boolean = true

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        animView.rootView.translationX = value.toFloat()
        // Frames before the threshold only move the view. After the first crossing the flag makes
        // every later frame a move only, so the count pop and hide timer start once per slide.
        if (!notYetTriggered || value <= triggerX) return
        notYetTriggered = false
        controller.showGiftAnimation(animView, isAnimation1, giftMsg)
    }
}
