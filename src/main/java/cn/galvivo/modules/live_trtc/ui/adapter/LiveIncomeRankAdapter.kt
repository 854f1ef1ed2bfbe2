/*
 * Binds each LiveIncomeUser to a ranking row: rank number, avatar, name, a noble or wealth-level
 * badge, and the coins sent. Rows come from the constructor list, and paging goes through the
 * library's LoadMoreModule.
 */
package cn.galvivo.modules.live_trtc.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.LiveIncomeUser
import cn.galvivo.util.ValidationUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class LiveIncomeRankAdapter(userList: MutableList<LiveIncomeUser>) : BaseQuickAdapter<LiveIncomeUser, BaseViewHolder>(R.layout.item_channel_income_rank, userList), LoadMoreModule {
    override fun addLoadMoreModule(adapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
        return super.addLoadMoreModule(adapter)
    }

    override fun convert(helper: BaseViewHolder, item: LiveIncomeUser) {
        val tv_rank_num = helper.getView<TextView>(R.id.tv_rank_num)
        val case_head_icon = helper.getView<RoundRectImageView>(R.id.case_head_icon)
        val text_user_name = helper.getView<TextView>(R.id.text_user_name)
        val imgLevel = helper.getView<ImageView>(R.id.imgLevel)
        val text_gift_name = helper.getView<TextView>(R.id.text_gift_name)
        val imgNoble = helper.getView<ImageView>(R.id.imgNoble)
        // rank is shown as given in the item, not worked out from the adapter position.
        tv_rank_num.text = item.rank.toString()
        ImageLoader.loadImageSimple(context,item.icon_url,case_head_icon)
        text_user_name.text = item.name
        // A noble icon url takes priority and hides the wealth-level badge; without one, only the
        // wealth-level badge shows.
        if (ValidationUtils.isStringNotEmpty(item.noble_icon_url)) {
            imgNoble.visibility = View.VISIBLE
            imgLevel.visibility = View.GONE
            ImageLoader.loadImageSimple(context,item.noble_icon_url,imgNoble)
        } else {
            imgNoble.visibility = View.GONE
            imgLevel.visibility = View.VISIBLE
            ImageLoader.loadImageSimple(context,item.wealth_level_icon_url,imgLevel)
        }
        ImageLoader.loadImageSimple(context,item.wealth_level_icon_url,imgLevel)
        // Coins sent are shown with the 彩币 unit; send_coins 500 becomes "500彩币".
        text_gift_name.text = item.send_coins.toString() + "彩币"
    }
}
