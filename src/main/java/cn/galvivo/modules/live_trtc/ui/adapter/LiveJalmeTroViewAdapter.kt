/*
 * Fills the compact task row layout with a task's task_info and a status word chosen from
 * reward_status.
 */
package cn.galvivo.modules.live_trtc.ui.adapter

import android.widget.TextView
import cn.galvivo.modules.live_trtc.bean.LiveTaskBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import cn.galvivo.R

/**
 * reward_status：0 未完成，1 待领取，2 已领取
 */
class LiveJalmeTroViewAdapter(
     taskList: MutableList<LiveTaskBean>
) : BaseQuickAdapter<LiveTaskBean, BaseViewHolder>(
    R.layout.recycler_item_live_anchor_task_view,
    taskList) {

    override fun convert(helper: BaseViewHolder, item: LiveTaskBean) {
        val tv_name = helper.getView<TextView>(R.id.tv_name)
        val tv_process = helper.getView<TextView>(R.id.tv_process)

        tv_name.text = item.task_info
        // Values other than 0, 1 and 2 match no branch and leave tv_process with whatever text it
        // already had.
        when(item.reward_status){
            0 ->{
                tv_process.text = "未完成"
            }
            1 ->{
                tv_process.text = "待领取"
            }
            2 ->{
                tv_process.text = "已领取"
            }
        }
    }

}
