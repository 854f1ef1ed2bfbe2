/*
 * Binds gift ranking rows, each showing a rank badge, the user's avatar with pendant, name,
 * diamond count and bean count, and supports paged loading. The rank shown is taken from the row's
 * layout position, not from any field of the Ranking item.
 */
package cn.galvivo.modules.main.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.modules.main.model.bean.Ranking
import cn.galvivo.ui.view.HeadIconWithPendantView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Implementing LoadMoreModule lets BaseQuickAdapter attach its load-more support; the override
 * below only delegates to the default.
 */
class VideoGiftListAdapter(private val rankings: MutableList<Ranking>): BaseQuickAdapter<Ranking, BaseViewHolder>(R.layout.item_video_gift_list, rankings), LoadMoreModule {
    override fun addLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
        return super.addLoadMoreModule(baseQuickAdapter)
    }

    override fun convert(holder: BaseViewHolder, item: Ranking) {
        val layoutPosition = holder.layoutPosition
        val tvNickname = holder.getView<TextView>(R.id.tv_nickname)
        val headPendantView = holder.getView<HeadIconWithPendantView>(R.id.head_pendant_view)
        val tvRank = holder.getView<TextView>(R.id.tv_rank)
        val ivRank = holder.getView<ImageView>(R.id.iv_rank)
        val tvCount = holder.getView<TextView>(R.id.tv_count)
        val tvBeanCount = holder.getView<TextView>(R.id.tv_bean_count)
        // Positions 1 to 3 get a medal image and hide the number text; any other position, for
        // example 5, shows the text "5" and hides the image. Both views are set in every branch
        // because recycled holders keep the visibility from their last bind.
        when (layoutPosition) {
            1 -> {
                tvRank.visibility = View.GONE
                ivRank.visibility = View.VISIBLE
                ivRank.setImageResource(R.drawable.ic_video_ranking_1)
            }
            2 -> {
                tvRank.visibility = View.GONE
                ivRank.visibility = View.VISIBLE
                ivRank.setImageResource(R.drawable.ic_video_ranking_2)
            }
            3 -> {
                tvRank.visibility = View.GONE
                ivRank.visibility = View.VISIBLE
                ivRank.setImageResource(R.drawable.ic_video_ranking_3)
            }
            else -> {
                tvRank.visibility = View.VISIBLE
                tvRank.text = layoutPosition.toString()
                ivRank.visibility = View.GONE
            }
        }
        tvNickname.text = item.user.name
        // The avatar and pendant are drawn from the user id together with both image URLs.
        headPendantView.setIconAndPendant(item.user.id, item.user.icon_url, item.user.pendant_url)
        tvCount.text = item.diamond.toString()
        tvBeanCount.text = item.bean_count.toString()
    }
}
