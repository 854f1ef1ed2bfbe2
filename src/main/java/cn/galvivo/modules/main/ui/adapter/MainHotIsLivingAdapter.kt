/*
 * Binds one live-room card: the audience count in a custom font, the anchor name and a cover
 * image. Each bind also logs an analytics event keyed by the room id. It adjusts the item's left
 * margin so that only the first card is inset. Taps on clIsLiving reach the adapter's item child
 * click listener.
 */
package cn.galvivo.modules.main.ui.adapter

import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.galvivo.R
import cn.galvivo.bean.MainHotNewEntity
import analytics2.StatUtil
import app.util2.ImageLoader
import cn.galvivo.util.AppUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 首页-正在直播
 */
class MainHotIsLivingAdapter protected constructor() : BaseQuickAdapter<MainHotNewEntity.AnchorEntity, BaseViewHolder>(0) {

    init {
        addChildClickViewIds(R.id.clIsLiving)
    }

    override fun convert(helper: BaseViewHolder, item: MainHotNewEntity.AnchorEntity) {
        Log.d("convert_living_position", helper.adapterPosition.toString())
        StatUtil.onEvent(51705005, mapOf("liveroom_id" to item.id.toString()))
        // Position 0 gets a 16 dp left margin and every other position gets 0 dp. The else branch
        // is needed because a recycled view that once sat at position 0 would otherwise keep the
        // 16 dp inset.
        if (helper.adapterPosition == 0) {
            helper.itemView.let {
                // When the current params are not MarginLayoutParams, a new MarginLayoutParams is
                // built from them, keeping width and height, and assigned back.
                val MarginLayoutParamsLayoutParams: ViewGroup.MarginLayoutParams = if (it.layoutParams is ViewGroup.MarginLayoutParams) {
                    it.layoutParams as ViewGroup.MarginLayoutParams
                } else ViewGroup.MarginLayoutParams(it.layoutParams)
                it.layoutParams = MarginLayoutParamsLayoutParams.also { params: ViewGroup.MarginLayoutParams -> params.leftMargin = AppUtil.dp2px(16f) }
            }
        } else {
            helper.itemView.let {
                val MarginLayoutParamsLayoutParams: ViewGroup.MarginLayoutParams = if (it.layoutParams is ViewGroup.MarginLayoutParams) {
                    it.layoutParams as ViewGroup.MarginLayoutParams
                } else ViewGroup.MarginLayoutParams(it.layoutParams)
                it.layoutParams = MarginLayoutParamsLayoutParams.also { params: ViewGroup.MarginLayoutParams -> params.leftMargin = AppUtil.dp2px(0f) }
            }
        }
        val tvCount: TextView = helper.getView(R.id.tvCount)
        val tvUserName: TextView = helper.getView(R.id.tvUserName)
        // The font is resolved again on every bind. The !! makes a null result from getFont throw
        // instead of falling back to the default typeface.
        val fontType: Typeface = ResourcesCompat.getFont(helper.itemView.context, R.font.ioffice)!!

        tvCount.text = item.audienceCount.toString()
        tvCount.typeface = fontType
        tvUserName.text = item.name
        val ivCover: ImageView = helper.getView(R.id.ivCover)
        ImageLoader.loadImage(ivCover.context, item.icon, ivCover)
    }
}
