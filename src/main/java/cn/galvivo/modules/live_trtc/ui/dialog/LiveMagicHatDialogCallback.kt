/*
 * Forwards the end of an SVGA playback to the magic hat dialog by calling onShowHats. Start and
 * error events are ignored.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import cn.galvivo.util.SvgaUtil

class LiveMagicHatDialogCallback (
    private val dialog: LiveMagicHatDialog
) : SvgaUtil.SvgaCallback {
    override fun onStart() {
        // 空实现
    }

    override fun onError() {
        // 空实现
    }

    override fun onFinished(index: Int) {
        dialog.onShowHats()
    }
}
