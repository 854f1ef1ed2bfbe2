/*
 * Shows incoming gift messages in two animated card lanes (bottom and top) and in a single sliding
 * text bar. A gift that matches the one already shown in a lane or in the bar (same gift, sender
 * and recipient) updates that display in place and restarts its timer. Any other gift waits in an
 * insertion-ordered map until a lane or the bar is empty. Each display schedules a Handler message
 * that starts a fade-out; when the fade ends, the slot is emptied and the next queued gift is
 * pulled. initView must run before onCreateWithBundle for the click listeners to attach, and the
 * queues and handler exist only after onCreateWithBundle, so gifts passed in earlier are dropped.
 */
package live.gift

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import analytics2.StatUtil

import app.base.mvp.BaseViewModel
import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.GiftViewHolder
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil

class LiveGiftDisplayController(init: View?, activity: Activity) : BaseViewModel() {
    /**
     * Pending card gifts for both lanes, in arrival order, keyed by giftKey. The first entry goes
     * to whichever lane is empty first.
     */
    private var topQueue: LinkedHashMap<String, IMGiftMsg>? = null
    /**
     * The gift shown in each lane. It is null while the lane is free or fading out, and only a
     * non-null value lets a repeat update the lane in place.
     */
    private var topGift: IMGiftMsg? = null
    private var topHolder: GiftViewHolder? = null
    private var bottomGift: IMGiftMsg? = null
    private var bottomHolder: GiftViewHolder? = null
    /**
     * Pending text-bar gifts keyed by giftKey. textGift is the gift shown in the bar, and
     * giftTextView is its view.
     */
    private var textQueue: LinkedHashMap<String, IMGiftMsg>? = null
    private var textGift: IMGiftMsg? = null
    private var textBarLayout: LinearLayout? = null
    private var giftTextView: TextView? = null
    /**
     * Root view that initView searches for the three containers.
     */
    private val init: View? = init
    val activity: Activity = activity

    private var topLayout: LinearLayout? = null
    private var bottomLayout: LinearLayout? = null
    private var handler: Handler? = null
    private val tag = LiveGiftDisplayController::class.java.simpleName

    /**
     * Fallback display time in milliseconds. getDisplayDuration uses it when a gift's own duration
     * is under one second.
     */
    private val displayDurationMs = 3000
    /**
     * The three message codes are sent to handler. Each one ends a display by starting the
     * matching fade-out.
     */
    private val TOP_DISMISS = 101
    private val BOTTOM_DISMISS = 102
    private val TEXT_DISPLAY = 103

