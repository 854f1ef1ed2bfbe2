/*
 * Holds an activity, a host bean and optional callbacks for an action string, ignoring and
 * following, each nullable with null defaults.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import cn.galvivo.modules.live_trtc.bean.LiveV650FansHost

class FansHostConfig (
    var activity: Activity? = null,
    var host: LiveV650FansHost? = null,
    var onAction: ((String) -> Unit)? = null,
    val onIgnored: (() -> Unit)? = null,
    var onFollowed: (() -> Unit)? = null,
)
