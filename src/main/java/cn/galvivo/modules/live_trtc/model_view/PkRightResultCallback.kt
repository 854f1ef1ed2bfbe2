/*
 * SVGA playback callback for the right side of the screen PK view. On finish or on error it hides
 * the right effect view and shows the right glow with the drawable passed in.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.graphics.drawable.Drawable
import android.view.View
import cn.galvivo.util.SvgaUtil

// 右侧PK效果展示回调
class PkRightResultCallback(private val that: LiveModelViewPkV2, private val drawable: Drawable?) : SvgaUtil.SvgaCallback {
    override fun onStart() {}

    override fun onFinished(index: Int) {
        that.pkViewScreen?.rightEffectView?.visibility = View.GONE
        that.pkViewScreen?.rightEffectGlow?.visibility = View.VISIBLE
        // A null drawable leaves the glow with no image.
        that.pkViewScreen?.rightEffectGlow?.setImageDrawable(drawable)
    }

    override fun onError() {
        that.pkViewScreen?.rightEffectView?.visibility = View.GONE
        that.pkViewScreen?.rightEffectGlow?.visibility = View.VISIBLE
        that.pkViewScreen?.rightEffectGlow?.setImageDrawable(drawable)
    }

}
