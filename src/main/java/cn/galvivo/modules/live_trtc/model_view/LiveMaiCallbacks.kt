/*
 * Groups nullable handlers: apply, agree and refuse each take an Int and a LiveMaiStateItem,
 * alongside message and seat-click handlers.
 */
package cn.galvivo.modules.live_trtc.model_view

class LiveMaiCallbacks(
    val onApply: ((Int, LiveMaiStateItem) -> Unit)?,
    val onAgree: ((Int, LiveMaiStateItem) -> Unit)?,
    val onRefuse: ((Int, LiveMaiStateItem) -> Unit)?,
    val onMessage: ((String) -> Unit)?,
    val onSeatClick: ((Int) -> Unit)?
)
