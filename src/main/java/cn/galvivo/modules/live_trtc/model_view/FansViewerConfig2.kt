/*
 * Carries the activity, the viewer data and the optional error, retry, item-click and close
 * callbacks. Every property is mutable and defaults to null.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import cn.galvivo.modules.live_trtc.bean.LiveV650FansViewerData

class FansViewerConfig2(
    var activity: Activity?=null,
    var viewerData: LiveV650FansViewerData?=null,
    var onError: ((message: String)-> Unit)?=null,
    var onRetry: (() -> Unit)?=null,
    var onItemClick: ((viewer: LiveV650FansViewerData?) -> Unit)?=null,
    var onClose: (() -> Unit)?=null
)
