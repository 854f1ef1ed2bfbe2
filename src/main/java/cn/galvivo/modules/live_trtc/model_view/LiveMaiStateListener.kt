/*
 * Single-method listener that is handed the changed LiveMaiStateItem.
 */
package cn.galvivo.modules.live_trtc.model_view

interface LiveMaiStateListener {
    fun onMaiStateChanged(item: LiveMaiStateItem)
}
