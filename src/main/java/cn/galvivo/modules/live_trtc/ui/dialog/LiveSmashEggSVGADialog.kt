/*
 * Plays an egg-smashing SVGA animation in a dialog whose window fills the screen, and closes the
 * dialog itself when playback finishes. setUrl writes the URL into a field, and show() reads it
 * when it hands the animation view to SvgaUtil.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import cn.galvivo.R
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.util.SvgaUtil
import com.opensource.svgaplayer.SVGAImageView

/**
 * 砸蛋动画
 */
class LiveSmashEggSVGADialog(context: Context) : BaseDialog(context, R.style.bottom_dialog_style) {
    override fun getTitle() = "砸蛋动画"
    private var url = ""

    lateinit var gift_svga_image: SVGAImageView

    init {
        setContentView(R.layout.live_trtc_dialog_smash_egg_svga)
        initViews()
    }

    override fun show() {
        super.show()

        // Playback starts only when show() is called, so setUrl must be called before show;
        // otherwise the empty default url is passed.
        SvgaUtil.showSvga(url, gift_svga_image, object : SvgaUtil.SvgaCallback {
            override fun onStart() {
            }

            // Dismissal is tied to the end of playback, while onStart and onError take no action.
            override fun onFinished(nLoops: Int) {
                dismiss()
            }

            override fun onError() {
            }
        })
    }

    fun setUrl(url: String?) {
        // A null URL is stored as an empty string, so url is never null.
        this.url = url ?: ""
    }


    private fun initViews() {
        gift_svga_image = findViewById(R.id.gift_svga_image)
        window?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.CENTER)
        }
    }
}
