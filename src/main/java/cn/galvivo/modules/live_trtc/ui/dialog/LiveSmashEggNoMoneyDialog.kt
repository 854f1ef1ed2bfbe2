/*
 * Shows a centred, wrap-content dialog telling the user their balance is too low for egg smashing,
 * with two image buttons that initViews binds during construction. The recharge button opens the
 * diamond goods screen with the source tag "live_diamond" and then closes the dialog. The close
 * button, the back key or a touch outside only dismiss it.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.galvivo.R
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity
import cn.galvivo.ui.dialog.BaseDialog

/**
 * 砸蛋余额不足
 */
class LiveSmashEggNoMoneyDialog(context: Context) : BaseDialog(context, R.style.bottom_dialog_style) {


    lateinit var smash_egg_recharge: ImageView
    lateinit var smash_egg_get_close: ImageView

    init {
        setContentView(R.layout.live_trtc_dialog_smash_egg_no_money)
        initViews()
    }

    override fun getTitle() = "砸蛋余额不足"
    private fun onRechargeClick(view: View) {
        // The purchase screen is started through the dialog's own context first, and only then is
        // the dialog dismissed; the source tag is a fixed string.
        DiamondGoodsActivity.showActivity(context, "live_diamond")
        dismiss()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun initViews() {
        smash_egg_recharge = findViewById(R.id.smash_egg_recharge)
        smash_egg_get_close = findViewById(R.id.smash_egg_get_close)

        window?.run {
            setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }

        setCanceledOnTouchOutside(true)
        setCancelable(true)

        smash_egg_recharge.setOnClickListener {
            onRechargeClick(it)
        }

        smash_egg_get_close.setOnClickListener {
            onCloseClick(it)
        }
    }
}
