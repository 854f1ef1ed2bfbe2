/*
 * Shows live-room fly-over banners one at a time. addFly queues notifications, gift messages and
 * float messages, and playNext takes the head and adds a matching view to the gift_root container.
 * The view slides from the right screen edge to just past the left edge over i seconds. When each
 * animation ends, the container and currentFly are cleared and playNext runs again, so the queue
 * drains as a chain of callbacks. onCreateWithBundle must run before addFly, because the queue is
 * created there and dropped in onDestroy.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout

import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.FlyBean
import cn.galvivo.modules.live_trtc.bean.IMFloatMsg
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg
import cn.galvivo.modules.live_trtc.bean.LiveNotify
import cn.galvivo.modules.live_trtc.ui.views.LiveNotifyView
import cn.galvivo.modules.live_trtc.ui.views.LiveRedBagFlyView
import cn.galvivo.modules.live_trtc.ui.views.LiveWealthLevelFlyWindow
import cn.galvivo.modules.live_trtc.ui.views.LiveWealthLevelFlyWindowV2
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ValidationUtils

import anim.AnimatorEndListener

import app.base.mvp.BaseViewModel

import java.util.ArrayList
import java.util.LinkedList

/**
 * rootView must contain a LinearLayout with id gift_root, which initView looks up, and callback is
 * passed to each notification view.
 */
