/*
 * Bundles an activity, a fans host and three optional callbacks into one mutable argument object;
 * every field defaults to null.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import cn.galvivo.modules.live_trtc.bean.LiveV650FansHost

class LiveV650FansHostActionParams(
    var activity: Activity? = null,
    var host: LiveV650FansHost? = null,
    var onTripleStringCallback: ((String, String, String) -> Unit)? = null,
    var onStringCallback: ((String) -> Unit)? = null,
    var onDismiss: (() -> Unit)? = null
)
