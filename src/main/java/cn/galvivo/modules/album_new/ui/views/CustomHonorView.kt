/*
 * Builds an overlay of honor artwork (background and overlay images, a framed image, a name label,
 * a play label and stickers) by scaling design coordinates to the pixel size of a QuanPlayer or
 * its texture view, then shows it for a time taken from frame_count. attachHonorPiece is the
 * central path: it detaches and clears the view, builds content through addPieceContent, adds
 * itself to the player or a container, and schedules removeRunnable on the app's UI handler.
 * bindPlayCallback and bindFinishCallback register player listeners that post attachHonorPiece
 * with a stored piece, while isShowing stops a play request from attaching again during display.
 * release cancels the pending removal, clears both player listeners and drops the references.
 */
package cn.galvivo.modules.album_new.ui.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.main.ui.views.QuanPlayer
import cn.galvivo.ui.activity.bean.HonorPieceBean
import cn.galvivo.ui.activity.bean.HonorPieceData
import cn.galvivo.ui.activity.bean.HonorSticker
import cn.galvivo.ui.activity.bean.OriginConfigData
import cn.galvivo.ui.activity.bean.ScaleData
import cn.galvivo.util.inflater
import cn.galvivo.utilcode.util.DensityUtils

import app.util2.ImageLoader
import app.util2.StringUtils

class CustomHonorView : FrameLayout {
    /**
     * Player from the latest attach; removeRunnable detaches from it and release clears its two
     * listeners.
     */
    private var quanPlayer: QuanPlayer? = null
    /**
     * Set only in the non-texture branch of attachHonorPiece, to the container when one is given
     * or null otherwise; removeRunnable hides it.
     */
    private var parentLayout: FrameLayout? = null
    /**
     * Copy of showInFinish from the latest attach; picks the value passed to
     * honorPieceRemoveListener and whether the share view is requested on removal.
     */
    private var showShareOnRemove = false
    /**
     * True from attachHonorPiece until removeRunnable runs; onPlayRequested reads it to skip
     * attaching while the overlay is up.
     */
    private var isShowing = false
    private var honorPieceRemoveListener: ((Boolean) -> Unit)? = null
    private var replayCallBack: (() -> Unit)? = null
    private var showHonorCallBack: ((Boolean) -> Unit)? = null
    /**
     * Kept apart from finishPieceBean so the play listeners and the finish listener each attach
     * their own piece.
     */
    private var currentPieceBean: HonorPieceBean? = null
    private var finishPieceBean: HonorPieceBean? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    // Removes the honor view once its display time is over
    private var removeRunnable: Runnable = Runnable {
        // attachHonorPiece may have put this view in the player or in the container, so removal is
        // tried on both.
        isShowing = false
        quanPlayer?.removeView(this)
        parentLayout?.removeView(this)
        parentLayout?.visibility = View.GONE
        // A finish-time display reports false and asks the player for its share view; any other
        // display reports true.
        if (showShareOnRemove) {
            honorPieceRemoveListener?.invoke(false)
            quanPlayer?.showShareViewIfNeeded()
        } else {
            honorPieceRemoveListener?.invoke(true)
        }
    }