class LiveFlyManager(val activity: Activity, private var rootView: View,
                     private var roomId: String, private var isLive: Boolean, private var callback: LiveNotifyView.LiveNotifyListener?) : BaseViewModel() {

    private val tag = "LiveModelViewGiftFly"
    /**
     * Holds pending entries in play order. It is null before onCreateWithBundle and after
     * onDestroy, and then additions are skipped.
     */
    private var flyQueue: LinkedList<FlyBean>? = null
    private var container: LinearLayout? = null
    /**
     * Set when an entry starts and reset only when playNext finds the queue empty. Until then,
     * addFly just queues, so entries wait instead of starting a second chain.
     */
    private var isPlaying = false
    private var screenWidth = 0
    /**
     * The entry on screen, which has already been removed from the queue. insertGiftMsg checks
     * incoming gifts against it, and the animator listeners clear it.
     */
    private var currentFly: FlyBean? = null

    override fun initView() {
        container = rootView.findViewById<View>(R.id.gift_root) as LinearLayout
    }

    override fun onCreateWithBundle(bundle: Bundle?) {
        super.onCreateWithBundle(bundle)
        screenWidth = ScreenUtil.getScreenWidth(activity)
        flyQueue = LinkedList()
    }

    override fun onDestroy() {
        super.onDestroy()
        callback = null
        flyQueue?.clear()
        flyQueue = null
    }

    /**
     * Types other than these three are not queued, but the call still starts playback when idle,
     * which plays whatever is already waiting.
     */
    fun addFly(flyBean: FlyBean) {
        if (flyBean is LiveNotify) {
            flyQueue?.add(flyBean)
        } else if (flyBean is IMGiftMsg) {
            insertGiftMsg(flyBean)
        } else if (flyBean is IMFloatMsg) {
            flyQueue?.add(flyBean)
        }
        if (!isPlaying) {
            playNext()
        }
    }

    private fun insertGiftMsg(msg: IMGiftMsg) {
        if(flyQueue == null){
            return
        }
        // A gift with the same box_id and the same sender u.id as the gift on screen is dropped
        // unless its ts is newer. With ts 100 on screen, an incoming 90 or 100 is ignored and 120
        // is queued. Only the on-screen gift is compared, and a null id on either side skips the
        // check.
        if (currentFly is IMGiftMsg) {
            if ((currentFly as? IMGiftMsg)?.box_id != null && msg.box_id != null) {
               if( (currentFly as? IMGiftMsg)?.u?.id != null && msg.u?.id != null) {
                   if ((currentFly as IMGiftMsg).box_id == msg.box_id && (currentFly as IMGiftMsg).u.id == msg.u.id) {
                    if ((currentFly as IMGiftMsg).ts >= msg.ts) {
                        return
                    }
                }
               }
            }
        }
        // insert after the leading run of gift messages; the queue size when it holds only gifts
        var cnt = flyQueue!!.size
        // Example: [g1, n1, g2] gives cnt 1, so msg ends at index 1 as [g1, msg, n1, g2], after
        // the earlier gifts and ahead of every non-gift entry.
        for (i in 0 until flyQueue!!.size) {
            if (flyQueue!![i] !is IMGiftMsg) {
                cnt = i
                break
            }
        }
        flyQueue?.add(cnt, msg)
        // Collecting the first cnt gifts in reverse, reversing them and reinserting at 0 keeps their
        // order: [g1, g2, msg, n1] stays [g1, g2, msg, n1]. With an all-gift queue cnt is its size
        // and msg goes to the tail.
        if (cnt > 0) {
            val tempList = ArrayList<IMGiftMsg>()
            for (i in 0 until cnt) {
                tempList.add(0, flyQueue?.remove() as IMGiftMsg)
            }
            tempList.reverse()
            flyQueue?.addAll(0, tempList)
        }
    }

    /**
     * Starts the head entry's animation. The chain stops only when the queue is empty, which is
     * the one place isPlaying returns to false.
     */
    private fun playNext() {
        if (activity == null ) {
            return
        }
        if (ValidationUtils.isCollectionEmpty(flyQueue)) {
            isPlaying = false
            return
        }
        currentFly = flyQueue?.get(0)
        if (currentFly == null) {
            playNext()
            return
        }
        // The entry leaves the queue before its view is shown, so a gift arriving now is compared
        // through currentFly rather than found in the queue.
        flyQueue?.removeFirst()
        isPlaying = true
        if (currentFly is LiveNotify) {
            val notify: LiveNotify = currentFly as LiveNotify
            val flyView = LiveNotifyView(activity)
            flyView.setLiveNotifyCallBack(callback)
            // Every end listener clears the whole container, so it holds only the current entry's
            // view.
            container?.addView(flyView)
            flyView.bindNotify(notify)
            // Posting runs the animator after layout, so flyView.width is measured. Before layout
            // it reads 0, and the banner would stop at the left edge instead of leaving the
            // screen.
            flyView.post {
            val animator = ObjectAnimator.ofFloat(flyView, "translationX", 1.0f * screenWidth, -1.0f * flyView.width)
            animator.interpolator = LinearInterpolator()
            animator.addListener(object : AnimatorEndListener() {
                override fun onAnimationEnd(animation: Animator) {
                    container?.removeAllViews()
                    currentFly = null
                    playNext()
                }
            })
            // i is in seconds: i = 5 gives 5 * 1000 = 5000 ms. The product is computed as an Int
            // before it is widened to Long.
            animator.duration = ((currentFly as LiveNotify).i * 1000).toLong()
            animator.start()
            }
        } else if (currentFly is IMGiftMsg) {
            val imSuperGiftMsg: IMGiftMsg = currentFly as IMGiftMsg
            LogUtil.log(tag, "showAnimate,flyBean is IMSuperGiftMsg,imSuperGiftMsg=" + imSuperGiftMsg)
            // A gift whose kind is not "redpack" shows nothing and starts no animator; the
            // else branch moves on to the next entry.
            if ("redpack" == imSuperGiftMsg.kind) {
                val flyView = LiveRedBagFlyView(activity)
                flyView.setRoomInfo("" + roomId, isLive)
                flyView.setBackgroundResource(R.drawable.red_package_bg)
                flyView.setInfo(imSuperGiftMsg)
                container?.addView(flyView)
                // Example: with screenWidth 1080 and viewWidth 600, translationX moves linearly
                // from 1080 to -600, from just off the right edge to just off the left.
                val animator = ValueAnimator.ofInt(screenWidth, -flyView.viewWidth)
                animator.interpolator = LinearInterpolator()
                animator.addUpdateListener {animation ->
                    run {
                        val position = animation.animatedValue as Int
                        if (activity != null) {
                            flyView.translationX = position.toFloat()
                        }
                    }
                }
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        container?.removeAllViews()
                        currentFly = null
                        playNext()
                    }

                    // Cancel clears currentFly but neither empties the container nor calls
                    // playNext, and isPlaying stays true, so later addFly calls queue entries
                    // without starting them.
                    override fun onAnimationCancel(animation: Animator) {
                        currentFly = null
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
                animator.duration = (imSuperGiftMsg.i * 1000).toLong()
                animator.start()
            } else {
                currentFly = null
                // This calls playNext directly, so each skipped gift adds a stack frame until an
                // entry starts or the queue empties.
                playNext()
            }
        } else if (currentFly is IMFloatMsg) {
            val floatMsg: IMFloatMsg? = currentFly as? IMFloatMsg
            if (floatMsg != null) {
                // same_height selects the view. False uses LiveWealthLevelFlyWindow with
                // playSlideAnimation, and true uses LiveWealthLevelFlyWindowV2 with startSlide;
                // both move the same way.
                if (!floatMsg.same_height) {
                    val flyView = LiveWealthLevelFlyWindow(activity)
                    container?.addView(flyView)
                    flyView.bindMessage(floatMsg)
                    flyView.setRoomInfo("" + roomId, isLive)
                    val animator = ValueAnimator.ofInt(screenWidth, -flyView.viewWigth)
                    animator.interpolator = LinearInterpolator()
                    animator.addUpdateListener {animation ->
                        run {
                            val position = animation.animatedValue as Int
                            if (activity != null) {
                                flyView.setTranslationX(position.toFloat())
                                // With screenWidth 1080 the threshold is 180. Once the offset
                                // drops below 180, the slide call repeats on every later frame
                                // until the animation ends.
                                if (position < screenWidth / 6) {
                                    flyView.playSlideAnimation()
                                }
                            }
                        }
                    }
                    animator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            container?.removeAllViews()
                            currentFly = null
                            playNext()
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            currentFly = null
                        }

                        override fun onAnimationStart(animation: Animator) {
                        }
                    })
                    animator.duration = ((currentFly as IMFloatMsg).i * 1000).toLong()
                    animator.start()
                } else {
                    val flyView = LiveWealthLevelFlyWindowV2(activity)
                    container?.addView(flyView)
                    flyView.bindMessage(floatMsg)
                    flyView.setRoom("" + roomId, isLive)
                    val animator = ValueAnimator.ofInt(screenWidth, -flyView.viewWigth)
                    animator.interpolator = LinearInterpolator()
                    animator.addUpdateListener {animation ->
                        run {
                            val position = animation.animatedValue as Int
                            if (activity != null) {
                                flyView.setTranslationX(position.toFloat())
                                if (position < screenWidth / 6) {
                                    flyView.startSlide()
                                }
                            }
                        }
                    }

                    animator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            container?.removeAllViews()
                            currentFly = null
                            playNext()
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            currentFly = null
                        }

                        override fun onAnimationStart(animation: Animator) {
                        }
                    })
                    animator.duration = ((currentFly as IMFloatMsg).i * 1000).toLong()
                    animator.start()
                }
            }
        }
    }
}
