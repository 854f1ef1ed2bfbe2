/*
 * Bottom-anchored dialog with a slide animation that shows a fixed, multi-line list of exchange
 * rules and closes from its close button.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.R

/**
 * Passes the bottom-dialog theme to BaseDialog. Window gravity, animation and background are set
 * in init after the content view.
 */
class LiveCanteenIntroductionDialog(context: Context): BaseDialog(context, R.style.BottomDialogTheme){

    private var closeButton: ImageView? = null
    private var contentView: TextView? = null

    init {
        setContentView(R.layout.live_dialog_bottom_canteen_introduction)

        closeButton = findViewById(R.id.introduction_close)
        contentView = findViewById(R.id.content_view)

        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.common_DialogBottomAnim)
        window?.setBackgroundDrawableResource(R.drawable.common_bg_dialog_corner10)
        setupViews()
    }

    override fun getTitle(): String {
        return "兑换玩法说明"
    }
    private fun setupViews(){
        // Each rule ends with a newline, so the TextView shows one rule per line.
        val introduction = "1、小卖铺不定期上架新礼物，仅支持金币兑换 \n" +
                "2、可以通过点击\"兑换金币\"消耗背包礼物获得金币 \n" +
                "3、累计足够的金币兑换喜欢的礼物 \n" +
                "4、礼物兑换成功后，会发放到背包，可以在背包中查看 \n" +
                "5、兑换记录里可以查看收支记录"
        contentView?.text = introduction

        closeButton?.setOnClickListener {
            dismiss()
        }
    }
}
