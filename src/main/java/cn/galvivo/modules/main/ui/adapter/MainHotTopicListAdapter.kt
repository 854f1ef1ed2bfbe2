/*
 * Binds each hot topic entity into an item_hot_topic row: it logs a stat event with the topic id,
 * sets the row's horizontal margins from its position, shows the title prefixed with "#" and the
 * formatted participant count, and loads the background image. Taps on R.id.cl are registered as
 * child clicks, so they go to the adapter's item-child click listener.
 */
package cn.galvivo.modules.main.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.bean.MainHotNewEntity
import cn.galvivo.util.CountFormatter
import analytics2.StatUtil
import app.util2.ImageLoader
import cn.galvivo.util.AppUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 热门话题适配器
 */
class MainHotTopicListAdapter(data: MutableList<MainHotNewEntity.TopicEntity>) : BaseQuickAdapter<MainHotNewEntity.TopicEntity, BaseViewHolder>(R.layout.item_hot_topic, data) {

    init {
        addChildClickViewIds(R.id.cl)
    }

    /**
     * convert runs on every bind, so the stat event fires again each time a row is rebound while
     * scrolling.
     */
    override fun convert(helper: BaseViewHolder, item: MainHotNewEntity.TopicEntity) {
        // 埋点
        StatUtil.onEvent(51705003, mapOf("topic_id" to item.id.toString()))
        // Both branches set a value because row views are recycled, and a view that was once first
        // or last would otherwise keep its 16dp margin. For three topics, position 0 gets left 16
        // and right 0, position 1 gets left 8 and right 0, and position 2 gets left 8 and right
        // 16. A single topic gets 16 on both sides.
        when (helper.adapterPosition) {
            0 -> helper.itemView.updateMarginLayoutParams {
                leftMargin = AppUtil.dp2px(16.0f) // 第一个话题块的左边距为 16dp
            }
            else -> helper.itemView.updateMarginLayoutParams {
                leftMargin = AppUtil.dp2px(8.0f) // 其他的左边距为 8dp
            }
        }
        when (helper.adapterPosition) {
            data.lastIndex -> helper.itemView.updateMarginLayoutParams { rightMargin = AppUtil.dp2px(16.0f) } // 最后一个话题块的右边距为 16dp
            else -> helper.itemView.updateMarginLayoutParams { rightMargin = AppUtil.dp2px(0.0f) } // 其他的右边距为 0
        }

        val tvTopic = helper.getView<TextView>(R.id.tv_title)
        val tvCount = helper.getView<TextView>(R.id.tv_content)
        tvTopic.text = "#${item.descText}"
        tvCount.text = "${CountFormatter.format(item.participantCount)}人正在讨论"

        // background_image
        val ivTopic = helper.getView<ImageView>(R.id.iv_bg)
        ImageLoader.loadImage(ivTopic.context, item.bgImage, ivTopic)
    }
}

/** 取出 MarginLayoutParams（原参数不是时新建一个），修改后写回 */
private inline fun View.updateMarginLayoutParams(block: ViewGroup.MarginLayoutParams.() -> Unit) {
    // If the params are of another type, they are replaced by a MarginLayoutParams that copies
    // their width and height. Setting them back on the view makes it lay out again.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: ViewGroup.MarginLayoutParams(layoutParams)
    params.block()
    layoutParams = params
}
