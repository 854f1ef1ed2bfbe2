/*
 * Three optional actions; PkInviteDialog calls secondAction on cancel and thirdAction on every
 * dismiss.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

data class ThreeActionCallbacks(
    var firstAction: (() -> Unit)? = null,
    var secondAction: (() -> Unit)? = null,
    var thirdAction: (() -> Unit)? = null
)
