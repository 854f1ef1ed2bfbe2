/*
 * Binds chat messages into one TextView per list row, building styled spannable text from each
 * ChatEntity. A system message is assembled from its item list as images, styled or clickable
 * text, and plain white text. A user message is laid out as tag icon placeholders, a clickable
 * colored sender name with a full-width colon, and then the content. Tag and item bitmaps are
 * first read from a PNG cache under the external dir, keyed by the MD5 of their URL. On a miss
 * they load asynchronously, are written to that cache, and are spliced into the text only if the
 * view still shows the same characters.
 */
package cn.galvivo.modules.course_room.adapter

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import analytics2.StatUtil

import app.config.AppConfig
import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.ChatEntity
import cn.galvivo.modules.live_trtc.ui.views.CenteredImageSpan
import cn.galvivo.util.AppUtil
import cn.galvivo.util.FileMd5Util
import cn.galvivo.util.ImageUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.TextWidthUtil
import cn.galvivo.util.isCollectionEmpty
import cn.galvivo.util.isCollectionNotEmpty
import cn.galvivo.util.isStringNotEmpty

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import target.BitmapLoadTarget
import transition.ImageTransition

/**
 * The listener is mutable and nullable, and every callback is skipped while it is null, so a row
 * can be bound with no listener set.
 */
class CourseBarragesAdapter(var listener: OnBarrageActionListener?) : BaseQuickAdapter<ChatEntity, BaseViewHolder>(R.layout.course_item_course_msg) {
    /**
     * The size of 20dp in pixels, used as the fallback width and height for image items that
     * report 0, and as the square bounds for the entity's own drawable.
     */
    private val iconSize = AppUtil.dp2px(20f)
    /**
     * The number of placeholder characters per tag. It must match the single space appended per
     * tag below, because every span offset after the tags is computed from it.
     */
    private val tagLength = 1

