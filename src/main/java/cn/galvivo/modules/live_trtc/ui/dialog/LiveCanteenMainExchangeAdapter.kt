/*
 * Binds each LiveBoxGoodsBean to a row showing the gift name, the count and the price in coins,
 * and loads the icon only when one is given. Clicking a row opens one exchange dialog shared by
 * the whole adapter and rebinds it to that row's item. The countListener given at construction is
 * handed to that dialog, which uses it to report exchange requests.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.widget.ImageView
import android.widget.TextView
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveBoxGoodsBean
import cn.galvivo.util.ValidationUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class LiveCanteenMainExchangeAdapter(
    private val countListener: ((exchangeId: Int, amount: Int) -> Unit)? = null
) : BaseQuickAdapter<LiveBoxGoodsBean, BaseViewHolder>(R.layout.live_layout_item_canteen_exchange) {
    private var exchangeBoxDialog: LiveCanteenExchangeBoxDialog? = null
    override fun convert(holder: BaseViewHolder, item: LiveBoxGoodsBean) {
        val itemDeaneryName: TextView = holder.getView(R.id.item_deanery_name)
        val itemDeaneryNumber: TextView = holder.getView(R.id.item_deanery_number)
        val itemDeaneryPrice: TextView = holder.getView(R.id.item_deanery_price)
        val imageView: ImageView = holder.getView(R.id.item_deanery_iv)
        val itemView = holder.itemView
        itemDeaneryName.text = item.gift_name ?: ""
        // Null fields fall back to 0: for example, a gift_count of 3 and a null price show 3个 and
        // 0金币.
        itemDeaneryNumber.text = "${item.gift_count ?: 0}个"
        itemDeaneryPrice.text = "${item.price ?: 0}金币"
        if (ValidationUtils.isStringNotEmpty(item.gift_icon)) {
            ImageLoader.loadImageDefault(
                itemView.context,
                item.gift_icon,
                0,
                imageView
            )
        }
        // The listener is reattached on every bind, so a recycled row opens the dialog for the
        // item it currently shows.
        itemView.setOnClickListener {
            if (exchangeBoxDialog == null) {
                exchangeBoxDialog = LiveCanteenExchangeBoxDialog(
                    itemView.context,
                    countListener
                )
            }
            exchangeBoxDialog?.bindGoods(item)
            exchangeBoxDialog?.show()
        }
    }
}
