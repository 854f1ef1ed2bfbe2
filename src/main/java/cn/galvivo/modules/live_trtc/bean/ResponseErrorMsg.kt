package cn.galvivo.modules.live_trtc.bean

/**
 * The answer to a guard purchase; it may carry a consume reminder dialog.
 */
data class ResponseErrorMsg(
    var dialog: LiveDialogBean? = null,
    var error_msg: String? = null  // The older guard recharge dialog shows it on a refused purchase
)
