/*
 * Shows each magic-hat draw record as a list row with the gift image, gift name and draw time,
 * bound from the mutable list given to the constructor. The adapter also mixes in LoadMoreModule,
 * so a load-more footer can be attached when the records are paged.
 */
package cn.galvivo.modules.live_trtc.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import app.util2.ImageLoader
import cn.galvivo.modules.live_trtc.bean.LiveHatDrawRecordGoodBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import cn.galvivo.R

class LiveMagicHatDrawRecordAdapter(goods: MutableList<LiveHatDrawRecordGoodBean>) :
    BaseQuickAdapter<LiveHatDrawRecordGoodBean, BaseViewHolder>(R.layout.item_live_magic_hat_draw_record, goods),
    LoadMoreModule {
    /**
     * The name and time text are set on every bind, so a recycled row never keeps text from an
     * earlier record.
     */
    override fun convert(holder: BaseViewHolder, item: LiveHatDrawRecordGoodBean) {
        val ivIcon = holder.getView<ImageView>(R.id.iv_icon)
        val tvName = holder.getView<TextView>(R.id.tv_goods_name)
        val tvTime = holder.getView<TextView>(R.id.tv_time)

        ImageLoader.loadImageSimple(context, item.gift_icon, ivIcon)
        tvName.text = item.gift_name
        tvTime.text = item.time
    }
}
