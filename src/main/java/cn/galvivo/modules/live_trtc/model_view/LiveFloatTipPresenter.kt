/*
 * Shows a temporary floating banner inside a given ViewGroup. It adds a LiveFloatView, loads its
 * three images, sets the text, slides the banner in from the right, scrolls the text if it is
 * wider than the visible area, then slides the banner out to the left and removes it. Timing comes
 * from two RxJava timers started in the same call, both registered through addSubscribe. One fires
 * at 1500 ms for the text scroll. The other fires after the scroll time plus fixed delays and
 * starts the exit. The PlayStatusListener hears of the start, clicks, completion and an exit-timer
 * error through the three nested listener classes.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.text.method.LinkMovementMethod
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import app.base.mvp.BaseViewModel
import app.util2.ImageLoader
import cn.galvivo.modules.live_trtc.ui.views.ItemClickListener
import cn.galvivo.modules.live_trtc.ui.views.LiveFloatView
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.util.AppUtil
import cn.galvivo.util.RxSchedulers
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class LiveFloatTipPresenter : BaseViewModel() {

    fun showFloatTip(
        root: ViewGroup?,
        userIcon: String?,
        outIcon: String?,
        bg: String?,
        content: CharSequence?,
        bgRes: Int,
        mActivity: Activity?,
        offset: Boolean,
        isNotUpUserIcon: Boolean,
        listener: PlayStatusListener?
    ) {
        // No view is added when isActivityDestroyed reports true or there is no root to attach to.
        if (isActivityDestroyed(mActivity) || root == null)
            return
        val float = LiveFloatView(mActivity!!)
        root.addView(float)
        float.callBack = FloatTipClickListener(listener)
        val params = float.getLayoutParams()
        // The banner's width is the screen width minus 40dp, and every later width is derived from
        // it.
        val sw = ScreenUtil.getScreenWidth(mActivity) - AppUtil.dp2px(40f)
        params.width = sw
        float.setLayoutParams(params)
        if (isNotUpUserIcon) {
            ImageLoader.loadImageLegacy(mActivity, userIcon, 0, float.ivUserIcon)
        } else {
            ImageLoader.loadImageWithDefaults(mActivity, userIcon, 0, float.ivUserIcon)
        }
        ImageLoader.loadImageWithDefaults(mActivity, outIcon, 0, float.ivOutIcon)
        ImageLoader.loadImageWithCrossFade(mActivity, bg, 0, float.ivBg)

        var contentWidth = sw - AppUtil.dp2px(64f)
        var tvContent = float.tvContent
        val paint = tvContent?.paint
        // This is the full width of the text in pixels, measured with the TextView's own paint. It
        // falls back to 0 when the content or the paint is null.
        var tvWidth = content?.length?.let { (paint?.measureText(content.toString()) ?: 0F).toInt() } ?: 0
        var isOverFlow = tvWidth > contentWidth
        // 从这里开始 tvWidth 表示超出可见区域的宽度
        tvWidth = tvWidth - contentWidth

        tvContent?.text = content
        tvContent?.movementMethod = LinkMovementMethod.getInstance()
        if (isOverFlow) {
            var tParams = tvContent?.layoutParams
            // The TextView is widened to the full measured text width so nothing is clipped. In
            // the example, 768 + 232 = 1000 px.
            tParams?.width = contentWidth + tvWidth
            tvContent?.setLayoutParams(tParams)
            var params = float?.ivBg?.getLayoutParams()
            params?.width = sw - AppUtil.dp2px(20f)
            // A bgRes of 0 means no background drawable and no height change for the background
            // image.
            if (bgRes != 0 && params != null)
                params?.height = AppUtil.dp2px(34f)
            float.ivBg?.setLayoutParams(params)
            if (bgRes != 0)
                float?.ivBg?.setBackground(mActivity.getApplicationContext()?.let { ContextCompat.getDrawable(it, bgRes) })
            val customView = float?.getLayoutParams()
            // The whole banner grows by the same overflow, plus the 64dp that was taken off for
            // contentWidth.
            customView?.width = contentWidth + tvWidth + AppUtil.dp2px(64f)
            float.setLayoutParams(customView)
        }

        // 属性动画
        var startX = ScreenUtil.getScreenWidth(mActivity) * 1f
        // The banner enters from one screen width to the right and stops 20dp from the left, or
        // 60dp when offset is set. The linear move takes 1000 ms.
        var endX = 1.0f * AppUtil.dp2px(if (offset) 60f else 20f)
        val animator = ObjectAnimator.ofFloat(float, "translationX", startX, endX)
        animator.interpolator = LinearInterpolator()
        animator.addListener(FloatTipStartListener(listener))
        animator.setDuration(1000)
        animator.start()
        // The scroll takes 10 ms per overflow pixel, so 232 px takes 2320 ms. Without overflow it
        // is 1000 ms, but the text then does not move because endX is 0.
        var scrollTime = if (isOverFlow) tvWidth * 10L else 1000L
        // Observable.timer emits a single 0L and completes. It fires 500 ms after the 1000 ms
        // entry animation has finished, and the emitted value is never used beyond the cast.
        Observable.timer(1500, TimeUnit.MILLISECONDS)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(disposable: Disposable) {
                    addSubscribe(disposable)
                }

                private fun playScroll(l: Long) {
                    // The text moves left by its overflow plus 20dp, so its last character clears
                    // the visible area.
                    var endX = 0f - tvWidth - AppUtil.dp2px(20f)
                    if (!isOverFlow) endX = 0f
                    val animator = ObjectAnimator.ofFloat(tvContent, "translationX", 0f,
                        endX)
                    animator.interpolator = LinearInterpolator()
                    animator.setDuration(scrollTime)
                    animator.start()
                }

                override fun onNext(o: Any) {
                    val l = (o as Number).toLong()
                    playScroll(l)
                }

                // Errors from the scroll timer are ignored. Only the exit timer reports an error
                // to the listener.
                override fun onError(throwable: Throwable) {

                }

                override fun onComplete() {

                }
            })

        // The exit waits for the 1500 ms delay, the scroll, 1000 ms and another 500 ms. With a
        // 2320 ms scroll that is 5320 ms; without overflow it is 4000 ms.
        var retuTime = 1500 + scrollTime + 1000 + 500L
        Observable.timer(retuTime, TimeUnit.MILLISECONDS)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(disposable: Disposable) {
                    addSubscribe(disposable)
                }

                private fun playReturn(aLong: Long) {
                    // The exit starts from 20dp and moves a full screen width to the left, so the
                    // banner ends up off screen before it is removed.
                    val startX = AppUtil.dp2px(20f) * 1f
                    var endX = -ScreenUtil.getScreenWidth(mActivity) * 1f
                    val animator = ObjectAnimator.ofFloat(float, "translationX", startX, endX)
                    animator.addListener(FloatTipEndListener(listener, root, float))
                    animator.interpolator = LinearInterpolator()
                    animator.setDuration(1000)
                    animator.start()
                }

                override fun onNext(o: Any) {
                    val l = (o as Number).toLong()
                    playReturn(l)
                }

                override fun onError(throwable: Throwable) {
                    listener?.onError()
                }

                override fun onComplete() {

                }
            })
    }

    class FloatTipStartListener(private val listener: PlayStatusListener?) : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            super.onAnimationStart(animation)
            listener?.onStart()
        }
    }

    /**
     * The banner is removed from root, and the listener is told of completion, only when the exit
     * animation ends.
     */
    class FloatTipEndListener(private val listener: PlayStatusListener?, private val root: ViewGroup, private val float: LiveFloatView) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            listener?.onComplete()
            root.removeView(float)
        }
    }

    /**
     * This is attached as the banner's callBack, so taps on the banner reach the
     * PlayStatusListener's onClick.
     */
    class FloatTipClickListener(private val listener: PlayStatusListener?) : ItemClickListener {
        override fun onClick() {
            listener?.onClick()
        }
    }

    companion object {
    }
}
