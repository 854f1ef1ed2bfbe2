/*
 * Four optional actions, each nullable and replaceable after construction, with value equality.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

data class FourActionCallbacks(
    var firstAction: (() -> Unit)? = null,
    var secondAction: (() -> Unit)? = null,
    var thirdAction: (() -> Unit)? = null,
    var fourthAction: (() -> Unit)? = null
)
