/*
 * Carries an optional activity, viewer data, and dismiss, viewer-click and follow-click callbacks
 * together; every field is nullable and defaults to null.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity

import cn.galvivo.modules.live_trtc.bean.LiveV650FansViewerData

data class FansViewerConfig(
    var activity: Activity? = null,
    var fansViewerData: LiveV650FansViewerData? = null,
    var onDismiss: (() -> Unit)? = null,
    var onViewerClick: ((LiveV650FansViewerData?) -> Unit)? = null,
    var onFollowClick: ((LiveV650FansViewerData?) -> Unit)? = null
)
