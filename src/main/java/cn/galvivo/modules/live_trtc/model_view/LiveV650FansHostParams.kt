/*
 * Carries the activity and a fans host record, plus optional callbacks for an extra map and for
 * item, follow, avatar and report clicks; all default to null, so callers name only what they use.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import cn.galvivo.modules.live_trtc.bean.LiveV650FansHost

class LiveV650FansHostParams(
    var activity: Activity? = null,
    var host: LiveV650FansHost? = null,
    var onExtraMapCallback: ((Map<*, *>?) -> Unit)? = null,
    var onItemClick: ((LiveV650FansHost?) -> Unit)? = null,
    var onFollowClick: ((LiveV650FansHost?) -> Unit)? = null,
    var onAvatarClick: ((LiveV650FansHost?) -> Unit)? = null,
    var onReportClick: ((LiveV650FansHost?) -> Unit)? = null
)
