/*
 * A no-argument action whose invoke does nothing, for use where an action is required.
 */
package cn.galvivo.modules.live_trtc.model_view

object NoOpPkAction : (() -> Unit) {
    override operator fun invoke() {
    }
}
