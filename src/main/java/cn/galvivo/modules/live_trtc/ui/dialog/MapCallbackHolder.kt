/*
 * Wraps one optional callback that receives a map, which may be null.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

data class MapCallbackHolder(
    var callback: ((Map<*, *>?) -> Unit)? = null
)