    /**
     * Each bind fully rebuilds the row's text and reinstalls the touch listener. Rows are reused,
     * so nothing from a previous message may survive here.
     */
    override fun convert(helper: BaseViewHolder, entity: ChatEntity) {
        val tvMsgContent = helper.getView<TextView>(R.id.tv_msg_content)
        // LinkMovementMethod is what routes taps to the ClickableSpans (option items and sender
        // name). Without it, those spans render but never receive clicks.
        tvMsgContent.movementMethod = LinkMovementMethod.getInstance()
        // Returning false leaves the event unconsumed, so the movement method still handles span
        // clicks. The listener is told only on ACTION_DOWN, once per gesture.
        tvMsgContent.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                event?.run {
                    if (action == MotionEvent.ACTION_DOWN) {
                        listener?.onBarrageTouched()
                    }
                }
                return false
            }
        })
        // A system message takes priority. The sender name, content and tags are ignored whenever
        // systemMsgBean is set.
        if (entity.systemMsgBean != null) {
            val systemMsgBean = entity.systemMsgBean ?: return
            val builder = SpannableStringBuilder()
            for (i in systemMsgBean.list.indices) {
                val systemMsgItem = systemMsgBean.list[i]
                val spannableString: SpannableString
                if (systemMsgItem.kind == "img") {
                    // An image item occupies a single space that the image span draws over. Its
                    // offset in the builder is remembered so that a late-arriving bitmap can
                    // replace exactly that character.
                    spannableString = SpannableString(" ")
                    val start = builder.length
                    val url = systemMsgItem.img_url
                    val width = systemMsgItem.img_w
                    val height = systemMsgItem.img_h
                    // The cache path for the image: external dir plus live/tag/ plus the MD5 of
                    // the URL plus .png. The same URL always maps to the same file, which is
                    // shared with the tag icons below.
                    val filePath = AppConfig.externalDir + "live/tag/" + FileMd5Util.md5(url) + ".png"
                    val decodeBitmap = ImageUtil.INS.decodeFile(filePath, 0, 0)
                    if (decodeBitmap != null && !decodeBitmap.isRecycled) {
                        // The item's width and height are in dp and converted to pixels here. A
                        // zero becomes iconSize inside insertImageSpan.
                        insertImageSpan(spannableString, AppUtil.dp2px(width.toFloat()), AppUtil.dp2px(height.toFloat()), decodeBitmap)
                    } else {
                        // On a cache miss, the text is first shown with a blank space in this
                        // slot. The bitmap is saved to the cache path as PNG at quality 100, so
                        // later binds hit the synchronous branch.
                        ImageLoader.loadBitmapWithOptions(context, url, 0, null, object : BitmapLoadTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: ImageTransition<in Bitmap>?) {
                                ImageUtil.INS.saveBitmapToFile(
                                    resource,
                                    filePath, 100, Bitmap.CompressFormat.PNG
                                )
                                // Called asynchronously after the text is already set, so the
                                // image span is copied into the builder and the text is set again
                                // while the view still shows this message.
                                insertImageSpan(
                                    spannableString, AppUtil.dp2px(
                                        width.toFloat()
                                    ), AppUtil.dp2px(height.toFloat()), resource
                                )
                                // Two conditions must hold. The builder must still contain the
                                // placeholder position, and the view's current characters must
                                // equal the builder's, which checks that a recycled row has not
                                // been rebound to another message.
                                if (builder.length > start && tvMsgContent.text.toString() == builder.toString()) {
                                    // This replaces just the one placeholder space with the
                                    // span-bearing string, so the text length and all other item
                                    // offsets stay unchanged.
                                    builder.replace(start, start + 1, spannableString)
                                    tvMsgContent.text = builder
                                }
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                                LogUtil.log("CourseBarragesAdapter", "onLoadCleared")
                            }
                        })

                    }
                } else if (systemMsgItem.kind == "text") {
                    val color = systemMsgItem.color
                    val text = systemMsgItem.content
                    var font = systemMsgItem.style
                    spannableString = SpannableString(text)
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so the item color must be a valid color string.
                    spannableString.setSpan(
                        ForegroundColorSpan(Color.parseColor(color)),
                        0,
                        text.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // StyleSpan expects a Typeface style from 0 to 3 (normal, bold, italic, bold
                    // italic). Larger values fall back to normal.
                    if (font > 3) {
                        font = 0
                    }
                    spannableString.setSpan(
                        StyleSpan(font), 0, text.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // Only items with an option become clickable. The click forwards the message
                    // identity together with this item's option and route.
                    if (systemMsgItem.option != null) {
                        spannableString.setSpan(object : ClickableSpan() {
                            override fun updateDrawState(ds: TextPaint) {
                                // The superclass is not called, so the link color is not applied
                                // either, and the ForegroundColorSpan set above stays visible.
                                ds.isUnderlineText = false
                            }

                            @SensorsDataInstrumented
                            override fun onClick(widget: View) {
                                listener?.onOptionClick(entity.identity, systemMsgItem.option, systemMsgItem.route)
                                SensorsDataAutoTrackHelper.trackViewOnClick(widget)
                            }
                        }, 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }

                } else {
                    // Any kind other than img or text is shown as its content in white, with no
                    // click handling.
                    val text = systemMsgItem.content
                    spannableString = SpannableString(text)
                    spannableString.setSpan(
                        ForegroundColorSpan(Color.WHITE), 0, text.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                // Pieces are appended in list order. Image offsets recorded earlier therefore stay
                // valid, because every piece is appended after them.
                builder.append(spannableString)
            }
            tvMsgContent.text = builder
        } else {
            val content = entity.content
            var name = entity.senderName

            val spannableStringBuilder = StringBuilder()
            // Names wider than 8 by TextWidthUtil's measure are cut to that width and given "..".
            // All span offsets below use this shortened name's length.
            if (TextWidthUtil.getTextWidth(name) > 8) {
                name = TextWidthUtil.truncateByWidth(name, 8) + ".."
            }
            // One placeholder character per tag icon, plus a separating space
            if (entity.tags.isCollectionNotEmpty()) {
                for (i in entity.tags.indices) {
                    spannableStringBuilder.append(" ")
                }
                spannableStringBuilder.append(" ")
            }
            spannableStringBuilder.append(name)
            spannableStringBuilder.append("：")
            spannableStringBuilder.append(content)
            // The text layout is: one space per tag, one space, the name, the colon, then the
            // content.
            val spannableString = SpannableString(spannableStringBuilder.toString())

            if (entity.tags.isCollectionNotEmpty()) {
                for (i in entity.tags.indices) {
                    // When the tag list is exactly one element equal to "1", the bundled mipmap
                    // icon is used instead of loading a URL, and the loop moves on.
                    if (entity.tags.size == 1 && entity.tags[0] == "1") {
                        spannableString.setSpan(
                            CenteredImageSpan(
                                MyApplication.getAppContext(),
                                R.mipmap.course_msb_tag
                            ), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        continue
                    }
                    // Any other tag value is treated as an image URL and cached under the same
                    // MD5-keyed scheme as the system message images.
                    val filePath =
                        AppConfig.externalDir + "live/tag/" + FileMd5Util.md5(entity.tags[i]) + ".png"
                    val decodeFile = ImageUtil.INS.decodeFile(filePath, 0, 0)
                    if (decodeFile != null && !decodeFile.isRecycled) {
                        val centeredImageSpan =
                            CenteredImageSpan(MyApplication.getAppContext(), decodeFile)
                        val width = decodeFile.width
                        val height = decodeFile.height
                        // Tag bitmaps are drawn at a quarter of their pixel size, read as dp. For
                        // example, an 80 by 32 bitmap becomes 20dp by 8dp converted to pixels.
                        centeredImageSpan.drawable.setBounds(
                            0,
                            0,
                            AppUtil.dp2px(width / 4f),
                            AppUtil.dp2px(
                                height / 4f
                            )
                        )
                        // The span for tag i covers only placeholder character i, so each tag gets
                        // its own slot.
                        spannableString.setSpan(
                            centeredImageSpan, i, i + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    } else {
                        // On a miss, the slot stays a blank space until the load completes. The
                        // callback captures the loop index i, so it still targets the right
                        // placeholder.
                        ImageLoader.loadBitmapWithOptions(
                            context,
                            entity.tags[i],
                            0,
                            null,
                            object : BitmapLoadTarget<Bitmap>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: ImageTransition<in Bitmap>?
                                ) {
                                    ImageUtil.INS.saveBitmapToFile(
                                        resource,
                                        filePath, 100, Bitmap.CompressFormat.PNG
                                    )
                                    val centeredImageSpan = CenteredImageSpan(
                                        MyApplication.getAppContext(),
                                        resource
                                    )
                                    val width = resource.width
                                    val height = resource.height
                                    centeredImageSpan.drawable.setBounds(
                                        0,
                                        0,
                                        AppUtil.dp2px(width / 4f),
                                        AppUtil.dp2px(height / 4f)
                                    )
                                    // This runs after the text has already been assigned, on the
                                    // same SpannableString instance. The text is set again only
                                    // while the view still shows this message.
                                    spannableString.setSpan(
                                        centeredImageSpan, i, i + 1,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                    if (tvMsgContent.text.toString() == spannableString.toString()) {
                                        tvMsgContent.text = spannableString
                                    }
                                }

                                override fun onLoadCleared(placeholder: Drawable?) {
                                    LogUtil.log("onLoadCleared")
                                }
                            })
                    }
                }
            }

            val stringSpan = object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Type 1 draws the sender name in white and the content in the yellow used
                    // below. Other types reverse this, using the entity's own name color or the
                    // default yellow for the name, with white content.
                    if (entity.getType() == 1) {
                        ds.color = Color.WHITE
                    } else {
                        if (entity.userNameColor.isStringNotEmpty()) {
                            // userNameColor goes through Color.parseColor, so an invalid string
                            // throws during binding.
                            ds.color = Color.parseColor(entity.userNameColor)
                        } else {
                            ds.color = Color.parseColor("#EFDA4B")
                        }
                    }
                    ds.isUnderlineText = false
                }

                @SensorsDataInstrumented
                override fun onClick(widget: View) {
                    // The identity click is skipped for an empty identity, but the click is still
                    // recorded in the analytics calls below.
                    if (entity.identity.isStringNotEmpty()) {
                        listener?.onIdentityClick(entity.identity)
                    }
                    StatUtil.onEvent(52003010)
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget)
                }
            }
            // The clickable name span starts after the tag placeholders and covers the name plus
            // the full-width colon. With two tags and a five-char name it spans 3 to 9; without
            // tags it spans 0 to 6.
            spannableString.setSpan(stringSpan, if (entity.tags.isCollectionEmpty()) 0 else entity.tags.size * tagLength + 1, if (entity.tags.isCollectionEmpty()) name.length+1 else name.length + 2 + entity.tags.size * tagLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (entity.getType() == 1) {
                val colorSpan = ForegroundColorSpan(Color.parseColor("#EFDA4B"))
                // The content color span runs from just after the colon to the end of the text.
                // With no tags and a five-character name, that is from 6 to the end.
                spannableString.setSpan(colorSpan, if (entity.tags.isCollectionEmpty()) name.length + 1 else name.length + 2 + entity.tags.size * tagLength, spannableStringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                val colorSpan = ForegroundColorSpan(Color.WHITE)
                spannableString.setSpan(
                    colorSpan,
                    if (entity.tags.isCollectionEmpty()) name.length + 1 else name.length + 2 + entity.tags.size * tagLength,
                    spannableStringBuilder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                if (entity.drawable != null) {
                    val drawable = entity.drawable
                    // The entity drawable is given square iconSize bounds before it is wrapped, so
                    // it shows at 20dp whatever its intrinsic size.
                    drawable!!.setBounds(0, 0, iconSize, iconSize)
                    val centeredImageSpan = CenteredImageSpan(drawable)
                    // The icon span covers the last character of the whole text and draws in its
                    // place. When the content is empty, that character is the colon.
                    spannableString.setSpan(
                        centeredImageSpan,
                        spannableStringBuilder.length - 1,
                        spannableStringBuilder.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }

            // Tag icons that arrive later are added to this same SpannableString instance, and it
            // is assigned again if the view still shows it.
            tvMsgContent.text = spannableString
        }

    }

    /**
     * Attaches the bitmap over the first character of the given string, so callers pass a string
     * whose first character is a placeholder. A width or height of 0 is replaced by iconSize on
     * that axis only.
     */
    fun insertImageSpan(spannableString: SpannableString, width: Int, height: Int, decodeBitmap: Bitmap) {
        val w = if ( width ==0) iconSize else width
        val h = if ( height ==0) iconSize else height
        val centeredImageSpan = CenteredImageSpan(MyApplication.getAppContext(), decodeBitmap)
        centeredImageSpan.drawable.setBounds(0, 0, w, h)
        spannableString.setSpan(centeredImageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * The callbacks the row raises. The adapter only reports events and leaves navigation or
     * handling to the implementer.
     */
    interface OnBarrageActionListener {
        fun onIdentityClick(identity: String)
        /**
         * The identity may be null and the route may be null. The option is passed only from items
         * whose option is non-null.
         */
        fun onOptionClick(identity: String?, option: String, route: Map<Any, Any>?)
        /**
         * Called on every ACTION_DOWN on the message text, including touches that later become
         * span clicks.
         */
        fun onBarrageTouched()
    }
}
