package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity

/**
 * What the fans come-in notice shows (the host's avatar and name) and where its buttons report
 * ("ignore" or "follow"). No file holds this class: written from FansHostDialog, its one user.
 */
class FansComeInConfig(
    var activity: Activity? = null,
    var avatarUrl: String? = null,
    var name: String? = null,
    var onAction: ((String) -> Unit)? = null,
)
