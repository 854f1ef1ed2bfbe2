package cn.galvivo.modules.live_trtc.ui.fragment

import android.view.MotionEvent

/**
 * Holds a replaceable touch handler, and null means touches are ignored.
 */
class TouchHolder(
    var onTouch: ((ev: MotionEvent) -> Unit)? = null
)
