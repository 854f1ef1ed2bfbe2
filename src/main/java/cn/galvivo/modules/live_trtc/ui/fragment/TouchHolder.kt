package cn.galvivo.modules.live_trtc.ui.fragment

import android.view.MotionEvent

/**
 * Holds a replaceable touch handler, and null means touches are ignored.
 */
class TouchHolder(
    var onTouch: ((ev: MotionEvent) -> Unit)? = null,
    // The signed-in user's id, set by LiveTrtcOptionFragment for the blank page.
    var currentUserId: String? = null
)
