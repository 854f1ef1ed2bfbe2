/*
 * Shows a centred dialog with the anchor task explanation text and a close icon that dismisses it.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import cn.galvivo.ui.dialog.BaseDialog

import cn.galvivo.R

class LiveAnchorTaskExplainDialog(context: Context, private val explanation: String) : BaseDialog(context, 2131952808) {
    private var contentText: TextView? = null
    private var closeIcon: ImageView? = null
    override fun getTitle(): String {
        return "主播任务说明"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(2131560186)
        contentText = findViewById(R.id.content_text)
        closeIcon = findViewById(R.id.iv_close)
        window?.setGravity(Gravity.CENTER)
        window?.setWindowAnimations(2131951902)
        setCanceledOnTouchOutside(true)
        super.onCreate(savedInstanceState)
        // This runs after the views are looked up above, and it sets the text only once, so the
        // text stays fixed while the dialog is open.
        bindText()
    }

    fun bindText() {
        contentText?.setText(explanation)
        closeIcon?.setOnClickListener { view -> dismiss() }
    }
}
