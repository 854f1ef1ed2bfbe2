/*
 * Runs the gift notices of a live room: two animated slots fed from one pending queue, and a
 * single text combo line fed from a second queue. An incoming message either refreshes the slot or
 * combo line already showing the same gift from the same sender, or goes into a LinkedHashMap
 * keyed by gift and sender. Queued entries are dispatched whenever a target container has no
 * children. Each shown item slides in, starts a Handler timeout, and when it expires fades out,
 * empties its container and pulls the next queued entry. Queues and handler only exist after
 * onCreateWithBundle, and the null-checked calls drop any message enqueued earlier.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import analytics2.StatUtil

import app.base.mvp.BaseViewModel
import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg
import cn.galvivo.modules.live_trtc.ui.views.LiveGiftBatterAnimationView
import cn.galvivo.util.AppUtil
import cn.galvivo.util.EmptyCheckUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.SvgaUtil

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 * rootView supplies the three containers looked up in initView; activity is the context for every
 * view created here and for every image load.
 */
class LiveGiftQueueController(private val rootView: View?, val activity: Activity?) : BaseViewModel() {
    /**
     * Message on slot 1, null when the slot is free. animateViewOut clears it at the start of the
     * fade, so a repeat of the same gift during the 200 ms fade is queued rather than merged.
     */
    private var firstGiftMsg: IMGiftMsg? = null
    private var secondGiftMsg: IMGiftMsg? = null
    /**
     * Message on the combo line; enqueueSecondGift merges matching gifts into it while it is
     * non-null.
     */
    private var comboGiftMsg: IMGiftMsg? = null

    /**
     * 连击条目上级容器
     */
    private var comboContainer: LinearLayout? = null

    /**
     * 礼物容器1(播放礼物动画)
     */
    private var firstContainer: LinearLayout? = null

    /**
     * 礼物容器2(播放礼物动画)
     */
    private var secondContainer: LinearLayout? = null

    /**
     * Replaced by a fresh view on each showGift for that slot and still referenced after the
     * container is emptied, until the next gift for that slot.
     */
    private var firstAnimView: LiveGiftBatterAnimationView? = null
    private var secondAnimView: LiveGiftBatterAnimationView? = null
    /**
     * Created anew in each showComboView; fadeOutCombo returns immediately while it is null.
     */
    private var comboText: TextView? = null
    /**
     * Keyed by giftKey. A LinkedHashMap iterates in insertion order, so dispatch takes the oldest
     * key first. Putting a message whose key is already present replaces the value but keeps the
     * original position, so only the newest message per gift and sender waits.
     */
    private var pendingFirstQueue: LinkedHashMap<String, IMGiftMsg>? = null
    private var pendingSecondQueue: LinkedHashMap<String, IMGiftMsg>? = null

    /**
     * Carries the three hide timeouts; until onCreateWithBundle creates it, no timeout is posted
     * or removed.
     */
    private var handler: Handler? = null
    private val logTag: String = LiveGiftQueueController::class.java.simpleName
    /**
     * Every item stays 2000 ms after its timer starts, because getDisplayDuration returns this
     * field for any message.
     */
    private var displayDurationMs = 2 * 1000

    /**
     * Message codes for the slot 1, slot 2 and combo timeouts; handleMessage and onDestroy both
     * rely on them being distinct.
     */
    private var firstHideMsgId = 101
    private var secondHideMsgId = 102
    private var clearMsgId = 103

    /**
     * The click listeners in onCreateWithBundle are only attached if these lookups have already
     * filled the containers.
     */
    override fun initView() {
        comboContainer = rootView?.findViewById(R.id.frame_left_container)
        firstContainer = rootView?.findViewById(R.id.rl_live_gift_anim_view_one)
        secondContainer = rootView?.findViewById(R.id.rl_live_gift_anim_view_two)
    }

