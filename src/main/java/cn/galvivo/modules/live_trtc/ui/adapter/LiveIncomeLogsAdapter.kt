/*
 * Binds each LiveIncomeUser to a gift-log row: the sender's avatar and name, the gift icon, and
 * the gift name with its count. Rows come from the constructor list, and the load-more module
 * comes from LoadMoreModule.
 */
package cn.galvivo.modules.live_trtc.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.LiveIncomeUser
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class LiveIncomeLogsAdapter(userList: MutableList<LiveIncomeUser>) : BaseQuickAdapter<LiveIncomeUser, BaseViewHolder>(R.layout.item_channel_income_logs, userList), LoadMoreModule {
    override fun addLoadMoreModule(adapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
        return super.addLoadMoreModule(adapter)
    }

    override fun convert(helper: BaseViewHolder, item: LiveIncomeUser) {
        val case_head_icon = helper.getView<RoundRectImageView>(R.id.case_head_icon)
        val text_user_name = helper.getView<TextView>(R.id.text_user_name)
        val imgGift = helper.getView<ImageView>(R.id.imgGift)
        val text_gift_name = helper.getView<TextView>(R.id.text_gift_name)
        ImageLoader.loadImageSimple(context,item.icon_url,case_head_icon)
        text_user_name.text = item.name
        ImageLoader.loadImageSimple(context,item.gift_icon,imgGift)
        // Joined with no spaces; a gift_name "Rose" with gift_nums 3 shows as "Rosex3".
        text_gift_name.text = item.gift_name+"x"+item.gift_nums
    }
}
