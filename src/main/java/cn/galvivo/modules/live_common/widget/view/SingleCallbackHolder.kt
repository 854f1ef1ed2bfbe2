/*
 * A mutable holder for one optional no-argument callback, null unless assigned.
 */
package cn.galvivo.modules.live_common.widget.view

class SingleCallbackHolder(
    var callback: (() -> Unit)? = null
)
