/*
 * Holds one optional no-argument callback, null by default and reassignable.
 */
package cn.galvivo.modules.live_common.widget.view

class CallbackWrapper(
    var callback: (() -> Unit)? = null
)
