/*
 * Holds an optional activity and mutable, nullable handlers for close, a String-and-Int count, a
 * String with ColorUserInfo, and a String selection.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import cn.galvivo.bean.ColorUserInfo

class LiveUserActionCallbacks(
    var activity: Activity? = null,
    var onClose: (() -> Unit)? = null,
    var onCount: ((String, Int) -> Unit)? = null,
    var onUserInfo: ((String, ColorUserInfo) -> Unit)? = null,
    var onSelect: ((String) -> Unit)? = null
)
