package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.view.View

/**
 * 回调持有者
 */
class CallbackHolder(
    var activity: Activity? = null,
    var view: View? = null,
    var onCancel: (() -> Unit)? = null,
    var onNameSubmit: ((id: String) -> Unit)? = null,
    var onSelectedItem: ((pk_version: String, cover: String, name: String) -> Unit)? = null,
    var onConfirm: (() -> Unit)? = null,
    var onRetry: (() -> Unit)? = null,
    var onCountSelected: ((count: Int?) -> Unit)? = null,
    var onTextChanged: ((newTitle: String) -> Unit)? = null,
    var onClose: (() -> Unit)? = null,
)
