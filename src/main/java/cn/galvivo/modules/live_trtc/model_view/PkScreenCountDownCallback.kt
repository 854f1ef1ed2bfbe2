/*
 * Forwards each countdown value to the model view's showPkScreenCountDown.
 */
package cn.galvivo.modules.live_trtc.model_view

// 倒计时回调
class PkScreenCountDownCallback(private val that: LiveModelViewPkV2) : ((Int) -> Unit) {
    override operator fun invoke(countDown: Int) {
        that.showPkScreenCountDown(countDown)
    }
}
