/*
 * Binds each LiveLevelBean to a row of the anchor level list. The status flag picks the on or off
 * anchor drawable, the level number and name fill the two texts, and desc_icon is loaded into the
 * icon.
 */
package cn.galvivo.modules.live_trtc.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import app.util2.ImageLoader
import cn.galvivo.modules.live_trtc.bean.LiveLevelBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import cn.galvivo.R

class LiveAnchorLevelAdapter(
     levels: MutableList<LiveLevelBean>
) : BaseQuickAdapter<LiveLevelBean, BaseViewHolder>(
    R.layout.recycler_item_live_anchor_level,
    levels) {

    override fun convert(holder: BaseViewHolder, item: LiveLevelBean) {
        val iv_show = holder.getView<ImageView>(R.id.iv_show)
        val tv_level = holder.getView<TextView>(R.id.tv_level)
        val tv_desc = holder.getView<TextView>(R.id.tv_desc)
        val iv_icon = holder.getView<ImageView>(R.id.iv_icon)

        if(item.status){
            iv_show.setImageResource(R.drawable.live_ic_anchor_on)
        }else{
            iv_show.setImageResource(R.drawable.live_ic_anchor_off)
        }
        // limit_lnum is prefixed with Lv, so a value of 5 shows as Lv5.
        tv_level.text = "Lv${item.limit_lnum}"
        tv_desc.text = item.name
        ImageLoader.loadImageSimple(context, item.desc_icon, iv_icon)
    }
}
