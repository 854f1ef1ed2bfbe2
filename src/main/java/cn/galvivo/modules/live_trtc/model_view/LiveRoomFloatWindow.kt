/*
 * Runs two independent queues of floating tips over a live room, each drawn by a
 * LiveFloatTipPresenter. enqueue feeds mixed notify, IM and hour-rank messages into the top
 * container, while enqueueImMsg feeds IM messages into the IM container. Each lane shows one tip
 * at a time, and the presenter's PlayStatusListener callbacks (complete or error) pull the next
 * message, so nothing needs polling. IM text is built from typed segments: text segments become
 * colored spans, and image segments become one-space placeholders that get an image span from a
 * disk cache or, later, from a network load.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import app.config.AppConfig
import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.IMFloatMsg
import cn.galvivo.modules.live_trtc.bean.LiveIMHourRank
import cn.galvivo.modules.live_trtc.bean.LiveNotify
import cn.galvivo.modules.live_trtc.presenter.LiveOptionHandler
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.views.CenteredImageSpan
import cn.galvivo.modules.live_trtc.ui.views.LiveFloatView
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.AppUtil
import cn.galvivo.util.FileMd5Util
import cn.galvivo.util.ImageUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.CollectionUtils

import target.BitmapLoadTarget
import transition.ImageTransition

import java.util.LinkedList

import org.json.JSONException
import org.json.JSONObject

class LiveRoomFloatWindow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Holds LiveNotify, IMFloatMsg and LiveIMHourRank objects for the top lane; enqueue never adds
     * null.
     */
    private val pendingQueue = LinkedList<Any>()
    private val imMsgQueue = LinkedList<IMFloatMsg>()
    /**
     * Busy flag for the top lane. showNextMessage sets it before a tip is shown, and that tip's
     * onComplete or onError clears it.
     */
    private var isShowing = false
    /**
     * Busy flag for the IM lane. Only the presenter's onStart sets it, and onComplete or onError
     * clears it.
     */
    private var isImShowing = false
    /**
     * Message now on the top lane; show methods cast it back to their own type.
     */
    private var currentMsg: Any? = null
    /**
     * Forwarded unchanged into every showFloatTip call.
     */
    private var hasRedPacket = false

    private var roomId: String? = null
    private var isViewer = true

    private var topContainer: LinearLayout? = null
    private var imContainer: LinearLayout? = null
    private var banner: LiveFloatTipPresenter? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.live_window_float_view, this, true)
        topContainer = findViewById(R.id.audience_top_holder)
        imContainer = findViewById(R.id.ll_im_holder)
        banner = LiveFloatTipPresenter()
        // Room id and viewer role are read once here, so changes to LiveUserInfoCache after
        // construction are not seen.
        loadRoomParams()
    }

    fun setHasRedPacket(value: Boolean) {
        hasRedPacket = value
    }

    fun enqueue(msg: Any?) {
        if (msg == null) return
        pendingQueue.add(msg)
        // Starts the lane only when it is idle; otherwise the message waits until the current
        // tip's callback drains it.
        if (!isShowing) showNextMessage()
    }

    fun enqueueImMsg(msg: IMFloatMsg?) {
        if (msg == null) return
        imMsgQueue.add(msg)
        if (!isImShowing) showNextImMessage()
    }

    private fun showNextMessage() {
        if (ValidationUtils.isCollectionEmpty(pendingQueue)) {
            isShowing = false
            return
        }
        // Peeks before removing, so the dispatch below sees the same object that leaves the queue.
        currentMsg = pendingQueue[0]
        if (currentMsg == null) {
            showNextMessage()
            return
        }
        pendingQueue.removeFirst()
        isShowing = true

        // Matches the exact runtime class, so a subclass of these beans falls to else and is
        // skipped.
        when (currentMsg?.javaClass) {
            LiveNotify::class.java -> showNotify()
            IMFloatMsg::class.java -> showImMessage()
            LiveIMHourRank::class.java -> showHourRank()
            else -> showNextMessage()
        }
    }

    /**
     * Shows the next IM-lane tip, or hides the IM container once the queue is empty.
     */
    private fun showNextImMessage() {
        if (CollectionUtils.isEmpty(imMsgQueue)) {
            imContainer?.visibility = View.GONE
            return
        }
        imContainer?.visibility = View.VISIBLE
        // pop removes the head; the queue was just checked to be non-empty.
        val msg: IMFloatMsg? = imMsgQueue.pop()

        var content: CharSequence? = null
        val builder = SpannableStringBuilder()
        if (!CollectionUtils.isEmpty(msg?.systemMsgBean?.list)) {
            for (i in 0 until msg!!.systemMsgBean.list.size) {
                val msgBean = msg.systemMsgBean.list[i]
                // Empty text segments add nothing; image segments are kept even without content.
                if (ValidationUtils.isStringEmpty(msgBean.content) && "text" == msgBean.kind) continue
                var sp: SpannableString? = null
                if ("text" == msgBean.kind) {
                    sp = SpannableString(msgBean.content)
                    // A missing or invalid color leaves the text in its default color.
                    try {
                        sp.setSpan(
                            ForegroundColorSpan(Color.parseColor(msgBean.color)),
                            0, msgBean.content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    } catch (e: RuntimeException) {
                        LogUtil.e(e)
                    }
                } else if ("img" == msgBean.kind) {
                    // One-space placeholder that will carry the image span over its single
                    // character.
                    sp = SpannableString(" ")
                    val url = msgBean.img_url
                    val width = msgBean.img_w
                    val height = msgBean.img_h
                    // Cached icons are keyed by the MD5 of the URL, so the same URL reuses one PNG
                    // file.
                    val tagIconFilePath = AppConfig.externalDir + "live/tag/" + FileMd5Util.md5(url) + ".png"
                    val bitmapCache = ImageUtil.INS.decodeFile(tagIconFilePath, 0, 0)
                    if (bitmapCache != null && !bitmapCache.isRecycled) {
                        // Sizes come in dp and are converted to pixels; a size of 0 becomes 30dp
                        // inside addTagSpan.
                        addTagSpan(sp, AppUtil.dp2px(width.toFloat()), AppUtil.dp2px(height.toFloat()), bitmapCache)
                    } else {
                        val finalContent: SpannableString = sp
                        // Records where the placeholder will sit in builder, because it is
                        // appended only after this call returns.
                        val start = builder.length
                        ImageLoader.loadBitmapWithOptions(context, url, 0, null, object : BitmapLoadTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: ImageTransition<in Bitmap>?) {
                                // Writes the downloaded bitmap to the cache path so later tips
                                // with this URL take the branch above.
                                ImageUtil.INS.saveBitmapToFile(resource, tagIconFilePath, 100, Bitmap.CompressFormat.PNG)
                                addTagSpan(finalContent, AppUtil.dp2px(width.toFloat()), AppUtil.dp2px(height.toFloat()), resource)
                                showTagSpan(imContainer, builder, start, finalContent)
                            }
                            override fun onLoadCleared(drawable: Drawable?) {
                                LogUtil.d("onLoadCleared")
                            }
                        })
                    }
                }
                // append copies the spans present at this moment, so a span added to sp later must
                // be copied in again by showTagSpan.
                if (sp != null) builder.append(sp)
            }
            // An image-only message yields a single space here, which is not empty, so msg.text is
            // used only when every segment was skipped.
            content = builder.toString()
            // This fallback sits inside the list check, so a message with no segments shows an
            // empty text even if msg.text is set.
            if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(msg.text)) {
                builder.append(SpannableString(msg.text))
            }
        }

        val avatar: String? = null
        val iconUrl = msg?.text_icon_url
        val bgUrl = msg?.bg_img_url

        // The context must be an Activity, or this cast throws.
        banner?.showFloatTip(
            imContainer, avatar, iconUrl, bgUrl, builder, 0,
            context as Activity, hasRedPacket, false,
            object : PlayStatusListener {
                override fun onStart() {
                    isImShowing = true
                }
                override fun onComplete() {
                    isImShowing = false
                    showNextImMessage()
                }
                override fun onError() {
                    isImShowing = false
                    showNextImMessage()
                }
                override fun onClick() {
                    if (!TextUtils.isEmpty(msg?.room_id)) {
                        // A viewer tapping a tip for another room is sent there. room_id must
                        // parse as an Int for toInt.
                        if (isViewer && msg?.room_id != roomId) {
                            LiveOptionHandler(context).startLiveFlagged(msg?.room_id?.toInt(), true)
                        }
                    } else if (!TextUtils.isEmpty(msg?.route)) {
                        try {
                            val json = JSONObject(msg?.route)
                            jumpIfOwner(json)
                        } catch (e: JSONException) {
                            LogUtil.e(e)
                        }
                    }
                }
            }
        )
    }

    /**
     * Top-lane version of showNextImMessage: the same segment building, but drawn in topContainer,
     * and its callbacks drive the mixed queue.
     */
    private fun showImMessage() {
        val msg = currentMsg as IMFloatMsg

        var content: CharSequence? = null
        val builder = SpannableStringBuilder()
        // Like the IM-lane version, a missing msg.systemMsgBean is treated as an empty list.
        if (!CollectionUtils.isEmpty(msg.systemMsgBean?.list)) {
            for (i in 0 until msg.systemMsgBean.list.size) {
                val msgBean = msg.systemMsgBean.list[i]
                if (ValidationUtils.isStringEmpty(msgBean.content) && "text" == msgBean.kind) continue
                var sp: SpannableString? = null
                if ("text" == msgBean.kind) {
                    sp = SpannableString(msgBean.content)
                    // A missing or invalid color leaves the text in its default color.
                    try {
                        sp.setSpan(
                            ForegroundColorSpan(Color.parseColor(msgBean.color)),
                            0, msgBean.content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    } catch (e: RuntimeException) {
                        LogUtil.e(e)
                    }
                } else if ("img" == msgBean.kind) {
                    sp = SpannableString(" ")
                    val url = msgBean.img_url
                    val width = msgBean.img_w
                    val height = msgBean.img_h
                    val tagIconFilePath = AppConfig.externalDir + "live/tag/" + FileMd5Util.md5(url) + ".png"
                    val bitmapCache = ImageUtil.INS.decodeFile(tagIconFilePath, 0, 0)
                    if (bitmapCache != null && !bitmapCache.isRecycled) {
                        addTagSpan(sp, AppUtil.dp2px(width.toFloat()), AppUtil.dp2px(height.toFloat()), bitmapCache)
                    } else {
                        val finalContent: SpannableString = sp
                        val start = builder.length
                        ImageLoader.loadBitmapWithOptions(context, url, 0, null, object : BitmapLoadTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: ImageTransition<in Bitmap>?) {
                                ImageUtil.INS.saveBitmapToFile(resource, tagIconFilePath, 100, Bitmap.CompressFormat.PNG)
                                addTagSpan(finalContent, AppUtil.dp2px(width.toFloat()), AppUtil.dp2px(height.toFloat()), resource)
                                // Updates the tip in topContainer, the container this tip was
                                // shown in.
                                showTagSpan(topContainer, builder, start, finalContent)
                            }
                            override fun onLoadCleared(drawable: Drawable?) {
                                LogUtil.d("onLoadCleared")
                            }
                        })
                    }
                }
                if (sp != null) builder.append(sp)
            }
            content = builder.toString()
            if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(msg.text)) {
                builder.append(SpannableString(msg.text))
            }
        }

        val avatar: String? = null
        val iconUrl = msg.text_icon_url
        val bgUrl = msg.bg_img_url

        banner?.showFloatTip(
            topContainer, avatar, iconUrl, bgUrl, builder, 0,
            context as Activity, hasRedPacket, false,
            object : PlayStatusListener {
                override fun onStart() {
                    isShowing = true
                }
                override fun onComplete() {
                    isShowing = false
                    // Clears currentMsg before advancing so the finished message is not kept.
                    currentMsg = null
                    showNextMessage()
                }
                override fun onError() {
                    isShowing = false
                    currentMsg = null
                    showNextMessage()
                }
                override fun onClick() {
                    if (!TextUtils.isEmpty(msg.room_id)) {
                        if (isViewer && msg.room_id != roomId) {
                            LiveOptionHandler(context).startLiveFlagged(msg.room_id.toInt(), true)
                        }
                    } else if (!TextUtils.isEmpty(msg.route)) {
                        try {
                            val json = JSONObject(msg.route)
                            jumpIfOwner(json)
                        } catch (e: JSONException) {
                            LogUtil.e(e)
                        }
                    }
                }
            }
        )
    }

    /**
     * Shows a LiveNotify with its icon as the avatar and its text as plain content.
     */
    private fun showNotify() {
        val msg = currentMsg as LiveNotify
        val avatar = msg.icon_url
        val iconUrl: String? = null
        val content: CharSequence = msg.text
        // A drawable resource id passed in the int slot, with the URL background left null; other
        // callers pass 0 there and a URL instead.
        val bgUrl = R.drawable.live_redpacket_audience_bg

        banner?.showFloatTip(
            topContainer, avatar, iconUrl, null, content, bgUrl,
            context as Activity, hasRedPacket, false,
            object : PlayStatusListener {
                override fun onStart() {
                    isShowing = true
                }
                override fun onComplete() {
                    isShowing = false
                    currentMsg = null
                    showNextMessage()
                }
                override fun onError() {
                    isShowing = false
                    currentMsg = null
                    showNextMessage()
                }
                override fun onClick() {
                    // Tapping jumps along the notify's route only when jumpIfOwner's role check
                    // passes.
                    jumpIfOwner(msg.route)
                }
            }
        )
    }

    /**
     * Builds hour-rank text from its text items only; items of any other kind are dropped.
     */
    private fun showHourRank() {
        val msg = currentMsg as LiveIMHourRank

        val builder = SpannableStringBuilder()
        if (msg.list != null && msg.list!!.size != 0) {
            for (i in 0 until msg.list!!.size) {
                val item = msg.list!![i]
                var span: SpannableString? = null
                if ("text" == item.kind) {
                    // A null content becomes an empty span, and its span range is 0..0.
                    span = SpannableString(item.content ?: "")
                    // No try here, so an unparsable color throws out of showHourRank.
                    span.setSpan(
                        ForegroundColorSpan(Color.parseColor(item.color)),
                        0, item.content?.length ?: 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                if (span != null) {
                    builder.append(span)
                }
            }
        }

        val content: CharSequence = builder
        val avatar = msg.head_icon
        val iconUrl = msg.head_pendant
        val bgUrl = msg.bg_img_url

        banner?.showFloatTip(
            topContainer, avatar, iconUrl, bgUrl, content, 0,
            context as Activity, hasRedPacket, true,
            object : PlayStatusListener {
                override fun onStart() {
                    isShowing = true
                }
                override fun onComplete() {
                    isShowing = false
                    currentMsg = null
                    showNextMessage()
                }
                override fun onError() {
                    isShowing = false
                    currentMsg = null
                    showNextMessage()
                }
                // Hour-rank tips do nothing when tapped.
                override fun onClick() {
                }
            }
        )
    }

    private fun loadRoomParams() {
        // With no liveParam, this yields the text "null", not a null value.
        roomId = LiveUserInfoCache.liveParam?.room_id.toString()
        // No liveParam counts as a viewer.
        isViewer = !(LiveUserInfoCache.liveParam?.isHost ?: false)
    }

    private fun jumpIfOwner(route: JSONObject) {
        // Route jumps happen only for roleType 4; any other role, or a missing liveParam, ignores
        // the tap.
        if (LiveUserInfoCache.liveParam?.roleType == 4) {
            UnifyJumpHandler.INS.jump(context, route, false)
        }
    }

    /**
     * Copies a tag span loaded after the tip was built into its text, and shows the text again on
     * the tip in container while that tip still shows it.
     */
    private fun showTagSpan(container: LinearLayout?, builder: SpannableStringBuilder, start: Int, tagSpan: SpannableString) {
        if (builder.length <= start) return
        // Takes the container's last child as the current tip, if it is a LiveFloatView.
        val tipText = (container?.getChildAt(container.childCount - 1) as? LiveFloatView)?.tvContent
        // Checked before the replace, but the replace swaps a space for the same space, so the
        // plain text does not change either way.
        val shown = TextUtils.equals(tipText?.text?.toString(), builder.toString())
        // Swaps the plain placeholder at start for the spanned one, bringing the image span into
        // builder. For example, with start 5, the range 5..6 is replaced.
        builder.replace(start, start + 1, tagSpan)
        // Only a tip still showing this text is refreshed; a tip that has moved on is left alone.
        if (shown) tipText?.text = builder
    }

    /**
     * Puts the bitmap as a centered image span over the single character of tagSpan, sized width ×
     * height in pixels.
     */
    private fun addTagSpan(tagSpan: SpannableString, width: Int, height: Int, text: Bitmap) {
        var w = width
        var h = height
        // A zero size from the message falls back to 30dp on that axis, so an image with no sizes
        // is drawn at 30dp by 30dp.
        if (w == 0) w = AppUtil.dp2px(30f)
        if (h == 0) h = AppUtil.dp2px(30f)
        val centeredImageSpan = CenteredImageSpan(MyApplication.getAppContext(), text)
        centeredImageSpan.getDrawable().setBounds(0, 0, w, h)
        tagSpan.setSpan(centeredImageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Drops every queued tip when the view leaves the window; a tip already on screen may still
     * call back and then find an empty queue.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pendingQueue.clear()
        imMsgQueue.clear()
    }
}