    fun attachHonorPiece(piece: HonorPieceBean?, player: QuanPlayer, showInFinish: Boolean, container: FrameLayout?) {
        // With a null container the comparison is null != -1, which is true, but the safe call
        // makes the removal a no-op.
        if (container?.indexOfChild(this) != -1) {
            container?.removeView(this)
        }
        if (player.indexOfChild(this) != -1) {
            player.removeView(this)
        }
        // Clears content from any earlier attach so repeated attaches rebuild rather than stack
        // children.
        removeAllViews()
        val textureView = player.textureView
        val screen = player.screen
        // On screen 1 with a texture view, content is scaled to the texture size and the view is
        // centred in the player, 3 dp larger than the texture on each axis.
        if (screen == 1 && textureView != null) {
            val virtuleHeight = textureView.height
            val virtuleWidth = textureView.width
            addPieceContent(piece, OriginConfigData(virtuleWidth.toFloat(), virtuleHeight.toFloat()))
            player.addView(this, FrameLayout.LayoutParams(textureView.width + DensityUtils.dp2px(3.0f), textureView.height + DensityUtils.dp2px(3.0f), Gravity.CENTER))
        } else {
            // Uses the player's current size; if the player has not been laid out yet both are 0,
            // every scaled box and font size becomes 0.
            val playerHeight = player.height
            val playerWidth = player.width
            addPieceContent(piece, OriginConfigData(playerWidth.toFloat(), playerHeight.toFloat()))
            if (container != null) {
                container.addView(this)
                container.visibility = View.VISIBLE
                parentLayout = container
            } else {
                parentLayout = null
                player.addView(this)
            }
        }
        // State is set after the view is placed, and before the removal is scheduled, so
        // removeRunnable sees this attach's values.
        showShareOnRemove = showInFinish
        quanPlayer = player
        isShowing = true
        // The finish path has already sent showHonorCallBack(true) before posting, so only other
        // attaches send false here.
        if (!showInFinish) {
            showHonorCallBack?.invoke(false)
        }
        // Missing frame_count falls back to 40, which the timing below turns into two seconds.
        val duration = piece?.background?.json_conf?.param?.frame_count ?: 40
        // The display time converts frame_count at 20 frames per second: the default 40 frames
        // gives 40 / 20.0 * 1000 = 2000 ms. Earlier posts of removeRunnable are cancelled
        // here, so a second attach before the first delay ends leaves only one pending.
        MyApplication.getUiHandler().removeCallbacks(removeRunnable)
        MyApplication.getUiHandler().postDelayed(removeRunnable, (duration / 20.0 * 1000).toLong())
    }

    /**
     * Both images fill the view with FIT_XY; the overlay is added second, so it draws above the
     * background.
     */
    private fun addBackgroundViews(piece: HonorPieceBean?) {
        val bgView = ImageView(context)
        bgView.layoutParams = createLayoutParams()
        bgView.scaleType = ImageView.ScaleType.FIT_XY
        ImageLoader.loadImageWithDefaults(context, piece?.background?.json_conf?.param?.background_image_url ?: "", 0, bgView)
        addView(bgView)
        val overlayView = ImageView(context)
        overlayView.layoutParams = createLayoutParams()
        overlayView.scaleType = ImageView.ScaleType.FIT_XY
        ImageLoader.loadImageWithDefaults(context, piece?.background?.json_conf?.param?.background_overlay_url ?: "", 0, overlayView)
        addView(overlayView)
    }

    private fun addPieceContent(piece: HonorPieceBean?, origin: OriginConfigData) {
        // Worked example: a 1080x1920 texture with the default 720x1280 design size gives
        // widthScale 1.5 and heightScale 1.5, and isLandOrientation is false because width is not
        // greater than height.
        val scale = ScaleData(origin.width.toFloat() / (piece?.background?.json_conf?.param?.size?.w ?: 720),
                origin.height.toFloat() / (piece?.background?.json_conf?.param?.size?.h ?: 1280),
                origin.width > origin.height)
        val stickers = piece?.background?.data?.stickers
        // Add order is drawing order: backgrounds at the bottom, then frame, name, play text, and
        // stickers on top.
        addBackgroundViews(piece)
        addFrameImage(piece?.background?.data, scale)
        addNameText(piece?.background?.data, scale)
        addPlayText(piece?.background?.data, scale)
        addStickers(stickers, scale)
    }

    private fun addPlayText(data: HonorPieceData?, scale: ScaleData) {
        // Boxes scale per axis but font size follows widthScale only; the default 14 at widthScale
        // 1.5 becomes 21 px.
        val x = (data?.play_frame?.x ?: 9) * scale.widthScale
        val y = (data?.play_frame?.y ?: 5) * scale.heightScale
        val w = (data?.play_frame?.w ?: 27) * scale.widthScale
        val h = (data?.play_frame?.h ?: 27) * scale.heightScale
        val fontSize = (data?.play_font_size ?: 14) * scale.widthScale
        val textView = TextView(context)
        textView.text = data?.play ?: ""
        // Landscape centres the text vertically in its box, portrait centres it horizontally.
        textView.gravity = (if (scale.isLandOrientation) Gravity.CENTER_VERTICAL else Gravity.CENTER_HORIZONTAL)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, which
        // would stop building the overlay.
        textView.setTextColor(Color.parseColor(data?.play_text_color ?: "#ffffff"))

        val layoutParams = createLayoutParams(w.toInt(), h.toInt())
        layoutParams.leftMargin = x.toInt()
        layoutParams.topMargin = y.toInt()
        textView.layoutParams = layoutParams
        addView(textView)
    }

