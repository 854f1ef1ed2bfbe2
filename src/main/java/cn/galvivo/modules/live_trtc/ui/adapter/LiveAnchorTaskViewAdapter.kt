/*
 * Binds LiveTaskBean entries to the compact task row with just the task text and a bracketed
 * completed/total count, e.g. 1 of 3 shows as (1/3), with no icon or status.
 */
package cn.galvivo.modules.live_trtc.ui.adapter

import android.widget.TextView
import cn.galvivo.modules.live_trtc.bean.LiveTaskBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import cn.galvivo.R

class LiveAnchorTaskViewAdapter(
     taskList: MutableList<LiveTaskBean>
) : BaseQuickAdapter<LiveTaskBean, BaseViewHolder>(
    R.layout.recycler_item_live_anchor_task_view,
    taskList) {

    override fun convert(helper: BaseViewHolder, item: LiveTaskBean) {
        val tv_name = helper.getView<TextView>(R.id.tv_name)
        val tv_process = helper.getView<TextView>(R.id.tv_process)

        tv_name.text = item.text
        tv_process.text = "(${item.completed_count}/${item.total_count})"
    }

}
