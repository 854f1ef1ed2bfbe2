/*
 * Writes a float animator's current value straight into a gift view's root alpha; the controller
 * drives it from 1 to 0 to fade a slot out.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.animation.ValueAnimator

import cn.galvivo.modules.live_trtc.ui.views.LiveGiftBatterAnimationView

internal class GiftFadeInListener(private val animView: LiveGiftBatterAnimationView) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val percent = animation.animatedValue as Float
        animView.rootView.alpha = percent
    }
}