    override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)
        LogUtil.log(tag, "onCreate")
        topLayout?.setOnClickListener { v ->
            StatUtil.onEvent(52003014)
        }
        bottomLayout?.setOnClickListener { v ->
            StatUtil.onEvent(52003014)
        }
        topQueue = LinkedHashMap()
        textQueue = LinkedHashMap()
        // Handler() without a looper binds to the looper of the calling thread, so the fade-outs
        // run on the thread that created this controller.
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                val what: Int = msg.what
                if (what == TOP_DISMISS) {
                    hideHolder(topHolder, true)
                } else if (what == BOTTOM_DISMISS) {
                    hideHolder(bottomHolder, false)
                } else if (what == TEXT_DISPLAY) {
                    fadeOutText()
                }
            }
        }
    }

    override fun initView() {
        LogUtil.log(tag, "initView")
        textBarLayout = init?.findViewById<View>(R.id.linearlayout_gifttext_bar) as LinearLayout?
        topLayout = init?.findViewById<View>(R.id.gift_top_layout) as LinearLayout?
        bottomLayout = init?.findViewById<View>(R.id.gift_bottom_layout) as LinearLayout?
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log(tag, "onDestroy")
        // Pending dismissals are removed so no fade-out is started after destroy.
        handler?.removeMessages(TOP_DISMISS)
        handler?.removeMessages(BOTTOM_DISMISS)
        handler?.removeMessages(TEXT_DISPLAY)
        clearQueues()
    }

    /**
     * Adds a gift to the card lanes. A repeat of the gift shown in either lane replaces it and
     * redraws the count, and any other gift is queued.
     */
    fun queueTopGift(g: IMGiftMsg) {
        if (topGift != null && isSameGift(g, topGift!!)) {
            // compareTimestamps returns 1 only when both timestamps are positive and the new one
            // is earlier. A stale repeat is dropped, while an equal or missing timestamp counts as
            // newer.
            if (compareTimestamps(g, topGift!!) > 0) {
                return
            }
            topGift = g
            // The pending dismissal is removed here because showGiftInHolder schedules a fresh
            // one, so the card's time restarts from this repeat.
            handler?.removeMessages(TOP_DISMISS)
            showGiftInHolder(topHolder, true, g)
        } else if (bottomGift != null && isSameGift(g, bottomGift!!)) {
            if (compareTimestamps(g, bottomGift!!) > 0) {
                return
            }
            bottomGift = g
            handler?.removeMessages(BOTTOM_DISMISS)
            showGiftInHolder(bottomHolder, false, g)
        } else {
            // Keyed by gift id, sender id and recipient id, so a repeat that is still waiting
            // replaces the queued message but keeps its place in line.
            topQueue?.put(giftKey(g), g)
            // Does nothing when both lanes still hold a view. The gift then waits until hideHolder
            // finishes a fade.
            showNextTopGift()
        }
    }

    /**
     * Same scheme as queueTopGift, but for the single text bar. A repeat rewrites the shown text
     * and restarts its timer without a new slide-in.
     */
    fun queueTextGift(g: IMGiftMsg) {
        if (textGift != null && isSameGift(g, textGift!!)) {
            if (compareTimestamps(g, textGift!!) > 0) {
                return
            }
            textGift = g
            handler?.removeMessages(TEXT_DISPLAY)
            textGift = g
            giftTextView?.setText(buildGiftText(g))
            handler?.sendEmptyMessageDelayed(TEXT_DISPLAY, getDisplayDuration(g).toLong())
        } else {
            textQueue?.put(giftKey(g), g)
            showNextTextGift()
        }
    }

    /**
     * Rebuilds the count row as a cross image followed by one image per character of the count.
     * For example, count 25 gives the cross, then gift_count_2, then gift_count_5.
     */
    private fun fillGiftCount(holder: GiftViewHolder, g: IMGiftMsg) {
        val numStr: String = g.c.toString()
        val crossImage = ImageView(activity)
        crossImage.setLayoutParams(ViewGroup.LayoutParams(AppUtil.dp2px(14f), AppUtil.dp2px(20f)))
        crossImage.setImageResource(R.drawable.gift_count_cross)

        holder.linearLayoutGiftCount!!.removeAllViews()
        holder.linearLayoutGiftCount!!.addView(crossImage)

        // one digit image per character of the count
        for (i in 0..<numStr.length) {
            val ch: String = numStr.substring(i, i + 1)
            // getIdentifier returns 0 when no drawable has that name, which falls to the blank
            // image below.
            val rid: Int = MyApplication.getAppContext().getResources().getIdentifier("gift_count_" + ch, "drawable", "cn.galvivo")

            val numberImg = ImageView(activity)
            numberImg.setLayoutParams(ViewGroup.LayoutParams(AppUtil.dp2px(14f), AppUtil.dp2px(20f)))
            if (rid > 0) {
                numberImg.setImageResource(rid)
            } else {
                numberImg.setImageResource(R.drawable.gift_number_blank)
            }
            holder.linearLayoutGiftCount!!.addView(numberImg)
        }
    }

    /**
     * Picks the card background by count tier: under 10 uses the plain background, and 10, 30, 50,
     * 100, 150 and 200 and above use backgrounds 1 to 6. For example, count 120 gets background4.
     */
    private fun setDetailBackground(g: IMGiftMsg, detailLayout: LinearLayout) {
        if (g.c >= 200) {
            detailLayout.setBackgroundResource(R.drawable.gift_top_detail_background6)
        } else if (g.c >= 150) {
            detailLayout.setBackgroundResource(R.drawable.gift_top_detail_background5)
        } else if (g.c >= 100) {
            detailLayout.setBackgroundResource(R.drawable.gift_top_detail_background4)
        } else if (g.c >= 50) {
            detailLayout.setBackgroundResource(R.drawable.gift_top_detail_background3)
        } else if (g.c >= 30) {
            detailLayout.setBackgroundResource(R.drawable.gift_top_detail_background2)
        } else if (g.c >= 10) {
            detailLayout.setBackgroundResource(R.drawable.gift_top_detail_background1)
        } else {
            detailLayout.setBackgroundResource(R.drawable.gift_top_detail_background)
        }
    }

    private fun clearQueues() {
        topQueue?.clear()
        textQueue?.clear()
    }

    /**
     * Empties a lane so that showNextTopGift sees zero children and treats it as free. Note that
     * the top branch clears topGift even when topLayout is null, while the bottom branch does not.
     */
    private fun clearLane(isTop: Boolean) {
        if (isTop) {
            topGift = null
            if (topLayout == null) return
            topLayout!!.removeAllViews()
        } else {
            if (bottomLayout == null) return
            bottomGift = null
            bottomLayout!!.removeAllViews()
        }
    }

    // 1 when the first message is older than the second one, else -1
    private fun compareTimestamps(g1: IMGiftMsg, g2: IMGiftMsg): Int {
        // Example: ts 100 against ts 200 returns 1, while ts 0 against any value returns -1.
        if (g1.ts > 0 && g2.ts > 0 && g2.ts > g1.ts) {
            return 1
        }
        return -1
    }

    /**
     * Draws the count and schedules the lane's dismissal. It is called when a card slides in and
     * again for each repeat.
     */
    private fun showGiftInHolder(holder: GiftViewHolder?, isTop: Boolean, g: IMGiftMsg) {
        if (holder == null) return
        // A count row that already has children means this is a repeat, so the refreshed count
        // fades in over 80 ms.
        if (holder.linearLayoutGiftCount!!.getChildCount() > 0) {
            // fade in gift count number
            val animatorAlpha: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
            animatorAlpha.addUpdateListener(AnimatorUpdateListener { animation ->
                val value: Float = animation.getAnimatedValue() as Float
                holder.linearLayoutGiftCount!!.setAlpha(value)
            })
            animatorAlpha.setDuration(80)
            animatorAlpha.start()
        }

        val detailLayout: LinearLayout? = holder.linearLayoutGiftDetail
        setDetailBackground(g, detailLayout!!)

        fillGiftCount(holder, g)

        // scale the count up to 1.5 and back down
        val animatorGrowth: ValueAnimator = ValueAnimator.ofFloat(1f, 1.7f)
        // Values above 1.5 are mirrored as 3 minus the value, so an animated 1.6 gives a scale of
        // 1.4. The pivot at the left edge keeps the row growing rightward.
        animatorGrowth.addUpdateListener(AnimatorUpdateListener { animation ->
            var value: Float = animation.getAnimatedValue() as Float
            if (value > 1.5f) {
                value = 3f - value
            }
            holder.linearLayoutGiftCount!!.setScaleX(value)
            holder.linearLayoutGiftCount!!.setScaleY(value)
            holder.linearLayoutGiftCount!!.setPivotX(0f)
        })
        animatorGrowth.setDuration(200)
        animatorGrowth.start()

        // Dismissal fires after getDisplayDuration. For example, i = 5 gives 5000 ms.
        handler?.sendEmptyMessageDelayed(if (isTop) TOP_DISMISS else BOTTOM_DISMISS,
                getDisplayDuration(g).toLong())
    }

    /**
     * Builds a fresh GiftViewHolder for the lane, replaces the lane's children with it, fills the
     * avatar, gift icon, name and action text, then slides it in. Both branches are the same apart
     * from the lane fields.
     */
    private fun showGiftInLane(isTop: Boolean, g: IMGiftMsg) {
        if (isTop) {
            topHolder = GiftViewHolder(activity)
            topLayout?.removeAllViews()
            topLayout?.addView(topHolder?.rootView)
            topHolder?.headIconViewUserPhoto?.refreshUserUrl(g.u.icon_url,g.u.pendant_url)
            ImageLoader.loadImageWithCrossFade(activity, g.icon, R.drawable.gift_default_icon, topHolder?.imageViewGift)
            topHolder?.textViewUserName?.setText("" + g.u.name)
            // Without a recipient, the action reads "送了" plus the gift name, and with one it reads
            // "送给" plus the recipient name and gift name.
            if (g.tu == null) {
                topHolder?.textViewUserAction?.setText("送了" + g.name)
            } else {
                topHolder?.textViewUserAction?.setText("送给" + g.tu.name + g.name)
            }
            animateHolderIn(topHolder, isTop, g)
        } else {
            bottomHolder = GiftViewHolder(activity)
            bottomLayout?.removeAllViews()
            bottomLayout?.addView(bottomHolder?.rootView)
            bottomHolder?.headIconViewUserPhoto?.refreshUserUrl(g.u.icon_url,g.u.pendant_url)
            ImageLoader.loadImageWithCrossFade(activity, g.icon, R.drawable.gift_default_icon, bottomHolder?.imageViewGift)
            bottomHolder?.textViewUserName?.setText("" + g.u.name)
            if (g.tu == null) {
                bottomHolder?.textViewUserAction?.setText("送了" + g.name)
            } else {
                bottomHolder?.textViewUserAction?.setText("送给" + g.tu.name + g.name)
            }
            animateHolderIn(bottomHolder, isTop, g)
        }
    }

    /**
     * Shows a gift in the text bar. Since showNextTextGift calls this only when the bar has no
     * children, at most one text view is present.
     */
    private fun showTextGift(g: IMGiftMsg) {
        textGift = g
        // Removing the entry before display lets the next showNextTextGift take the following
        // gift.
        textQueue?.remove(giftKey(g))

        val view = TextView(activity)
        view.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtil.dp2px(22f)))
        giftTextView = view
        view.setBackgroundResource(R.drawable.gift_text_background)
        view.setPadding(AppUtil.dp2px(10f), AppUtil.dp2px(2f), AppUtil.dp2px(10f), AppUtil.dp2px(2f))
        view.setGravity(Gravity.CENTER)
        view.setTextSize(14f)
        view.setTextColor(Color.WHITE)
        view.setText(buildGiftText(g))
        textBarLayout?.addView(view)

        // Measuring with unspecified specs gives the text's natural width before layout, so the
        // slide can start fully off-screen to the left.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val measuredWidth: Int = view.getMeasuredWidth()

        // slide in from the left; schedule the dismissal once it passes slideStartX
        val animator = ValueAnimator.ofInt(-measuredWidth, AppUtil.dp2px(12f))
        animator.addUpdateListener(object : AnimatorUpdateListener {
            var slideStartX: Int = 0
            var started: Boolean = true

            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value: Int = animation.getAnimatedValue() as Int
                giftTextView?.setTranslationX(value.toFloat())

                // The first frame past x = 0 schedules the fade-out once, and the started flag
                // stops later frames from rescheduling it.
                if (value > slideStartX && started) {
                    started = false
                    handler?.removeMessages(TEXT_DISPLAY)
                    handler?.sendEmptyMessageDelayed(TEXT_DISPLAY, getDisplayDuration(g).toLong())
                }
            }
        })
        animator.setDuration(300)
        animator.start()
    }

    /**
     * Slides the card's view from -220 dp to 0 over 260 ms. The count is drawn once the view
     * passes -20 dp.
     */
    private fun animateHolderIn(holder: GiftViewHolder?, isTop: Boolean, g: IMGiftMsg?) {
        if (holder == null || g == null) return

        val detailLayout: LinearLayout? = holder.linearLayoutGiftDetail
        setDetailBackground(g, detailLayout!!)

        val startX: Int = -AppUtil.dp2px(220f)
        val endX = 0
        val effectX: Int = AppUtil.dp2px(20f)
        val animator = ValueAnimator.ofInt(startX, endX)
        animator.addUpdateListener(object : AnimatorUpdateListener {
            var slideStartX: Int = -effectX
            var started: Boolean = true

            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value: Int = animation.getAnimatedValue() as Int
                holder.linearLayoutGiftView!!.setTranslationX(value.toFloat())
                if (started && value > slideStartX) {
                    started = false
                    // A new holder has no count children, so showGiftInHolder runs here for the
                    // first display. A holder whose count was already drawn is skipped.
                    if (holder.linearLayoutGiftCount == null || holder.linearLayoutGiftCount!!.getChildCount() <= 0) {
                        showGiftInHolder(holder, isTop, g)
                    }
                }
            }
        })
        animator.setDuration(260)
        animator.start()
    }

    /**
     * Marks the lane as taken before building its view, so a repeat arriving during the slide-in
     * updates the lane instead of queuing.
     */
    private fun dequeueAndShow(g: IMGiftMsg, isTop: Boolean) {
        if (isTop) {
            topGift = g
        } else {
            bottomGift = g
        }

        // Entries are always removed from the shared queue, whichever lane takes the gift.
        topQueue?.remove(giftKey(g))
        showGiftInLane(isTop, g)
    }

    /**
     * Joins gift id, sender id and recipient id. A missing recipient is joined as "null", so gift
     * 7 from user 3 with no recipient gives "7_3_null".
     */
    private fun giftKey(g: IMGiftMsg): String {
        return "" + g.id + "_" + g.u.id + "_" + g.tu?.id
    }

    /**
     * Builds "sender 送了 gift" or "sender 送给 recipient gift", then appends " ×count" and colors
     * everything after the space.
     */
    private fun buildGiftText(g: IMGiftMsg): SpannableString {
        var text: String?
        if (g.tu == null) {
            text = g.u.name + "送了" + g.name
        } else {
            text = g.u.name + "送给" + g.tu.name + g.name
        }
        var countStr: String? = "" + " ×" + g.c
        // Counts below 2 get a single space, so the colored span starts at the end of the text and
        // covers nothing.
        if (g.c < 2) {
            countStr = " "
        }
        var fullText: String? = text + countStr
        val spText = SpannableString(fullText)
        val color = ForegroundColorSpan(Color.parseColor("#f3d74b"))
        // Example: for count 5, the suffix is " ×5", and the span starts one character past the
        // text, coloring "×5".
        spText.setSpan(color, text!!.length + 1, spText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spText
    }

    /**
     * Converts g.i seconds into milliseconds. For example, i = 4 gives 4000, while i = 0 or a
     * negative value gives the 3000 ms fallback.
     */
    private fun getDisplayDuration(g: IMGiftMsg): Int {
        var duration: Int = g.i * 1000
        if (duration < 1000) {
            duration = displayDurationMs
        }
        return duration
    }

    /**
     * Compares the same three fields that giftKey joins. Two gifts to no recipient match on that
     * field because both ids are null.
     */
    private fun isSameGift(g1: IMGiftMsg, g2: IMGiftMsg): Boolean {
        return g1.id == g2.id && g1.u.id == g2.u.id && g1.tu?.id == g2.tu?.id
    }

    /**
     * Fades a lane's card out over 200 ms, then empties the lane and pulls the next queued gift.
     */
    private fun hideHolder(holder: GiftViewHolder?, isTop: Boolean) {
        if (holder == null) return
        // The lane's gift is released as the fade starts, so a repeat arriving now waits in the
        // queue.
        if (isTop) topGift = null else bottomGift = null
        val startAlpha: Float = 1f
        val endAlpha = 0f
        val animatorAlpha: ValueAnimator = ValueAnimator.ofFloat(startAlpha, endAlpha)
        // Parts rise by up to 10 dp as they fade. For example, alpha 0.5 gives a translation of -5
        // dp.
        var offsetY: Int = -AppUtil.dp2px(10f)
        animatorAlpha.addUpdateListener(object : AnimatorUpdateListener {
            var slideOffset: Int

            init {
                slideOffset = offsetY
            }

            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value: Float = animation.getAnimatedValue() as Float
                holder.linearLayoutGiftCount!!.setAlpha(value)
                holder.linearLayoutGiftCount!!.setTranslationY((1 - value) * slideOffset)
                holder.linearLayoutGiftDetail!!.setAlpha(value)
                holder.linearLayoutGiftDetail!!.setTranslationY((1 - value) * slideOffset)
                holder.headIconViewUserPhoto.alpha = value
                holder.headIconViewUserPhoto.setTranslationY((1 - value) * slideOffset)
            }
        })
        animatorAlpha.addListener(object : AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            // Both lanes call showNextTopGift because they share one queue. The lane cleared just
            // before is free for it, since clearLane left it with no children.
            override fun onAnimationEnd(animation: Animator) {
                clearLane(isTop)
                showNextTopGift()
            }
        })
        animatorAlpha.setInterpolator(AccelerateDecelerateInterpolator())
        animatorAlpha.setDuration(200)
        animatorAlpha.start()
    }

    // the bottom lane is filled first, then the top lane
    private fun showNextTopGift() {
        // Only the first queued entry is looked at. If neither lane is empty it stays queued, and
        // nothing is removed here.
        if (topQueue == null) return
        val iter: MutableIterator<MutableMap.MutableEntry<String, IMGiftMsg>> = topQueue!!.entries.iterator()
        if (iter.hasNext()) {
            val e: MutableMap.MutableEntry<String, IMGiftMsg> = iter.next()
            val g: IMGiftMsg = e.value
            if (bottomLayout != null && bottomLayout!!.getChildCount() == 0) {
                dequeueAndShow(g, false)
            } else if (topLayout != null && topLayout!!.getChildCount() == 0) {
                dequeueAndShow(g, true)
            }
        }
    }

    /**
     * Shows the first queued text gift only when the bar has no children. fadeOutText empties the
     * bar and then calls this again.
     */
    private fun showNextTextGift() {
        if (textQueue == null) return
        val iter: MutableIterator<MutableMap.MutableEntry<String, IMGiftMsg>> = textQueue!!.entries.iterator()
        if (iter.hasNext()) {
            val e: MutableMap.MutableEntry<String, IMGiftMsg> = iter.next()
            val g: IMGiftMsg = e.value
            if (textBarLayout != null && textBarLayout!!.getChildCount() == 0) {
                showTextGift(g)
            }
        }
    }

    /**
     * Fades the bar's text out while moving it up by up to 13 dp over 300 ms.
     */
    private fun fadeOutText() {
        if (giftTextView == null) {
            return
        }
        val animator = ValueAnimator.ofFloat(1f, 0f)
        animator.addUpdateListener(object : AnimatorUpdateListener {
            var slideStartX: Int = -AppUtil.dp2px(13f)

            override fun onAnimationUpdate(animation: ValueAnimator) {
                var value: Float = animation.getAnimatedValue() as Float
                giftTextView?.setAlpha(value)
                giftTextView?.setTranslationY((1 - value) * slideStartX)
            }
        })
        animator.addListener(object : AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            // Removing the view and clearing textGift frees the bar, so a repeat of the faded gift
            // is queued as a new display.
            override fun onAnimationEnd(animation: Animator) {
                textBarLayout?.removeAllViews()
                textGift = null
                showNextTextGift()
            }
        })
        animator.setInterpolator(AccelerateDecelerateInterpolator())
        animator.setDuration(300)
        animator.start()
    }
}
