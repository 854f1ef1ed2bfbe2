/*
 * Groups one optional no-argument callback per more-function button. Each one defaults to null and
 * can be reassigned at any time.
 */
package cn.galvivo.modules.live_common.widget.view

class MoreFunctionCallbacks(
    var onMic: (() -> Unit)? = null,
    var onSwitchCamera: (() -> Unit)? = null,
    var onTask: (() -> Unit)? = null,
    var onChat: (() -> Unit)? = null,
    var onClear: (() -> Unit)? = null,
    var onShare: (() -> Unit)? = null,
    var onMoreActivities: (() -> Unit)? = null
)
