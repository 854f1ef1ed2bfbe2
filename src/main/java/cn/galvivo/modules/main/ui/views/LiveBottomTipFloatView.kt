/*
 * Shows a floating bubble at the bottom-start corner of a RelativeLayout to announce a live
 * anchor. create adds it to the container hidden. show fills the inner item, reports an exposure
 * event and scales the bubble in; dismiss scales it out and hides it. The Lottie view is looked up
 * only in attachTo, so animateIn and dismiss drive it only after attachTo has run; before that the
 * ?. calls skip it.
 */
package cn.galvivo.modules.main.ui.views

import analytics2.StatUtil
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import cn.galvivo.R
import cn.galvivo.network.stat.KeyValueEvent
import cn.galvivo.util.AppUtil
import com.airbnb.lottie.LottieAnimationView

class LiveBottomTipFloatView(context: Context) : LinearLayout(context) {
    /**
     * Stays null until attachTo looks it up, which create does right after construction.
     */
    private var animationView: LottieAnimationView? = null
    private var statusText: String = ""

    lateinit var user_item_1: FollowLivingFloatItemView

    init {
        LayoutInflater.from(context).inflate(R.layout.appmain_live_bottom_tip_float_view, this, true)

        user_item_1 = findViewById(R.id.user_item_1)
    }

    /**
     * Cancels the Lottie playback first, then shrinks the bubble to zero over 1000 ms; only when
     * that ends is it set to GONE, so it keeps its place in the layout while shrinking.
     */
    fun dismiss() {
        animationView?.cancelAnimation()
        animate().scaleX(0f).scaleY(0f).setDuration(1000)
                .withEndAction(Runnable {
                    visibility = View.GONE
                }).start()
    }

    fun attachTo(container: RelativeLayout, leftMargin: Int) {
        // The view is added only when it has no parent, so a second call leaves it in its first
        // container but still refreshes animationView.
        if (getParent() == null) {
            // Starts hidden so nothing appears until show is called.
            visibility = View.GONE
            val bl = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            bl.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
            bl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
            bl.leftMargin = leftMargin
            container.addView(this, bl)
        }

        animationView = findViewById(R.id.live_pupple_animation)
    }

    /**
     * The status text is fixed, whatever arguments are given; anchorId may be null and goes into
     * the exposure event as given.
     */
    fun show(picture: String?, userName: String?, anchorId: Int?) {
        statusText = "主播在直播"

        user_item_1.bindInfo(picture, userName, statusText)
        visibility = View.VISIBLE

        StatUtil.trackKeyValueEvent("home_live_bubble_exp",
                KeyValueEvent("anchor_id", anchorId))
        animateIn()
    }

    fun animateIn() {
        // Resetting scale to zero makes every call grow the bubble from nothing, even if it was
        // already fully shown.
        scaleX = (0f)
        scaleY = (0f)
        // The pivot is given in dp and converted to pixels, so the bubble grows out of the same
        // visual point on any screen density.
        pivotX = AppUtil.dp2pxFloat(30f)
        pivotY = AppUtil.dp2pxFloat(60f)
        animate().scaleX(1f).scaleY(1f).setDuration(1000)
                .withEndAction(Runnable {
                    // Lottie starts only once the 1000 ms scale-up has ended.
                    animationView?.playAnimation()
                })
                .start()
    }

    companion object {

        fun create(context: Context, container: RelativeLayout, leftMargin: Int): LiveBottomTipFloatView {
            val v = LiveBottomTipFloatView(context)
            v.attachTo(container, leftMargin)

            // The listener only makes the bubble clickable; it performs no action
            v.setOnClickListener { _ -> }
            return v
        }
    }
}
