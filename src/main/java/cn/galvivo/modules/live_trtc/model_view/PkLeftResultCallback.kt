/*
 * SVGA playback callback for the left side of the screen PK view. Whether the animation finishes
 * or fails, it hides the left effect view and shows the left glow with the drawable given at
 * construction.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.graphics.drawable.Drawable
import android.view.View
import cn.galvivo.util.SvgaUtil

// 左侧PK效果展示回调
class PkLeftResultCallback(private val that: LiveModelViewPkV2, private val drawable: Drawable?) : SvgaUtil.SvgaCallback {
    override fun onStart() {}

    override fun onFinished(index: Int) {
        that.pkViewScreen?.leftEffectView?.visibility = View.GONE
        that.pkViewScreen?.leftEffectGlow?.visibility = View.VISIBLE
        // A null drawable leaves the glow with no image.
        that.pkViewScreen?.leftEffectGlow?.setImageDrawable(drawable)
    }

    override fun onError() {
        that.pkViewScreen?.leftEffectView?.visibility = View.GONE
        that.pkViewScreen?.leftEffectGlow?.visibility = View.VISIBLE
        that.pkViewScreen?.leftEffectGlow?.setImageDrawable(drawable)
    }

}
