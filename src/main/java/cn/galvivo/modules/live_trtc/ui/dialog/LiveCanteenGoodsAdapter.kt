/*
 * Feeds a list of goods to an AdapterView, one row per item. getView inflates a row only when no
 * recycled view is passed in, and caches the row's four child views in a holder kept in the view's
 * tag. It then fills the icon, name, price and cycle text from the bean at that position.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveCanteenGoodsBean

class LiveCanteenGoodsAdapter(
    var goods: List<LiveCanteenGoodsBean>,
    val context: Context
) : BaseAdapter() {

    override fun getCount() = goods.size

    override fun getItem(position: Int): Any = goods[position]

    /**
     * The id is the position, so it does not stay tied to an item when the list changes.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: GoodsViewHolder

        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_live_4_canteen_goods, parent, false)
            holder = GoodsViewHolder()
            holder.goodsIcon = view.findViewById(R.id.goods_icon)
            holder.goodsName = view.findViewById(R.id.goods_name)
            holder.exchangeCycleDesc = view.findViewById(R.id.exchange_cycle_desc)
            holder.goodsPrice = view.findViewById(R.id.tv_price)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as GoodsViewHolder
        }

        val bean = goods[position]
        ImageLoader.loadImageWithCrossFade(
            context,
            bean.gift_icon,
            R.drawable.icon_bean_gift_default,
            holder.goodsIcon
        )
        holder.goodsName.text = bean.gift_name
        // A null price shows as 0, giving "金币:0 " with the trailing space kept.
        holder.goodsPrice.text = "金币:${bean.exchange_price ?: 0} "
        holder.exchangeCycleDesc.text = bean.exchange_cycle_desc

        return view
    }

    class GoodsViewHolder {
        lateinit var goodsIcon: ImageView
        lateinit var goodsName: TextView
        lateinit var exchangeCycleDesc: TextView
        lateinit var goodsPrice: TextView
    }
}
