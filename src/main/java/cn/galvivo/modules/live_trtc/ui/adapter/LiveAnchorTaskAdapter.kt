/*
 * Binds each LiveTaskBean to an anchor task row showing its icon, its text, a progress count and a
 * status word whose color depends on completion.
 */
package cn.galvivo.modules.live_trtc.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.util2.ImageLoader
import cn.galvivo.modules.live_trtc.bean.LiveTaskBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import cn.galvivo.R
import org.jetbrains.anko.textColor

class LiveAnchorTaskAdapter(
     taskList: MutableList<LiveTaskBean>
) : BaseQuickAdapter<LiveTaskBean, BaseViewHolder>(
    R.layout.recycler_item_live_anchor_task,
    taskList) {

    override fun convert(helper: BaseViewHolder, item: LiveTaskBean) {
        val iv_show = helper.getView<ImageView>(R.id.iv_icon)
        val tv_name = helper.getView<TextView>(R.id.tv_name)
        val tv_process = helper.getView<TextView>(R.id.tv_process)
        val tv_status = helper.getView<TextView>(R.id.tv_status)

        ImageLoader.loadImageSimple(context, item.icon_url, iv_show)
        tv_name.text = item.text
        // Progress reads as completed over total in brackets, e.g. 2 and 5 give (2/5).
        tv_process.text = "(${item.completed_count}/${item.total_count})"
        // The status follows only the completed flag, not the counts. True shows 已完成 (done) in
        // c_28BA8E, and false shows 未完成 (not done) in c_BBBBBB.
        if(item.completed){
            tv_status.text = "已完成"
            tv_status.textColor = ContextCompat.getColor(context, R.color.c_28BA8E)
        }else{
            tv_status.text = "未完成"
            tv_status.textColor = ContextCompat.getColor(context, R.color.c_BBBBBB)
        }
    }

}
