/*
 * A list adapter that binds each LiveHostBackPagBeanHolder to a row with an avatar, a name and a
 * count. For a selected holder it pulses the avatar's scale between 1.0 and 1.2 without end. The
 * animator is stored on the holder. The avatar's tag under R.id.iv_avatar records which holder the
 * view currently shows. Update listeners compare that tag so a recycled view stops animating for a
 * holder it no longer shows.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util2.ImageLoader
import cn.galvivo.util.LogUtil
import cn.galvivo.R
import widget2.BaseListAdapter
import widget2.ListItemHolder

class LiveHostBackPagAdapter constructor(var activity: Activity) :
    BaseListAdapter<LiveHostBackPagBeanHolder>(activity, R.layout.live_host_back_pag_item_layout) {

    private val tag=LiveHostBackPagAdapter::class.java.simpleName

    override fun convert(helper: ListItemHolder?, item: LiveHostBackPagBeanHolder?, position: Int) {
        LogUtil.d(tag,"onUpdate,helper=${helper.toString()},item=${item.toString()},position=${position}")
        if(helper==null || item==null){
            return
        }
        val rootLayout = helper.getView<View>(R.id.root)
        val ivAvatar = helper.getView<ImageView>(R.id.iv_avatar)
        val tvName = helper.getView<TextView>(R.id.tv_name)
        val tvTicketCount = helper.getView<TextView>(R.id.tv_ticket_count)
        // This is an identity check that is true only when this view was already bound to this
        // exact holder.
        val boundBefore = ivAvatar?.getTag(R.id.iv_avatar) === item
        ivAvatar?.setTag(R.id.iv_avatar, item)
        //控制头像尺寸缩放的动画效果
        if (item.isSelect) {
            // On a fresh binding, any animator the holder kept from an earlier view is cancelled.
            // Its cancel listener resets that view's scale to 1, and the pulse then restarts on
            // this view.
            if (!boundBefore) {
                item.valueAnimator?.cancel()
            }
            // A new animator is created only when none exists or the old one has stopped.
            // Rebinding the same view therefore keeps the running pulse instead of restarting it.
            if (item.valueAnimator == null || item.valueAnimator != null && !item.valueAnimator!!.isRunning) {
                item.valueAnimator = ValueAnimator.ofFloat(1f, 1.2f)
                item.valueAnimator?.addUpdateListener { animation ->
                    if (ivAvatar?.getTag(R.id.iv_avatar) !== item) {
                        animation.cancel()
                        return@addUpdateListener
                    }
                    val value = animation.animatedValue as? Float
                    ivAvatar?.scaleX = value ?: 0f
                    ivAvatar?.scaleY = value ?: 0f
                }
                item.valueAnimator?.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        ivAvatar?.scaleX = 1f
                        ivAvatar?.scaleY = 1f
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        ivAvatar?.scaleX = 1f
                        ivAvatar?.scaleY = 1f
                    }

                    override fun onAnimationRepeat(animation: Animator) {}
                })
                item.valueAnimator?.duration = 1000
                // With infinite REVERSE repeats, the avatar grows from 1.0 to 1.2 in 1000 ms,
                // shrinks back in 1000 ms, and repeats until it is cancelled.
                item.valueAnimator?.repeatCount = ValueAnimator.INFINITE
                item.valueAnimator?.repeatMode = ValueAnimator.REVERSE
                item.valueAnimator?.start()
            }
        } else {
            // Deselecting cancels the pulse, which resets the scale to 1, and drops the animator
            // so the next selection builds a new one.
            item.valueAnimator?.cancel()
            item.valueAnimator = null
        }
        tvName?.text = item.item?.name ?: ""
        //照片
        ImageLoader.loadImageWithCrossFade(activity, item.item?.icon, R.drawable.default_small_icon, ivAvatar)
        tvTicketCount.text = item.item?.num ?: ""
    }
}
