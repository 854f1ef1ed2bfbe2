/*
 * Holds optional inputs for a live dialog: host activity, parameter map, and select and dismiss
 * callbacks.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity

class LiveDialogArgs(
    var activity: Activity? = null,
    var params: Map<*, *>? = null,
    var onSelect: ((String) -> Unit)? = null,
    var onDismiss: (() -> Unit)? = null
)
