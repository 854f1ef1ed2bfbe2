package cn.galvivo.modules.main.ui.adapter

import android.graphics.Typeface
import android.support.v4.content.res.ResourcesCompat
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.galvivo.R
import cn.galvivo.bean.MainHotNewEntity
import cn.galvivo.util.EventTracker
import cn.galvivo.util.ImageLoader

import com.blankj.utilcode.util.E
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 首页-正在直播
 */
class MainHotIsLivingAdapter protected constructor() : BaseQuickAdapter<MainHotNewEntity.Ob.AnchorEntity, BaseViewHolder>(0) {

    /**
     * Binds one live anchor card and fires one track event on every bind.
     */
    override fun convert(helper: BaseViewHolder, item: MainHotNewEntity.Ob.AnchorEntity) {
        Log.d("convert_living_position", helper.adapterPosition.toString())
        EventTracker.track(51705005, mapOf("liveroom_id" to item.id.toString()))
        // The first item gets a 16dp left margin and every other item gets 0. Both branches set
        // the margin, because a recycled view keeps whatever margin it had before.
        if (helper.adapterPosition == 0) {
            helper.itemView.let {
                // When the current params are not MarginLayoutParams, they are copied into new
                // ones so that a margin can be set.
                val MarginLayoutParamsLayoutParams: ViewGroup.MarginLayoutParams = if (it.layoutParams is ViewGroup.MarginLayoutParams) {
                    it.layoutParams as ViewGroup.MarginLayoutParams
                } else ViewGroup.MarginLayoutParams(it.layoutParams)
                it.layoutParams = MarginLayoutParamsLayoutParams.also { params: ViewGroup.MarginLayoutParams -> params.leftMargin = E.a(16f) }
            }
        } else {
            helper.itemView.let {
                val MarginLayoutParamsLayoutParams: ViewGroup.MarginLayoutParams = if (it.layoutParams is ViewGroup.MarginLayoutParams) {
                    it.layoutParams as ViewGroup.MarginLayoutParams
                } else ViewGroup.MarginLayoutParams(it.layoutParams)
                it.layoutParams = MarginLayoutParamsLayoutParams.also { params: ViewGroup.MarginLayoutParams -> params.leftMargin = E.a(0f) }
            }
        }
        helper.addOnClickListener(R.id.clIsLiving)
        val tvCount: TextView = helper.getView(R.id.tvCount)
        val tvUserName: TextView = helper.getView(R.id.tvUserName)
        // The !! throws if the ioffice font resource cannot be loaded.
        val fontType: Typeface = ResourcesCompat.getFont(helper.itemView.context, R.font.ioffice)!!

        tvCount.text = item.audienceCount.toString()
        tvCount.typeface = fontType
        tvUserName.text = item.name
        val ivCover: ImageView = helper.getView(R.id.ivCover)
        ImageLoader.load(ivCover.context, item.icon, ivCover)
    }
}
