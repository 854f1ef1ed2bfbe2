/*
 * Groups optional dialog settings and callbacks; only context, cancelable and text can change
 * after construction, and the rest are fixed.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.content.Context

class LiveDialogOptions(
    var context: Context? = null,
    var cancelable: Boolean? = null,
    var text: String? = null,
    val hint: String? = null,
    val flag: Boolean? = null,
    val onPositive: ((String) -> Unit)? = null,
    val onNegative: ((String?) -> Unit)? = null,
    val onDismiss: (() -> Unit)? = null
)
