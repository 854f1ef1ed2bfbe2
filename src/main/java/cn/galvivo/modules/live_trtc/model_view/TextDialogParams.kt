/*
 * Immutable holder of an activity, title, message and String callback, each nullable.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity

class TextDialogParams(
    val activity: Activity?,
    val title: String?,
    val message: String?,
    val callback: ((String) -> Unit)?,
)
