/*
 * Binds lottery result items into grid cells showing name, struck-through original price, current
 * price and icon. Selected cells are enlarged with a highlight background and white text, using
 * sizes that depend on drawType. Unselected cells get the layout's base sizes and dark text back.
 * Because cells are recycled, each branch sets every size and color the other branch changes.
 */
package cn.galvivo.modules.live_trtc.ui.adapter

import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveDiscountGiftDrawItemBean
import cn.galvivo.util.AppUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * drawType chooses the enlarged sizes for selected cells: "discount_gift" and "coupon" are
 * recognised. The base adapter gets a copy of giftList.
 */
class LiveLotteryResultGridViewAdapter(var giftList: List<LiveDiscountGiftDrawItemBean>, var drawType: String?) :
        BaseQuickAdapter<LiveDiscountGiftDrawItemBean, BaseViewHolder>(R.layout.item_lottery_gift, giftList.toMutableList()) {

    private val logTag = "LiveLotteryResultGridViewAdapter--"

    override fun convert(helper: BaseViewHolder, item: LiveDiscountGiftDrawItemBean) {
        val adapterPosition = giftList.indexOf(item)
        val itemGiftPrice: TextView = helper.getView(R.id.item_gift_origin_price)
        val clContainer: ConstraintLayout = helper.getView(R.id.root_view)
        val imgIcon: ImageView = helper.getView(R.id.iv_icon)
        val imgLine: ImageView = helper.getView(R.id.iv_line)
        val itemGiftName: TextView = helper.getView(R.id.item_gift_name)
        val itemGiftPrice2: TextView = helper.getView(R.id.item_gift_price2)
        val itemGiftUnit: TextView = helper.getView<TextView>(R.id.item_gift_unit)
        // With a single item the divider line is hidden; with two or more it shows in every cell.
        if (giftList.size == 1) {
            imgLine.visibility = View.GONE
        } else {
            imgLine.visibility = View.VISIBLE
        }
        // Strikethrough is added to the existing paint flags, marking the original price as
        // crossed out.
        itemGiftPrice.paintFlags = itemGiftPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        itemGiftName.text = item.name
        // origin_diamonds_cost appears in the struck-through view; the current price goes to
        // item_gift_price2.
        itemGiftPrice.text = item.origin_diamonds_cost
        itemGiftPrice2.text = item.diamonds

        // The unselected branch puts back the layout's sizes, so a recycled row does not keep an
        // enlarged size set here.
        if (item.isSelected) {
            // 获取 ConstraintLayout 的布局参数
            val params = clContainer.layoutParams
            val iconParams = imgIcon.layoutParams
            val giftNameParams = itemGiftName.layoutParams
            val giftNameParams2 = giftNameParams as ViewGroup.MarginLayoutParams
            // discount_gift gives a 101 dp cell, a 68 dp icon and an 8 dp name margin; coupon
            // gives 132 dp, 98 dp and 12 dp. For any other drawType the sizes and background are
            // left unchanged, and only the colors below are set.
            if (TextUtils.equals(drawType, "discount_gift")) {
                clContainer.setBackgroundResource(R.drawable.bg_gift_bag_dis_gift_gift_selected)
                params.width = AppUtil.dp2px(101f)
                iconParams.width = AppUtil.dp2px(68f)
                iconParams.height = AppUtil.dp2px(68f)
                giftNameParams2.topMargin = AppUtil.dp2px(8f)
            } else if (TextUtils.equals(drawType, "coupon")) {
                clContainer.setBackgroundResource(R.drawable.bg_gift_coupon_gift_selected)
                params.width = AppUtil.dp2px(132f)
                iconParams.width = AppUtil.dp2px(98f)
                iconParams.height = AppUtil.dp2px(98f)
                giftNameParams2.topMargin = AppUtil.dp2px(12f)
            }
            // Assigning the params back calls requestLayout, so the new sizes take effect.
            clContainer.layoutParams = params
            imgIcon.layoutParams = iconParams
            itemGiftName.layoutParams = giftNameParams2
            imgLine.setBackgroundResource(R.drawable.bg_gift_line)
            itemGiftName.setTextColor(ContextCompat.getColor(context, R.color.white))
            itemGiftPrice.setTextColor(ContextCompat.getColor(context, R.color.white))
            itemGiftUnit.setTextColor(ContextCompat.getColor(context, R.color.white))
            itemGiftPrice2.setTextColor(ContextCompat.getColor(context, R.color.color_F1FFDC))
        } else {
            // Restores a MATCH_PARENT cell width, a 48 dp icon and a zero name margin, undoing any
            // enlarged sizes a recycled cell kept.
            clContainer.layoutParams = clContainer.layoutParams.apply { width = ViewGroup.LayoutParams.MATCH_PARENT }
            imgIcon.layoutParams = imgIcon.layoutParams.apply { width = AppUtil.dp2px(48f); height = AppUtil.dp2px(48f) }
            itemGiftName.layoutParams = (itemGiftName.layoutParams as ViewGroup.MarginLayoutParams).apply { topMargin = 0 }
            clContainer.setBackgroundResource(R.drawable.bg_gift_bag_dis_gift_gift)
            imgLine.setBackgroundResource(R.drawable.bg_gift_line2)
            itemGiftName.setTextColor(ContextCompat.getColor(context, R.color.color_191919))
            itemGiftPrice.setTextColor(ContextCompat.getColor(context, R.color.color_191919))
            itemGiftUnit.setTextColor(ContextCompat.getColor(context, R.color.color_191919))
            itemGiftPrice2.setTextColor(ContextCompat.getColor(context, R.color.color_3BE9B2))
        }
        // The icon loads after the sizes are set, for both selected and unselected cells.
        ImageLoader.loadImageSimple(context,item.icon,imgIcon)
    }

    companion object

}
