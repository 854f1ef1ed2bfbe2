/*
 * Wraps one optional no-argument action that can be reassigned later.
 */
package cn.galvivo.modules.live_trtc.ui.fragment

class ActionHolder(
    var action: (() -> Unit)? = null
)
