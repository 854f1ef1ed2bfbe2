/*
 * No-argument function object that dismisses the given full-screen dialog whenever it is invoked.
 */
package cn.galvivo.ui.activity

import cn.galvivo.modules.main.ui.dialog.FullScreenDialog

class FullScreenDismissAction(private val fullScreenDialog: FullScreenDialog) : () -> Unit {
    override fun invoke() {
        fullScreenDialog.dismiss()
    }
}
