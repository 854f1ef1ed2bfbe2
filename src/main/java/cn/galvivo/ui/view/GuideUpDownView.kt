/*
 * Shows a looping hand hint that slides up and fades out, and passes clicks on its root view to a
 * callback the caller sets. The constructor inflates the layout and plays the hint once. An RxJava
 * interval on the main thread then resets the hand and replays the hint until the view is
 * detached.
 */
package cn.galvivo.ui.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import cn.galvivo.R
import cn.galvivo.utilcode.util.DensityUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class GuideUpDownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Runs on every click of root_view; the default does nothing.
     */
    var onClick:()-> Unit = {}
    private lateinit var mView: View
    private val rootView: View
    private val handView: View
    var mAnimationDisposable: Disposable? = null

    init {
        mView = LayoutInflater.from(context).inflate(R.layout.layout_guide_new_user_up_down, this)
        rootView = mView.findViewById(cn.galvivo.R.id.root_view)
        handView = mView.findViewById(R.id.iv_hand)
        scheduleAnimation()
        // Reset the hand and replay the hint every 2.5 seconds
        mAnimationDisposable = Observable.interval(2500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                mView.post {
                    handView.alpha = 1f
                    // Adding 70dp to y raises translationY by 70dp, which undoes the slide to
                    // -70dp from the previous run.
                    handView.y += DensityUtils.dp2px(70f)
                    Log.d("translationY","1"+handView.y)
                }
                // The reset and the new animation are posted to the same queue, so the reset runs
                // first.
                scheduleAnimation()
                Log.d("interval_animation", it.toString())
            }
        rootView.setOnClickListener {
            onClick()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the interval so it stops touching the views after detach.
        mAnimationDisposable?.dispose()
    }

    private fun scheduleAnimation() {
        mView.post {
            val alphaAnimator = ObjectAnimator.ofFloat(handView, "alpha", 1f, 0f)
                .apply {
                    duration = 500
                }
            // Given one value, the animator reads the start from translationY when it begins, so
            // the slide always ends at -70dp.
            val translationYAnimator = ObjectAnimator.ofFloat(handView, "translationY", -DensityUtils.dp2px(70f).toFloat())
                .apply {
                    Log.d("translationY","2"+handView.y)
                    duration = 1000
                }

            AnimatorSet().apply {
                // A 1000 ms slide plus a 500 ms fade fills 1500 ms of each 2500 ms cycle, so the
                // faded hand rests for 1000 ms.
                playSequentially(translationYAnimator, alphaAnimator)
            }.start()
        }
    }
}
