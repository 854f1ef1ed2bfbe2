/*
 * Lists the prizes won from smashing eggs, bound from SmashEggResultInfo. Each row shows a level
 * image, a gift image, the gift name and the diamond cost. The adapter mixes in LoadMoreModule so
 * the result list can take a load-more footer.
 */
package cn.galvivo.modules.live_trtc.ui.adapter

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import app.util2.ImageLoader
import cn.galvivo.modules.live_trtc.bean.SmashEggResultInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import cn.galvivo.R

class SmashEggGetDialogAdapter :
    BaseQuickAdapter<SmashEggResultInfo, BaseViewHolder>(R.layout.rv_item_smash_egg_get_dialog), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: SmashEggResultInfo) {
        val ivRate = holder.getView<ImageView>(R.id.iv_rate)
        val ivGift = holder.getView<ImageView>(R.id.iv_gift)
        val tvGiftName = holder.getView<TextView>(R.id.tv_gift_name)
        val tvDiamond = holder.getView<TextView>(R.id.tv_diamond)

        val convertView = holder.itemView
        // An empty level_icon or icon clears the matching image view.
        if (!TextUtils.isEmpty(item.level_icon)) {
            ImageLoader.loadImageWithDefaults(
                convertView.context,
                item.level_icon,
                0,
                ivRate
            )
        } else {
            ivRate.setImageDrawable(null)
        }

        if (!TextUtils.isEmpty(item.icon)) {
            ImageLoader.loadImageWithDefaults(
                convertView.context,
                item.icon,
                0,
                ivGift
            )
        } else {
            ivGift.setImageDrawable(null)
        }
        // Only a null name falls back to 神秘礼物. An empty string is shown as it is.
        tvGiftName.text = item.name ?: "神秘礼物"
        // The cost is shown with the suffix 钻, so a diamond_cost of 50 gives "50钻".
        tvDiamond.text = item.diamond_cost.toString() + "钻"
    }
}
