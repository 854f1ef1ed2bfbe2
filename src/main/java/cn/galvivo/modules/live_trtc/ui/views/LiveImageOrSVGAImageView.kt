/*
 * Shows one image URL either as an SVGA animation or as a bitmap in a plain or rounded ImageView.
 * At most one of the three children is left visible. setImageUrl chooses the child from the URL
 * text and the isRoundRect flag.
 */
package cn.galvivo.modules.live_trtc.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.util.LogUtil
import cn.galvivo.util.SvgaUtil
import cn.galvivo.util.ValidationUtils
import com.opensource.svgaplayer.SVGAImageView
import app.util2.ImageLoader

class LiveImageOrSVGAImageView : FrameLayout {
    lateinit var svgaImage: SVGAImageView
    lateinit var imageView: ImageView
    lateinit var roundRectImageView: RoundRectImageView

    /**
     * The shorter constructors delegate to the three-argument one, which inflates the layout once
     * and binds all three lateinit children before any method can use them.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.live_image_view, this, true)
        svgaImage = findViewById(R.id.svga_image)
        imageView = findViewById(R.id.image_view)
        roundRectImageView = findViewById(R.id.rect_image_view)
    }

    fun startSvga() {
        try {
            svgaImage.stopAnimation(true)
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    fun setImageUrl(url: String?, isRoundRect: Boolean = false) {
        // A null or empty url hides the SVGA, plain and rounded image.
        if (!ValidationUtils.isStringNotEmpty(url)) {
            svgaImage.visibility = View.GONE
            imageView.visibility = View.GONE
            roundRectImageView.visibility = View.GONE
            return
        }
        // Any URL that contains the substring svga anywhere goes to the SVGA player, for example a
        // path ending in gift.svga. All other URLs load as still images.
        if (url!!.contains("svga")) {
            svgaImage.visibility = View.VISIBLE
            imageView.visibility = View.GONE
            roundRectImageView.visibility = View.GONE
            SvgaUtil.showSvga(url, svgaImage, null)
        } else {
            svgaImage.visibility = View.GONE
            imageView.visibility = View.VISIBLE
            // isRoundRect only matters for URLs that are not SVGA. When true the image loads into
            // the rounded view with no placeholder; when false it uses the plain ImageView.
            if (isRoundRect) {
                roundRectImageView.visibility = View.VISIBLE
                imageView.visibility = View.GONE
                ImageLoader.loadImageNoPlaceholder(context, url, 0, roundRectImageView)
            } else {
                roundRectImageView.visibility = View.GONE
                imageView.visibility = View.VISIBLE
                ImageLoader.loadImageSimple(context, url, imageView)
            }
        }
    }
}