    /**
     * A null list adds nothing; each entry, even a null one with the 9, 9, 107, 107 defaults, adds
     * an image and a text holder sharing the same box.
     */
    private fun addStickers(stickers: List<HonorSticker?>?, scale: ScaleData) {
        if (stickers != null) {
            for (sticker in stickers) {
                val x = (sticker?.data?.frame?.x ?: 9) * scale.widthScale
                val y = (sticker?.data?.frame?.y ?: 9) * scale.heightScale
                val w = (sticker?.data?.frame?.w ?: 107) * scale.widthScale
                val h = (sticker?.data?.frame?.h ?: 107) * scale.heightScale

                val titleFontSize = (sticker?.data?.title_font_size ?: 14) * scale.widthScale
                val subTitleFontSize = (sticker?.data?.subtitle_font_size ?: 14) * scale.widthScale

                val imageView = ImageView(context)
                // Declared var because a fresh params object is built below for the holder; two
                // views must not share one LayoutParams.
                var layoutParams = createLayoutParams(w.toInt(), h.toInt())
                layoutParams.topMargin = y.toInt()
                layoutParams.leftMargin = x.toInt()
                imageView.layoutParams = layoutParams
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP

                ImageLoader.loadImageWithDefaults(context, sticker?.json_conf?.param?.apng_url ?: "", 0, imageView)
                addView(imageView)

                val titleText = TextView(context)
                titleText.setTextColor(Color.parseColor(sticker?.data?.title_text_color ?: "#ffffff"))
                titleText.text = sticker?.data?.title ?: ""
                titleText.typeface = Typeface.DEFAULT_BOLD
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize)
                titleText.layoutParams = createLayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)

                val stickerHolder = LinearLayout(context)
                stickerHolder.orientation = LinearLayout.VERTICAL
                stickerHolder.gravity = Gravity.CENTER
                layoutParams = createLayoutParams(w.toInt(), h.toInt())
                layoutParams.topMargin = y.toInt()
                layoutParams.leftMargin = x.toInt()
                stickerHolder.layoutParams = layoutParams

                // The holder is a vertical LinearLayout with centred gravity, so the title and
                // optional subtitle stack in the middle of the sticker box.
                stickerHolder.addView(titleText)

                val subTitle = sticker?.data?.subtitle
                // The subtitle view is added only when StringUtils.isNotEmpty passes, so a holder
                // may hold just the title.
                if (StringUtils.isNotEmpty(subTitle)) {
                    val subTitleText = TextView(stickerHolder.context)
                    subTitleText.layoutParams = createLayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                    subTitleText.setTextColor(Color.parseColor(sticker?.data?.subtitle_text_color ?: "#ffffff"))
                    subTitleText.text = sticker?.data?.subtitle ?: ""
                    subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleFontSize)
                    stickerHolder.addView(subTitleText)
                }
                // Added after the image, so the texts draw over the sticker picture.
                addView(stickerHolder)
            }

        }
    }

    private fun addNameText(data: HonorPieceData?, scale: ScaleData) {
        val x = (data?.name_frame?.x ?: 9) * scale.widthScale
        val y = (data?.name_frame?.y ?: 5) * scale.heightScale
        val w = (data?.name_frame?.w ?: 27) * scale.widthScale
        val h = (data?.name_frame?.h ?: 27) * scale.heightScale
        // Same scaling as the play text, but this label is ellipsized at the end and its width is
        // limited through maxEms.
        val fontSize = (data?.name_font_size ?: 14) * scale.widthScale

        val textView = TextView(context)
        textView.text = data?.name ?: ""
        textView.setTextColor(Color.parseColor(data?.name_text_color ?: "#ffffff"))
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.gravity = (if (scale.isLandOrientation) Gravity.CENTER_VERTICAL else Gravity.CENTER_HORIZONTAL)
        textView.maxEms = 10//最多显示10个字符宽度，否则缩成省略号
        val layoutParams = createLayoutParams(w.toInt(), h.toInt())
        layoutParams.leftMargin = x.toInt()
        layoutParams.topMargin = y.toInt()
        textView.layoutParams = layoutParams
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
        addView(textView)
    }

    private fun addFrameImage(data: HonorPieceData?, scale: ScaleData) {
        val x = data?.frame?.x ?: 9
        val y = data?.frame?.y ?: 5
        val w = data?.frame?.w ?: 27
        val h = data?.frame?.h ?: 27
        // Inflated without attaching; only the inner image_view gets scaled params, while the
        // inflated root keeps the params from its layout file.
        val itemView = inflater.inflate(R.layout.layout_honor_view, this, false)
        val imageView = itemView.findViewById<ImageView>(R.id.image_view)
        // Unlike the other add methods, coordinates are scaled here at use; the arithmetic is the
        // same.
        val layoutParams = createLayoutParams((w * scale.widthScale).toInt(), (h * scale.heightScale).toInt())
        layoutParams.leftMargin = (x * scale.widthScale).toInt()
        layoutParams.topMargin = (y * scale.heightScale).toInt()
        imageView.layoutParams = layoutParams
        ImageLoader.loadImageWithDefaults(context, data?.url ?: "", 0, imageView)
        addView(itemView)
    }

    /**
     * Both dimensions default to MATCH_PARENT, which the background images rely on to fill the
     * view.
     */
    private fun createLayoutParams(width: Int = FrameLayout.LayoutParams.MATCH_PARENT, height: Int = FrameLayout.LayoutParams.MATCH_PARENT): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(width, height)
    }

    fun release() {
        // Cancelling first keeps a queued removeRunnable from acting on the player and container
        // after they are cleared.
        MyApplication.getUiHandler().removeCallbacks(removeRunnable)
        quanPlayer?.setPlayCallbackListener(null)
        quanPlayer?.setPlayFinishCallbackListener(null)

        quanPlayer = null
        parentLayout = null
        removeAllViews()
    }

    /**
     * Receives true after a normal display and false after a finish-time display.
     */
    fun setHonorPieceRemoveListener(removeCallBack: (isFinished: Boolean) -> Unit) {
        honorPieceRemoveListener = removeCallBack
    }

    fun setReplayCallBack(replayCallBack: () -> Unit) {
        this.replayCallBack = replayCallBack
    }

    fun setShowHonorCallBack(showHonorCallBack: (isRemove: Boolean) -> Unit) {
        this.showHonorCallBack = showHonorCallBack
    }

    /**
     * The piece is stored in a field read when the posted block runs, so a later bindPlayCallback
     * changes which piece an already registered listener shows.
     */
    fun bindPlayCallback(piece: HonorPieceBean?, player: QuanPlayer, container: FrameLayout?) {
        currentPieceBean = piece
        player.setPlayCallbackListener(object : QuanPlayer.PlayCallbackListener {
            override fun onPlayRequested(player: QuanPlayer) {
                // A play request while the overlay is showing is ignored; otherwise the attach is
                // posted to the player's queue.
                if (!isShowing) {
                    player.post {
                        attachHonorPiece(currentPieceBean, player, false, container)
                    }
                }
            }

            override fun onPauseRequested(player: QuanPlayer) {
                // A pause request always fires the replay callback and re-attaches, even while
                // showing; attachHonorPiece cancels the earlier removal, so the timer restarts.
                replayCallBack?.invoke()
                player.post {
                    attachHonorPiece(currentPieceBean, player, false, container)
                }
            }
        })
    }

    /**
     * One-off attach without registering listeners; posting defers it to the player's message
     * queue.
     */
    fun postAttachHonorPiece(piece: HonorPieceBean?, player: QuanPlayer, container: FrameLayout?) {
        player.post {
            attachHonorPiece(piece, player, false, container)
        }
    }

    fun bindFinishCallback(piece: HonorPieceBean?, player: QuanPlayer, container: FrameLayout?) {
        finishPieceBean = piece
        player.setPlayFinishCallbackListener(object : QuanPlayer.PlayFinishCallbackListener {
            // Acts only when inHonor is true: hides the finish share view, reports true to
            // showHonorCallBack, and posts a finish-time attach that requests the share view again
            // on removal.
            override fun onPlayFinished(player: QuanPlayer, finishTime: Long, inHonor: Boolean) {
                if (inHonor) {
                    player.hideFinishShareView()
                    showHonorCallBack?.invoke(true)
                    player.post {
                        attachHonorPiece(finishPieceBean, player, true, container)
                    }
                }
            }
        })
    }
}
