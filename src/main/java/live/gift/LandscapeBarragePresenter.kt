/*
 * Runs the landscape barrage on two stacked rows with the same row-or-queue scheme, for ChatEntity
 * items shown in LandscapeBarrageView. addBarrage places an item in the first empty row or appends
 * it to pendingEntities. addBarrageView adds the view hidden and posts startAnimation, which
 * measures the view and slides it for 5 s. LandscapeAnimatorListener shows the view when the slide
 * starts; at end or cancel, it empties the row and pulls in the oldest queued item. screenWidth
 * comes from onCreateWithBundle or setScreenWidth, and setBarrageVisible only hides or shows the
 * rows.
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
import cn.galvivo.modules.live_trtc.bean.ChatEntity
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.modules.song_room.ui.view.LandscapeBarrageView
import cn.galvivo.util.LogUtil
import java.util.LinkedList

class LandscapeBarragePresenter(var activity: Activity?, var rootView: View?) : BaseViewModel() {

    private val tag = LandscapeBarragePresenter::class.java.simpleName
    /**
     * Read when each slide starts, so a new value from setScreenWidth affects only barrages whose
     * posted start has not yet run.
     */
    private var screenWidth: Int = 0
    // Barrages waiting until one of the containers is free again
    private var pendingEntities = LinkedList<ChatEntity>()

    /**
     * Each row holds at most one barrage view; a row with no children is free.
     */
    var firstContainer: LinearLayout? = null
    var secondContainer: LinearLayout? = null

    override fun initView() {
        LogUtil.d(tag, "initView")

        firstContainer = rootView?.findViewById(R.id.landscape_barrage_container_1)
        secondContainer = rootView?.findViewById(R.id.landscape_barrage_container_2)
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
        /**
         * Lets LandscapeAnimatorListener take the next item from the shared queue.
         */
        private fun getPendingEntities(presenter: LandscapeBarragePresenter): LinkedList<ChatEntity> {
            return presenter.pendingEntities
        }

        private fun showBarrage(presenter: LandscapeBarragePresenter, linearLayout: LinearLayout, entity: ChatEntity) {
            presenter.addBarrageView(linearLayout, entity)
        }

        private fun startAnimation(
            presenter: LandscapeBarragePresenter,
            landBarrageView: LandscapeBarrageView,
            container: LinearLayout
        ) {
            // Slides from the right screen edge to fully past the left edge. For example, with a
            // 1080 px screen and a 300 px view, translationX goes from 1080 to -300 over 5 s,
            // about 276 px/s at a linear rate. The view is still GONE and not laid out, so its
            // width is measured here.
            landBarrageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val valueAnimator = ValueAnimator.ofInt(presenter.screenWidth, -landBarrageView.measuredWidth)
            valueAnimator.interpolator = LinearInterpolator()
            valueAnimator.addUpdateListener { animation ->
                LandscapeBarragePresenter.onAnimationUpdate(presenter, landBarrageView, animation)
            }
            // The listener also gets the view, so it can make the view visible when the slide
            // begins.
            valueAnimator.addListener(LandscapeBarragePresenter.LandscapeAnimatorListener(landBarrageView, container, presenter))

            valueAnimator.duration = 5000
            valueAnimator.start()
        }

        private fun onAnimationUpdate(presenter: LandscapeBarragePresenter, landBarrageView: LandscapeBarrageView, animation: ValueAnimator) {

            // Per-frame step: the int value becomes translationX, skipped once activity is null.
            val value = animation.animatedValue as Int
            if (presenter.activity != null) {
                landBarrageView.translationX = value.toFloat()
            }
        }
    }

    class LandscapeAnimatorListener (private val view: LandscapeBarrageView?, private val layout: LinearLayout?, private val presenter: LandscapeBarragePresenter): Animator.AnimatorListener {

        /**
         * The view has been GONE since addBarrageView; it is shown only when its slide begins.
         */
        override fun onAnimationStart(animator: Animator) {
            view?.visibility = View.VISIBLE
        }

        /**
         * Frees the row and refills it with the oldest queued item; poll gives null on an empty
         * queue, and the row then stays empty for addBarrage.
         */
        override fun onAnimationEnd(animator: Animator) {
            if (layout != null) {
                layout.removeAllViews()
                val pollLast = getPendingEntities(presenter).poll()
                if (pollLast != null) {
                    showBarrage(presenter, layout, pollLast)
                }
            }
        }

        /**
         * Same as the end case, so a cancelled slide also frees the row and pulls in the next
         * item.
         */
        override fun onAnimationCancel(animator: Animator) {
            if (layout != null) {
                layout.removeAllViews()
                val pollLast = getPendingEntities(presenter).poll()
                if (pollLast != null) {
                    showBarrage(presenter, layout, pollLast)
                }
            }
        }

        override fun onAnimationRepeat(animator: Animator) {

        }
    }

    /**
     * Null items are dropped. Rows are tried first, then second, and a null container is skipped;
     * with both rows busy, the item waits in the queue in arrival order.
     */
    fun addBarrage(chatEntity: ChatEntity?) {
        if (chatEntity != null)
            if (firstContainer?.childCount == 0) {
                addBarrageView(firstContainer!!, chatEntity)
            } else if (secondContainer?.childCount == 0) {
                addBarrageView(secondContainer!!, chatEntity)
            } else {
                pendingEntities.add(chatEntity)
            }
    }

    /**
     * Only the row containers change visibility; queued items and running slides go on, so
     * barrages keep cycling while hidden.
     */
    fun setBarrageVisible(visible :Boolean) {
        if (visible) {
            firstContainer?.visibility = View.VISIBLE
            secondContainer?.visibility = View.VISIBLE
        } else {
            firstContainer?.visibility = View.GONE
            secondContainer?.visibility = View.GONE
        }
    }


    fun setScreenWidth(width: Int) {
        this.screenWidth = width
    }


    fun addBarrageView(linearLayout: LinearLayout, chatEntity: ChatEntity) {
        LogUtil.d(tag, "showColorBarrage,landBarrageIM=$chatEntity")
        val landBarrageView = LandscapeBarrageView(activity)
        // Hidden until the listener's start callback, so the view isn't drawn before sliding.
        landBarrageView.visibility = View.GONE
        landBarrageView.showMessage(chatEntity)
        // Once added, the row counts as busy even before the posted start runs.
        linearLayout.addView(landBarrageView)
        // Start once the view is attached; startAnimation measures its width
        landBarrageView.post {
            startAnimation(this, landBarrageView, linearLayout)
        }
    }
}
