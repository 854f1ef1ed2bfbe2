/*
 * Turns each chat entry of a live-room barrage list into styled, clickable text in a single
 * TextView. `convert` handles two kinds of entry. A system message is built piece by piece from
 * its text, image and other parts. A user message gets leading tag icons, a clickable sender name,
 * and then the content. Images are read first from a PNG cache under `AppConfig.EXTERNAL_DIR +
 * "live/tag/"`, named by the MD5 of the URL or tag. On a cache miss they are loaded
 * asynchronously, saved to that path and patched into the text. Taps and presses are passed to
 * `BarrageAdapterListener`.
 */
package cn.galvivo.modules.live_trtc.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import app.config.AppConfig
import app.util2.ImageLoader

import analytics2.StatUtil

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.ChatEntity
import cn.galvivo.modules.live_trtc.ui.views.CenteredImageSpan
import cn.galvivo.util.AppUtil
import cn.galvivo.util.FileMd5Util
import cn.galvivo.util.ImageUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.TextWidthUtil
import cn.galvivo.util.ValidationUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import target.BitmapLoadTarget
import transition.ImageTransition

/**
 * 直播弹幕列表 适配器
 */
class LiveBarragesAdapter(private var mContext: Context, var listener: BarrageAdapterListener?) : BaseQuickAdapter<ChatEntity, BaseViewHolder>(R.layout.item_barrage) {
    // 图片默认尺寸
    private val iconSizePx = AppUtil.dp2px(20.0f)

    // 每个标签占用的字符数
    private val tagSpanCount = 1

