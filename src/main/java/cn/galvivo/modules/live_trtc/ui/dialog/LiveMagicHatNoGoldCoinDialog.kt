/*
 * Tells the user they lack gold coins for the magic hat, in a centred dialog with two buttons.
 * Close simply dismisses it. The canteen button opens LiveCanteenMainDialog for the same hatType
 * and also closes this dialog. Each click is reported to Sensors Data.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView

import cn.galvivo.R
import cn.galvivo.ui.dialog.BaseDialog

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 * 魔术帽金币不足弹窗
 */
class LiveMagicHatNoGoldCoinDialog(
    context: Context,
    private var hatType: Int,
    private var onCanteenOpened: (() -> Unit)?
) : BaseDialog(context, R.style.InteractiveCenterDialog) {

    private var closeButton: ImageView? = null
    private var canteenButton: ImageView? = null

    override fun getTitle(): String {
        return  "金币不足弹窗"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_live_magic_hat_no_gold_coin)
        closeButton = findViewById(R.id.close_button)
        canteenButton = findViewById(R.id.canteen_button)
        window?.setGravity(Gravity.CENTER_VERTICAL)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 设定dialog背景为透明
        window?.setBackgroundDrawableResource(R.drawable.shape_transparent)

        setupClickListeners()
    }

    private fun setupClickListeners() {
        closeButton?.setOnClickListener {
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Runs the optional callback first, then shows the canteen dialog, and closes this one
        // only after that.
        canteenButton?.setOnClickListener {
            onCanteenOpened?.invoke()
            LiveCanteenMainDialog(context, this.hatType).show()
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }
}
