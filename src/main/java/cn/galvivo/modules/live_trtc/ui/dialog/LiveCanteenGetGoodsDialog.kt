/*
 * Shows one goods item's icon, name and coin price. On confirm it passes the item's good_id to
 * onConfirm and closes. bindGoods must run first to fill the views and the id, or confirm sends 0.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import app.util2.ImageLoader
import cn.galvivo.modules.live_trtc.bean.LiveCanteenGoodsBean
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.R

class LiveCanteenGetGoodsDialog(
    context: Context,
    var onConfirm: ((goodId: Int) -> Unit)?,
) : BaseDialog(context) {

    private var nameView: TextView? = null
    private var priceView: TextView? = null
    private var iconView: ImageView? = null
    private var closeButton: ImageView? = null
    private var confirmButton: TextView? = null

    /**
     * Holds the id from the last non-null bindGoods call and stays 0 until then.
     */
    private var goodId = 0

    init {
        setContentView(R.layout.live_dialog_canteen_get_goods)
        setupViews()

    }

    /**
     * Views are found here before listeners are attached to them. Unlike the count dialog, this
     * one also closes on a tap outside.
     */
    private fun setupViews() {
        nameView = findViewById(R.id.name_view)
        priceView = findViewById(R.id.price_view)
        iconView = findViewById(R.id.icon_view)
        closeButton = findViewById(R.id.close)
        confirmButton = findViewById(R.id.confirm_button)
        window?.setGravity(Gravity.CENTER)
        window?.setBackgroundDrawableResource(R.drawable.common_bg_dialog_corner10)
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        closeButton?.setOnClickListener {
            dismiss()
        }
        confirmButton?.setOnClickListener {
            onConfirm?.invoke(goodId)
            dismiss()
        }
    }

    @SuppressLint("SetTextI18n")
    fun bindGoods(bean: LiveCanteenGoodsBean?) {
        // A null bean changes nothing, so any earlier item stays shown and its id stays in goodId.
        if (bean != null) {
            goodId = bean.good_id
            ImageLoader.loadImageWithCrossFade(
                context, bean.gift_icon, R.drawable.art_defaultpic,
                iconView
            )
            nameView?.text = bean.gift_name ?: ""
            priceView?.text = "${bean.exchange_price ?: 0}金币"
        }
    }

    override fun getTitle(): String {
        return "兑换礼物"
    }
}