    override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)
        // Clicks on either slot report the same stat event and click tracking; the combo container
        // gets no listener.
        firstContainer?.setOnClickListener {
            StatUtil.onEvent(52003014)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        secondContainer?.setOnClickListener {
            StatUtil.onEvent(52003014)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        pendingFirstQueue = LinkedHashMap()
        pendingSecondQueue = LinkedHashMap()
        // Handler() without a Looper argument binds to the Looper of the thread running this
        // method, so every timeout runs on that thread.
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    firstHideMsgId -> animateViewOut(firstAnimView, true)
                    secondHideMsgId -> animateViewOut(secondAnimView, false)
                    clearMsgId -> fadeOutCombo()
                }
            }
        }
    }

    /**
     * Removing the three message codes keeps fades from starting after destroy. Clearing the
     * queues stops later dispatches from finding any pending entry.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.debug(logTag, "onDestroy")
        handler?.removeMessages(firstHideMsgId)
        handler?.removeMessages(secondHideMsgId)
        handler?.removeMessages(clearMsgId)
        stopSvgaAnimations()
        clearQueues()
    }

    /**
     * Stops the left and right animations of both slots; any exception is logged and not rethrown,
     * so queue clearing in onDestroy still runs.
     */
    private fun stopSvgaAnimations() {
        try {
            firstAnimView?.leftAnimView?.stopAnimation()
            secondAnimView?.leftAnimView?.stopAnimation()
            firstAnimView?.rightAnimView?.stopAnimation(true)
            secondAnimView?.rightAnimView?.stopAnimation(true)
        } catch (e: Exception) {
            LogUtil.error(e)
        }
    }

    private fun clearQueues() {
        pendingFirstQueue?.clear()
        pendingSecondQueue?.clear()
    }

    /**
     * Fades the combo line out over 300 ms, then frees the combo container for the next queued
     * combo entry.
     */
    private fun fadeOutCombo() {
        if (comboText == null) return
        // Cleared before the fade starts, so a matching gift arriving during the fade is queued
        // instead of refreshing a line that is disappearing.
        comboGiftMsg = null
        val animator = ValueAnimator.ofFloat(1f, 0f)
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            // The line rises as it fades: at percent 0.5 it sits 6.5dp above its start, and at 0
            // it sits 13dp above.
            val offsetY = -AppUtil.dp2px(13f)
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val percent = animation.animatedValue as Float
                comboText?.alpha = percent
                comboText?.translationY = ((1 - percent) * offsetY).toFloat()
            }
        })
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // The container must be emptied before dispatchPendingSecond, which only shows an
                // entry when childCount is 0.
                comboContainer?.removeAllViews()
                comboGiftMsg = null
                dispatchPendingSecond()
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 300
        animator.start()
    }

    /**
     * Called from the slot timeouts. It frees the slot message at once, fades the view out over
     * 200 ms, and on the end empties the container and dispatches the next slot 1 queue entry.
     * Both slots refill from that single queue.
     */
    private fun animateViewOut(animView: LiveGiftBatterAnimationView?, isFirst: Boolean) {
        if (animView == null) return
        if (isFirst) firstGiftMsg = null else secondGiftMsg = null
        val animator = ValueAnimator.ofFloat(1f, 0f)
        animator.addUpdateListener(GiftFadeInListener(animView))
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
            // The order matters: clearAnimation empties the container before dispatchPendingFirst
            // checks childCount, so the freed slot can take the next queued gift.
            override fun onAnimationEnd(animation: Animator) {
                clearAnimation(isFirst)
                animView.leftAnimView?.stopAnimation()
                animView.leftAnimView?.visibility = View.GONE
                dispatchPendingFirst()
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 200
        animator.start()
    }

    /**
     * Empties a slot's container and clears its message; the slot then counts as free for
     * dispatchPendingFirst.
     */
    private fun clearAnimation(isAnimation1: Boolean) {
        LogUtil.debug(logTag, "clearAnimation,isAnimation1=$isAnimation1")
        if (isAnimation1) {
            firstGiftMsg = null
            firstContainer?.removeAllViews()
        } else {
            if (secondContainer == null) return
            secondGiftMsg = null
            secondContainer?.removeAllViews()
        }
    }

    /**
     * Marks the slot busy with this message and removes the message's key from the pending queue,
     * so a dispatched entry is not shown twice.
     */
    private fun showGift(giftMsg: IMGiftMsg, isAnimation1: Boolean) {
        if (isAnimation1) firstGiftMsg = giftMsg else secondGiftMsg = giftMsg
        pendingFirstQueue?.remove(giftMsg.giftKey())
        prepareGiftView(isAnimation1, giftMsg)
    }

    /**
     * Sets up the badges for one message, then slides the view in from 220dp left of its resting
     * place over 120 ms. The listener starts the count animation near the end of the slide.
     */
    private fun startSlideIn(animView: LiveGiftBatterAnimationView?, isAnimation1: Boolean, giftMsg: IMGiftMsg?) {
        if (animView == null || giftMsg == null) return
        // The left badge appears only when the sender carries a non-empty guard_icon_path.
        if (giftMsg.u != null && !TextUtils.isEmpty(giftMsg.u.guard_icon_path)) {
            animView.leftBadgeView?.visibility = View.VISIBLE
            ImageLoader.loadImageWithCrossFade(activity, giftMsg.u.guard_icon_path, 0, animView.leftBadgeView)
        } else {
            animView.leftBadgeView?.visibility = View.GONE
        }

        // A text_bg_url image replaces containerLayout; without it containerLayout is shown and
        // the right badge is hidden.
        if (!TextUtils.isEmpty(giftMsg.text_bg_url)) {
            animView.rightBadgeView?.visibility = View.VISIBLE
            ImageLoader.loadImageWithCrossFade(activity, giftMsg.text_bg_url, 0, animView.rightBadgeView)
            animView.containerLayout?.visibility = View.GONE
        } else {
            animView.rightBadgeView?.visibility = View.GONE
            animView.containerLayout?.visibility = View.VISIBLE
        }

        val animator = ValueAnimator.ofInt(-AppUtil.dp2px(220f), 0)
        animator.addUpdateListener(GiftSlideInListener(animView, this, isAnimation1, giftMsg))
        animator.duration = 120
        animator.start()
    }

    /**
     * Shows the current count, pops the bottom layout from scale 2 to 1 over 120 ms, and posts the
     * slot's hide timeout. It is reached both from the slide-in listener and when a repeat of the
     * same gift refreshes a slot.
     */
    fun showGiftAnimation(animView: LiveGiftBatterAnimationView?, isAnimation1: Boolean, giftMsg: IMGiftMsg?) {
        if (animView == null || giftMsg == null) return
        setComboCount(animView, giftMsg)
        val scaleAnim = ValueAnimator.ofFloat(2f, 1f)
        scaleAnim.addUpdateListener { applyScaleUpdate(animView, it) }
        scaleAnim.duration = 120
        scaleAnim.start()
        // enqueueFirstGift removes the old timeout before calling here, so each refresh restarts
        // the 2000 ms countdown.
        handler?.sendEmptyMessageDelayed(if (isAnimation1) firstHideMsgId else secondHideMsgId, getDisplayDuration(giftMsg).toLong())

        // A batch SVGA plays on the right view only when the message has a non-empty
        // batch_svga_url; otherwise that view is hidden.
        if (EmptyCheckUtil.isStringNotEmpty(giftMsg.batch_svga_url)) {
            animView.rightAnimView.visibility = View.VISIBLE
            SvgaUtil.showSvga(giftMsg.batch_svga_url!!, animView.rightAnimView, null)
        } else {
            animView.rightAnimView.visibility = View.GONE
        }
    }

    /**
     * The left animation starts on the frame where the scale equals exactly 1f. ValueAnimator
     * delivers the end value on its last frame, so this happens once per pop.
     */
    private fun applyScaleUpdate(animView: LiveGiftBatterAnimationView, animator: ValueAnimator) {
        val scale = animator.animatedValue as Float
        animView.bottomLayout.scaleX = scale
        animView.bottomLayout.scaleY = scale
        if (scale == 1f) {
            animView.leftAnimView?.visibility = View.VISIBLE
            animView.leftAnimView?.startAnimation()
        }
    }

    /**
     * Builds a new LiveGiftBatterAnimationView for the chosen slot and replaces the container's
     * contents with it. It loads the sender avatar, the optional pendant, the gift icon with a
     * default drawable and the two name texts, then starts the slide. Adding the view here makes
     * the container non-empty right away, so a later dispatch skips this slot.
     */
    private fun prepareGiftView(isAnimation1: Boolean, giftMsg: IMGiftMsg) {
        if (isAnimation1) {
            firstAnimView = LiveGiftBatterAnimationView(activity)
            firstContainer?.removeAllViews()
            firstContainer?.addView(firstAnimView?.rootView)
            if (EmptyCheckUtil.isStringNotEmpty(giftMsg.u.icon_url)) ImageLoader.loadImageLegacy(activity, giftMsg.u.icon_url, 0, firstAnimView?.leftIconView)
            val pendantUrl = giftMsg.u.pendant_url
            if (EmptyCheckUtil.isStringNotEmpty(pendantUrl)) {
                firstAnimView?.rightIconView?.visibility = View.VISIBLE
                ImageLoader.loadImageLegacy(activity, pendantUrl, 0, firstAnimView?.rightIconView)
            } else {
                firstAnimView?.rightIconView?.visibility = View.GONE
            }

            ImageLoader.loadImageWithCrossFade(activity, giftMsg.icon, R.drawable.live_gift_default_icon, firstAnimView?.giftIconView)
            firstAnimView?.leftNameView?.text = "" + giftMsg.u.name
            firstAnimView?.rightNameView?.text = "送了" + giftMsg.name
            startSlideIn(firstAnimView, isAnimation1, giftMsg)
        } else {
            secondAnimView = LiveGiftBatterAnimationView(activity)
            secondContainer?.removeAllViews()
            secondContainer?.addView(secondAnimView?.rootView)
            if (EmptyCheckUtil.isStringNotEmpty(giftMsg.u.icon_url)) ImageLoader.loadImageLegacy(activity, giftMsg.u.icon_url, 0, secondAnimView?.leftIconView)
            val pendantUrl = giftMsg.u.pendant_url
            if (EmptyCheckUtil.isStringNotEmpty(pendantUrl)) {
                secondAnimView?.rightIconView?.visibility = View.VISIBLE
                ImageLoader.loadImageLegacy(activity, pendantUrl, 0, secondAnimView?.rightIconView)
            } else {
                secondAnimView?.rightIconView?.visibility = View.GONE
            }
            ImageLoader.loadImageWithCrossFade(activity, giftMsg.icon, R.drawable.live_gift_default_icon, secondAnimView?.giftIconView)
            secondAnimView?.leftNameView?.text = "" + giftMsg.u.name
            secondAnimView?.rightNameView?.text = "送了" + giftMsg.name
            startSlideIn(secondAnimView, isAnimation1, giftMsg)
        }
    }

    /**
     * The count text is only written when c is above 0; otherwise the view keeps its existing
     * text.
     */
    private fun setComboCount(animView: LiveGiftBatterAnimationView, giftMsg: IMGiftMsg) {
        val count = giftMsg.c
        if (count > 0) {
            animView.countView?.text = count.toString()
        }
    }

    /**
     * If either slot already shows this gift from this sender, the slot is refreshed in place: its
     * message is replaced, its timeout removed and the count animation replayed. Otherwise the
     * message is queued and a dispatch is tried.
     */
    fun enqueueFirstGift(giftMsg: IMGiftMsg) {
        val first = firstGiftMsg
        if (first != null && isSameGift(giftMsg, first)) {
            // compareTimestamps returns 1 only when both ts values are positive and the shown
            // message's ts is larger. Example: a shown ts of 50 and an incoming ts of 40 give 1,
            // and the older message is dropped. If either ts is 0, the result is -1 and the
            // message is accepted.
            if (compareTimestamps(giftMsg, first) <= 0) {
                firstGiftMsg = giftMsg
                handler?.removeMessages(firstHideMsgId)
                showGiftAnimation(firstAnimView, true, giftMsg)
            }
            return
        }
        val second = secondGiftMsg
        if (second != null && isSameGift(giftMsg, second)) {
            if (compareTimestamps(giftMsg, second) <= 0) {
                secondGiftMsg = giftMsg
                handler?.removeMessages(secondHideMsgId)
                showGiftAnimation(secondAnimView, false, giftMsg)
            }
            return
        }
        pendingFirstQueue?.put(giftMsg.giftKey(), giftMsg)
        dispatchPendingFirst()
    }

    /**
     * Same merge-or-queue logic for the combo line. A match updates the text and restarts the
     * clear timeout, and a non-matching message waits until the current line has faded out.
     */
    fun enqueueSecondGift(giftMsg: IMGiftMsg) {
        val combo = comboGiftMsg
        if (combo != null && isSameGift(giftMsg, combo)) {
            if (compareTimestamps(giftMsg, combo) <= 0) {
                comboGiftMsg = giftMsg
                handler?.removeMessages(clearMsgId)
                comboGiftMsg = giftMsg
                comboText?.text = buildComboText(giftMsg)
                handler?.sendEmptyMessageDelayed(clearMsgId, getDisplayDuration(giftMsg).toLong())
            }
            return
        }
        pendingSecondQueue?.put(giftMsg.giftKey(), giftMsg)
        dispatchPendingSecond()
    }

    /**
     * Each call shows at most the oldest queued entry. Any further entries wait for the next
     * enqueue or fade-out end.
     */
    private fun dispatchPendingFirst() {
        val iterator = pendingFirstQueue?.entries?.iterator() ?: return
        if (!iterator.hasNext()) return
        val giftMsg = iterator.next().value
        // Slot 2 is tried first. Example: with both slots empty the first gift goes to slot 2, and
        // the next gift goes to slot 1 while slot 2 is busy. With both busy, the entry stays
        // queued.
        if (secondContainer?.childCount == 0) showGift(giftMsg, false) else if (firstContainer?.childCount == 0) showGift(giftMsg, true)
    }

    private fun dispatchPendingSecond() {
        val iterator = pendingSecondQueue?.entries?.iterator() ?: return
        // Only one combo line is shown at a time, so dispatch waits for fadeOutCombo to empty the
        // container.
        if (iterator.hasNext() && comboContainer?.childCount == 0) {
            val giftMsg = iterator.next().value
            showComboView(giftMsg)
        }
    }

    /**
     * Creates a 22dp-high white-text line and slides it from just beyond the container's left edge
     * to 12dp right of it over 300 ms. The clear timeout starts once the translation passes 0.
     */
    private fun showComboView(giftMsg: IMGiftMsg) {
        comboGiftMsg = giftMsg
        pendingSecondQueue?.remove(giftMsg.giftKey())
        comboText = TextView(activity)
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtil.dp2px(22f))
        comboText?.layoutParams = params
        comboText?.setBackgroundResource(R.drawable.live_gift_white_box)
        comboText?.setPadding(AppUtil.dp2px(10f), AppUtil.dp2px(2f), AppUtil.dp2px(10f), AppUtil.dp2px(2f))
        comboText?.gravity = Gravity.CENTER
        comboText?.textSize = 14f
        comboText?.setTextColor(Color.WHITE)
        comboText?.text = buildComboText(giftMsg)
        comboContainer?.addView(comboText)
        // Measuring with UNSPECIFIED specs gives the text's natural width before layout, so the
        // slide can start exactly that many pixels left of the container.
        comboText?.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val textWidth = comboText?.measuredWidth!!
        val animator = ValueAnimator.ofInt(-textWidth, AppUtil.dp2px(12f))
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            val triggerX = 0
            var notYetTriggered = true
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Int
                comboText?.translationX = value.toFloat()
                // Start the hide countdown once the text has slid into view
                if (value > triggerX && notYetTriggered) {
                    notYetTriggered = false
                    handler?.removeMessages(clearMsgId)
                    handler?.sendEmptyMessageDelayed(clearMsgId, getDisplayDuration(giftMsg).toLong())
                }
            }
        })
        animator.duration = 300
        animator.start()
    }

    /**
     * Builds "<sender>送了<gift>" and appends " ×c" when c is at least 2; otherwise it appends a
     * single space.
     */
    private fun buildComboText(giftMsg: IMGiftMsg): SpannableString {
        val baseText = "${giftMsg.u.name}送了${giftMsg.name}"
        val comboSuffix = " ×${giftMsg.c}"
        val display = if (giftMsg.c < 2) "$baseText " else baseText + comboSuffix
        val spannable = SpannableString(display)
        // The span starts one past the base text, skipping the space. For c = 3 it colours just
        // "×3". For c below 2 the start equals the length, so the span is empty and nothing is
        // coloured.
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#f3d74b")), baseText.length + 1, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    // Queue key: gift id followed by sender id
    private fun IMGiftMsg.giftKey(): String = id.toString() + "_" + u.id

    // Returns 1 when previousMsg is newer than giftMsg, otherwise -1
    private fun compareTimestamps(giftMsg: IMGiftMsg, previousMsg: IMGiftMsg): Int =
        if (giftMsg.ts > 0 && previousMsg.ts > 0 && previousMsg.ts > giftMsg.ts) 1 else -1

    /**
     * Matches on the same two fields that form giftKey, so a message that matches a shown slot
     * would also share its queue key.
     */
    private fun isSameGift(current: IMGiftMsg, previous: IMGiftMsg): Boolean =
        current.id == previous.id && current.u.id == previous.u.id

    /**
     * The message is not consulted, so every gift and combo item gets the same displayDurationMs.
     */
    private fun getDisplayDuration(msg: IMGiftMsg) = displayDurationMs
}
