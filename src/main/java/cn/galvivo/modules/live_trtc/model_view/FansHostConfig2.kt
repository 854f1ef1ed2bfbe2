/*
 * Carries the activity, the host data and the optional submit, select and close callbacks. Every
 * property is mutable and defaults to null, so callers set only what they need.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import cn.galvivo.modules.live_trtc.bean.LiveV650FansHost

class FansHostConfig2(
    var activity: Activity?=null,
    var host: LiveV650FansHost?=null,
    var onSubmit: ((hostId: String, source: String, category: String) -> Unit)?=null,
    var onSelect: ((hostId: String) -> Unit)?=null,
    var onClose: (() -> Unit)?=null,
)
