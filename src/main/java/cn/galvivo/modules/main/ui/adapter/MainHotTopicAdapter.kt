/*
 * Binds the small topic banners, where each card shows a topic description, a formatted discussion
 * count and an icon. convert logs a tracking event keyed by the topic id on every bind and sets
 * the card's outer margins from its position. It also wires a click on clTopic. That click is
 * attached by hand in convert through a private extension, not registered ahead of time with
 * addChildClickViewIds.
 */
package cn.galvivo.modules.main.ui.adapter

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.galvivo.R
import cn.galvivo.bean.MainHotNewEntity
import cn.galvivo.util.CountFormatter
import analytics2.StatUtil
import app.util2.ImageLoader
import cn.galvivo.utilcode.util.DensityUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 首页-小banner
 */
class MainHotTopicAdapter protected constructor() : BaseQuickAdapter<MainHotNewEntity.BannerSmallEntity, BaseViewHolder>(0) {

    // BRVAH 2's child click registration, on BRVAH 3 (as MainHot2Adapter's)
    private fun BaseViewHolder.addOnClickListener(viewId: Int) {
        // adapterPosition is read when the click happens, not when the view is bound, so a moved
        // item reports its current position. Setting the listener on every bind replaces the
        // previous one rather than adding another.
        getView<View>(viewId).setOnClickListener { v -> setOnItemChildClick(v, adapterPosition) }
    }

    override fun convert(helper: BaseViewHolder, item: MainHotNewEntity.BannerSmallEntity) {
        Log.d("convert_sm_banner", helper.adapterPosition.toString())
        StatUtil.track(51705003, mapOf("topic_id" to item.id.toString()))
        // The left margin is 16 dp for the first item and 8 dp otherwise, and the right margin is
        // 16 dp for the last item and 0 otherwise. With three items, position 0 gets 16/0,
        // position 1 gets 8/0 and position 2 gets 8/16. A lone item gets 16 on both sides. Both
        // sides are rewritten on each bind because holders are recycled across positions.
        if (helper.adapterPosition == 0) {
            helper.itemView.let { itemView ->
                val MarginLayoutParamsLayoutParams = itemView.layoutParams
                val marginLayoutParams: ViewGroup.MarginLayoutParams = if (MarginLayoutParamsLayoutParams is ViewGroup.MarginLayoutParams) {
                    MarginLayoutParamsLayoutParams
                } else ViewGroup.MarginLayoutParams(itemView.layoutParams)
                itemView.layoutParams = marginLayoutParams.also { params: ViewGroup.MarginLayoutParams -> params.leftMargin = DensityUtils.dp2px(16f) }
            }
        } else {
            helper.itemView.let { itemView ->
                val MarginLayoutParamsLayoutParams = itemView.layoutParams
                val marginLayoutParams: ViewGroup.MarginLayoutParams = if (MarginLayoutParamsLayoutParams is ViewGroup.MarginLayoutParams) {
                    MarginLayoutParamsLayoutParams
                } else ViewGroup.MarginLayoutParams(itemView.layoutParams)
                itemView.layoutParams = marginLayoutParams.also { params: ViewGroup.MarginLayoutParams -> params.leftMargin = DensityUtils.dp2px(8f) }
            }
        }
        // The last-item test compares adapterPosition with the last index of data.
        if (helper.adapterPosition == data.size - 1) {
            helper.itemView.let { itemView ->
                val MarginLayoutParamsLayoutParams = itemView.layoutParams
                val marginLayoutParams: ViewGroup.MarginLayoutParams = if (MarginLayoutParamsLayoutParams is ViewGroup.MarginLayoutParams) {
                    MarginLayoutParamsLayoutParams
                } else ViewGroup.MarginLayoutParams(itemView.layoutParams)
                itemView.layoutParams = marginLayoutParams.also { params: ViewGroup.MarginLayoutParams -> params.rightMargin = DensityUtils.dp2px(16f) }
            }
        } else {
            helper.itemView.let { itemView ->
                val MarginLayoutParamsLayoutParams = itemView.layoutParams
                val marginLayoutParams: ViewGroup.MarginLayoutParams = if (MarginLayoutParamsLayoutParams is ViewGroup.MarginLayoutParams) {
                    MarginLayoutParamsLayoutParams
                } else ViewGroup.MarginLayoutParams(itemView.layoutParams)
                itemView.layoutParams = marginLayoutParams.also { params: ViewGroup.MarginLayoutParams -> params.rightMargin = DensityUtils.dp2px(0f) }
            }
        }
        helper.addOnClickListener(R.id.clTopic)
        val tvTopic: TextView = helper.getView(R.id.tvTopic)
        val tvCount: TextView = helper.getView(R.id.tvCount)
        tvTopic.text = item.desc
        // CountFormatter formats the count, and a fixed Chinese suffix is appended after it.
        tvCount.text = "${CountFormatter.format(item.count)}人正在讨论"
        val ivTopic: ImageView = helper.getView(R.id.ivTopic)
        ImageLoader.load(ivTopic.context, item.icon, ivTopic)
    }
}
