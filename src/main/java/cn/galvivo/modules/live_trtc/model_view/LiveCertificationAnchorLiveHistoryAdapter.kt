/*
 * Binds each LiveCertificationAnchorLiveHistory into a row of duration, reward, income, target
 * days and live-duration text, plus a finished or unfinished label. The adapter also drives
 * paging: binding a row near the end of the list asks loadMoreListener for the next batch.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveCertificationAnchorLiveHistory
import cn.galvivo.util.LogUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class LiveCertificationAnchorLiveHistoryAdapter(var activity: Activity? = null, var loadMoreListener: ((from: Int)->Unit)? = null) :
        BaseQuickAdapter<LiveCertificationAnchorLiveHistory, BaseViewHolder>(R.layout.view_live_certification_anchor_live_history_item) {

    override fun convert(helper: BaseViewHolder, item: LiveCertificationAnchorLiveHistory) {
        LogUtil.log("LiveCertificationAnchorLiveHistoryAdapter", "GoodsAdapter,convert,item= " + item)

        val index = data.indexOf(item)
        val tvTime = helper.getView<TextView>(R.id.tv_time)
        val tvStandardTime = helper.getView<TextView>(R.id.tv_standard_time)
        val tvFinishTitle = helper.getView<TextView>(R.id.tv_finish_title)

        val tvGotIncome = helper.getView<TextView>(R.id.tv_got_income)
        val tvTargetDays = helper.getView<TextView>(R.id.tv_target_days)
        val tvGotLiveDuration = helper.getView<TextView>(R.id.tv_got_live_duration)

        tvTime?.text = item.duration
        tvStandardTime?.text = item.rewardCoins
        // Any finish value other than 1, null included, shows the unfinished label.
        tvFinishTitle?.text = if (item.finish == 1) "已完成" else "未完成"
        tvGotIncome?.text = item.incomeDiamonds
        tvTargetDays?.text = item.days
        tvGotLiveDuration?.text = item.liveDuration

        // Paging fires only when at least 1000 rows are loaded and the row ten from the end is
        // bound. With 1000 rows, binding index 990 calls the listener with 1000, the offset of the
        // next page. A first page under 1000 rows never loads more.
        if (data.size >= 1000 && index == (data.size - 10)) {
            loadMoreListener?.invoke(data.size)
        }
    }
}
