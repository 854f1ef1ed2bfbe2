/*
 * Exposes closing the PK bottom dialog as a no-argument function that can be passed as an action.
 */
package cn.galvivo.modules.live_trtc.model_view

import cn.galvivo.modules.live_trtc.ui.dialog.LivePkBottomDialogUtilV2

// 关闭PK弹窗
object DismissPkDialogAction : (() -> Unit) {
    override operator fun invoke() {
        LivePkBottomDialogUtilV2.dismissDialog()
    }
}