    /**
     * Runs on every bind of a row, so the tag, movement method and touch listener are set again
     * each time and never carry over from the previous entry.
     */
    override fun convert(helper: BaseViewHolder, entity: ChatEntity) {
        val textView = helper.getView<TextView>(R.id.content_tv)
        // Records which entity the view shows now; the async image callbacks compare against it by
        // identity before calling setText, so a recycled row is not overwritten with an older
        // entry's text.
        textView.setTag(R.id.content_tv, entity)
        // ClickableSpan only receives taps when the TextView has LinkMovementMethod.
        textView.movementMethod = LinkMovementMethod.getInstance()
        // Returns false so the touch is not consumed and the link movement method can still handle
        // the tap; the listener is told on each ACTION_DOWN.
        textView.setOnTouchListener { v, event ->
            if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                listener?.onTouchDown()
            }
            return@setOnTouchListener false
        }
        if (entity.systemMsgBean != null) { // 系统消息
            val builder = SpannableStringBuilder()
            for (i in 0 until entity.systemMsgBean.list.size) {
                val msgOrigin = entity.systemMsgBean.list[i]
                // Each piece becomes one SpannableString that is appended in list order, so the
                // pieces appear in the same sequence as the list.
                val span: SpannableString = when (msgOrigin.kind) {
                    "text" -> {
                        val color = msgOrigin.color
                        val content = msgOrigin.content
                        val style = msgOrigin.style
                        val span = SpannableString(content)
                        span.setSpan(ForegroundColorSpan(parseColorOrDefault(color, Color.WHITE)), 0, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // Values up to 3 go straight to StyleSpan as Typeface styles; anything
                        // larger becomes Typeface.NORMAL.
                        val fontStyle = if (style <= 3) style else Typeface.NORMAL
                        span.setSpan(StyleSpan(fontStyle), 0, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // Only pieces that carry an option are clickable.
                        if (msgOrigin.option != null) {
                            span.setSpan(object : ClickableSpan() {
                                @SensorsDataInstrumented
                                override fun onClick(widget: View) {
                                    listener?.onOptionClick(msgOrigin.option, msgOrigin.route)
                                    SensorsDataAutoTrackHelper.trackViewOnClick(widget)
                                }

                                // Super is not called, so the link color is not applied and the
                                // ForegroundColorSpan color stays; only the underline is turned
                                // off.
                                override fun updateDrawState(ds: TextPaint) {
                                    ds.isUnderlineText = false
                                }
                            }, 0, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        span
                    }
                    "img" -> {
                        // A single space is used as the placeholder character that the image span
                        // will cover.
                        val span = SpannableString(" ")
                        val img_url = msgOrigin.img_url
                        val img_w = msgOrigin.img_w
                        val img_h = msgOrigin.img_h
                        // Captured before the append at the end of the loop, so it is the index
                        // where this placeholder will sit in builder.
                        val imgStart = builder.length
                        val filename = AppConfig.EXTERNAL_DIR + "live/tag/" + FileMd5Util.md5(img_url) + ".png"
                        val bitmap = ImageUtil.INS.decodeFile(filename, 0, 0)
                        // img_w and img_h are in dp; a zero size falls back to iconSizePx inside
                        // setImageSpan.
                        if (bitmap != null && !bitmap!!.isRecycled()) setImageSpan(span, AppUtil.dp2px(img_w.toFloat()), AppUtil.dp2px(img_h.toFloat()), bitmap!!) else ImageLoader.loadBitmapWithOptions(context, img_url, 0, null, object : BitmapLoadTarget<Bitmap>() {
                            public override fun onResourceReady(resource: Bitmap, transition: ImageTransition<in Bitmap>?) {
                                ImageUtil.INS.saveBitmapToFile(resource, filename, 100, Bitmap.CompressFormat.PNG)
                                setImageSpan(span, AppUtil.dp2px(img_w.toFloat()), AppUtil.dp2px(img_h.toFloat()), resource)
                                // append copied the placeholder into builder, so a span set on
                                // span later does not reach builder; the placeholder character at
                                // imgStart is replaced instead, guarded by the length check.
                                if (builder.length > imgStart) builder.replace(imgStart, imgStart + 1, span)
                                if (textView.getTag(R.id.content_tv) === entity) textView.setText(builder)
                            }

                            public override fun onLoadCleared(drawable: Drawable?) {}
                        })
                        span
                    }
                    else -> {
                        val content = msgOrigin.content
                        val span = SpannableString(content)
                        span.setSpan(ForegroundColorSpan(Color.WHITE), 0, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        span
                    }
                }
                builder.append(span)
            }
            textView.setText(builder)
        } else { // 文本消息
            // This yellow colors the sender name by default, and the content when type is 1.
            val defaultFontColor = "#EFDA4B"
            val content = entity.content
            var senderName = entity.senderName
            // 前面的空格数 = 用户名左边标签数
            var num = 0
            // Names wider than 8 by TextWidthUtil are cut to width 8 and ".." is added.
            if (TextWidthUtil.getTextWidth(senderName) > 8) {
                senderName = TextWidthUtil.truncateByWidth(senderName, 8) + ".."
            }
            val builder = StringBuilder()
            // One leading space is added per tag, and tag i's image later covers index i. Example:
            // two tags, name "Ann", content "hi" gives "  Ann：hi", with icons at 0 and 1 and the
            // name span at 2..6.
            if (ValidationUtils.isCollectionNotEmpty(entity.tags)) {
                num = entity.tags.size
                for (i in 0 until num) {
                    builder.append(" ")
                }
            } else {
                num = 0
            }
            builder.append(senderName).append("：").append(content)
            val span = SpannableString(builder.toString())
            if (ValidationUtils.isCollectionNotEmpty(entity.tags)) {
                for (i in 0 until num) {
                    // A single tag equal to "1" uses a bundled drawable at index 0 and skips
                    // loading.
                    if (entity.tags.size == 1 && entity.tags[0] == "1") {
                        span.setSpan(CenteredImageSpan(MyApplication.getAppContext(), R.drawable.svip_live_chat_room_name), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        continue
                    }
                    // Each tag string serves as both the image URL and the cache key.
                    val filename = AppConfig.EXTERNAL_DIR + "live/tag/" + FileMd5Util.md5(entity.tags[i]) + ".png"
                    val bitmap = ImageUtil.INS.decodeFile(filename, 0, 0)
                    if (bitmap != null && !bitmap!!.isRecycled()) {
                        val span0: DynamicDrawableSpan = CenteredImageSpan(MyApplication.getAppContext(), bitmap!!)
                        val width = bitmap.width
                        val height = bitmap.height
                        // The size is taken from the bitmap's pixels divided by 4 and read as dp;
                        // an 80x40 bitmap gets bounds dp2px(20) by dp2px(10).
                        span0.drawable.setBounds(0, 0, AppUtil.dp2px(width / 4f), AppUtil.dp2px(height / 4f))
                        span.setSpan(span0, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    } else {
                        ImageLoader.loadBitmapWithOptions(context, entity.tags[i], 0, null, object : BitmapLoadTarget<Bitmap>() {
                            public override fun onResourceReady(resource: Bitmap, transition: ImageTransition<in Bitmap>?) {
                                ImageUtil.INS.saveBitmapToFile(resource, filename, 100, Bitmap.CompressFormat.PNG)
                                val span0: DynamicDrawableSpan = CenteredImageSpan(MyApplication.getAppContext(), resource)
                                val width = resource.width
                                val height = resource.height
                                span0.drawable.setBounds(0, 0, AppUtil.dp2px(width / 4f), AppUtil.dp2px(height / 4f))
                                // Captures this iteration's i, so the late image lands on its own
                                // placeholder; the text is then set again so the new span shows.
                                span.setSpan(span0, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                if (textView.getTag(R.id.content_tv) === entity) textView.setText(span)
                            }

                            public override fun onLoadCleared(drawable: Drawable?) {
                                LogUtil.log("LiveBarragesAdapter", "onLoadCleared")
                            }
                        })
                    }
                }
            }
            // The span covers the name plus the full-width colon and starts after the tag
            // placeholders (num * tagSpanCount); without tags it runs from 0 to senderName.length
            // + 1.
            span.setSpan(object : ClickableSpan() {
                @SensorsDataInstrumented
                override fun onClick(widget: View) {
                    // The identity callback fires only for a non-empty identity, but the stat
                    // event is recorded on every tap.
                    if (ValidationUtils.isStringNotEmpty(entity.identity)) {
                        listener?.onIdentityClick(entity.identity)
                    }
                    StatUtil.onEvent(52003010)
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // A type 1 entry shows a white name. Other entries use userNameColor, or the
                    // default yellow when it is empty or cannot be parsed.
                    if (entity.type == 1) {
                        ds.color = Color.WHITE
                    } else {
                        if (ValidationUtils.isStringNotEmpty(entity.userNameColor)) {
                            ds.color = parseColorOrDefault(entity.userNameColor, Color.parseColor(defaultFontColor))
                        } else {
                            ds.color = Color.parseColor(defaultFontColor) //默认颜色
                        }
                    }
                    ds.isUnderlineText = false
                }
            }, if (ValidationUtils.isCollectionEmpty(entity.tags)) 0 else num * tagSpanCount, if (ValidationUtils.isCollectionEmpty(entity.tags)) senderName.length + 1 else senderName.length + 1 + num * tagSpanCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Content runs from the end of the name span to the end of the text. It is yellow for
            // type 1 and white otherwise.
            if (entity.type == 1) {
                span.setSpan(ForegroundColorSpan(Color.parseColor(defaultFontColor)), if (ValidationUtils.isCollectionEmpty(entity.tags)) senderName.length + 1 else senderName.length + 1 + num * tagSpanCount, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                span.setSpan(ForegroundColorSpan(Color.WHITE), if (ValidationUtils.isCollectionEmpty(entity.tags)) senderName.length + 1 else senderName.length + 1 + num * tagSpanCount, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (entity.drawable != null) {
                    entity.drawable.setBounds(0, 0, iconSizePx, iconSizePx)
                    // The trailing icon is a square of iconSizePx and covers the last character of
                    // the text rather than adding a new one.
                    span.setSpan(CenteredImageSpan(entity.drawable), builder.length - 1, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            textView.setText(span)
        }
    }

    /**
     * Returns defaultColor for null or empty input, and for strings that Color.parseColor rejects
     * with IllegalArgumentException.
     */
    private fun parseColorOrDefault(color: String?, defaultColor: Int): Int {
        if (color.isNullOrEmpty()) return defaultColor
        return try {
            Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            defaultColor
        }
    }

    /**
     * Puts the bitmap over the first character of span. A width or height of 0 is replaced by
     * iconSizePx, so an image without a size is drawn as a 20dp square.
     */
    private fun setImageSpan(span: SpannableString, span_w: Int, span_h: Int, bitmap: Bitmap) {
        val span_w = if (span_w == 0) iconSizePx else span_w
        val span_h = if (span_h == 0) iconSizePx else span_h
        val span0 = CenteredImageSpan(MyApplication.getAppContext(), bitmap)
        span0.drawable.setBounds(0, 0, span_w, span_h)
        span.setSpan(span0, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Implemented by the host. It receives a sender identity when the name is tapped, every press
     * down in a row, and a system-message option with its route.
     */
    interface BarrageAdapterListener {
        fun onIdentityClick(id: String)
        fun onTouchDown()
        fun onOptionClick(id: String, route: Map<Any, Any>?)
    }
}
