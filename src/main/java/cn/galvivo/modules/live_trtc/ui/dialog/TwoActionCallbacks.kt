/*
 * The confirm and cancel actions used by the two buttons in ActionDialogHelper.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

data class TwoActionCallbacks(
    var confirmAction: (() -> Unit)? = null,
    var cancelAction: (() -> Unit)? = null
)
