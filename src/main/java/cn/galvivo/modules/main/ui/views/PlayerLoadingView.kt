/*
 * Shows a loading spinner that turns continuously while the view is attached to a window. The
 * rotation is built once in init. It starts on every attach and is cleared on detach, so it runs
 * only while the view is in a window.
 */
package cn.galvivo.modules.main.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import cn.galvivo.R

class PlayerLoadingView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private var spinnerView: ImageView? = null
    private val rotateAnimation: RotateAnimation

    init {
        // The image turns from 0 to 360 degrees about its own center, the 0.5 and 0.5 values being
        // relative to itself.
        rotateAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.duration = 2000
        rotateAnimation.repeatMode = Animation.RESTART
        // With Int.MAX_VALUE restarts and a linear interpolator, the spin keeps a constant speed
        // of one turn per 2000 ms with no visible end.
        rotateAnimation.repeatCount = Int.MAX_VALUE
        rotateAnimation.interpolator = LinearInterpolator()

        LayoutInflater.from(context).inflate(R.layout.player_loading_view, this, true)

        spinnerView = findViewById(R.id.spinner_view)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        spinnerView?.startAnimation(rotateAnimation)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Stops the spin while detached; the next attach starts it again from 0 degrees.
        spinnerView?.clearAnimation()
    }
}
