/*
 * A pair of optional actions; either may be left null and set later.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

data class DualActionCallbacks(
    var firstAction: (() -> Unit)? = null,
    var secondAction: (() -> Unit)? = null
)
