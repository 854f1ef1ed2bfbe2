/*
 * SVGA callback that hides the given view once playback finishes or fails. A null view makes both
 * calls do nothing.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.view.View
import cn.galvivo.util.SvgaUtil
import com.opensource.svgaplayer.SVGAImageView

class SvgaHideCallback(private val view: SVGAImageView?) : SvgaUtil.SvgaCallback {
    override fun onStart() {}

    override fun onFinished(index: Int) {
        view?.visibility = View.GONE
    }

    override fun onError() {
        view?.visibility = View.GONE
    }
}
