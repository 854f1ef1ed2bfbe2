/*
 * Holds the activity, the viewer data and optional data-changed and dismiss callbacks in one
 * argument object whose fields all default to null.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import cn.galvivo.modules.live_trtc.bean.LiveV650FansViewerData

class LiveV650FansViewerParams(
    var activity: Activity? = null,
    var data: LiveV650FansViewerData? = null,
    var onDataChanged: ((LiveV650FansViewerData?) -> Unit)? = null,
    var onDismiss: (() -> Unit)? = null
)
