/*
 * Shows a centered, cancelable dialog with a received LiveIMFuBagGiftReceived's text and gift
 * icon. The constructor inflates the layout and binds the views, so the dialog is ready once
 * built. Close only dismisses it, while next first hands the gift id to the optional callback;
 * each button then logs its own stat event.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import analytics2.StatUtil
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveIMFuBagGiftReceived
import cn.galvivo.ui.dialog.BaseDialog

class LiveReceiveFuBagDialog(
    context: Context,
    val data: LiveIMFuBagGiftReceived,
    val onGiftSelected: ((String) -> Unit)?,
) : BaseDialog(context, R.style.common_simple_dialog) {

    lateinit var ivClose: ImageView
    lateinit var tvNext: TextView
    lateinit var tvGiftDesc: TextView
    lateinit var ivGiftBag: ImageView

    /**
     * setContentView must come before initViews, since findViewById needs the inflated layout to
     * fill the lateinit fields.
     */
    init {
        setContentView(R.layout.dialog_live_receive_fu_bag)
        initViews()
    }

    override fun getTitle(): String {
        return "领取福袋弹窗"
    }

    private fun initViews() {
        ivClose = findViewById(R.id.ivClose)
        tvNext = findViewById(R.id.tvNext)
        tvGiftDesc = findViewById(R.id.tvGiftDesc)
        ivGiftBag = findViewById(R.id.ivGiftBag)
        window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        ivClose.setOnClickListener { onCloseClick(it) }
        tvNext.setOnClickListener { onNextClick(it) }
        tvGiftDesc.text = data.text
        ImageLoader.loadImageWithCrossFade(context, data.gift_icon_url, 0, ivGiftBag)
    }

    private fun onCloseClick(view: View) {
        dismiss()
        StatUtil.onEvent(60013002)
    }

    private fun onNextClick(view: View) {
        // With a null gift_id or a null callback, nothing is invoked, but the dialog still
        // dismisses and logs the event.
        data.gift_id?.let { giftId ->
            onGiftSelected?.invoke(giftId)
        }
        dismiss()
        StatUtil.onEvent(60013003)
    }
}
