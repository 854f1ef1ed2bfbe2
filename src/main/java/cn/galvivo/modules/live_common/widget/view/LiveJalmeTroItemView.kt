/*
 * Builds one row of the task dialog. The constructor inflates the item layout and caches its
 * views, and bindData fills in the icon, title and reward text, then shows exactly one of three
 * labels according to status. The dialog calls bindData again on the same instance after a reward
 * claim, so for the statuses it handles, the method sets the visibility of all three labels each
 * time.
 */
package cn.galvivo.modules.live_common.widget.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.galvivo.modules.live_common.bean.LiveJalmeTroInfo

import cn.galvivo.R

import app.util2.ImageLoader

/**
 * 直播间内任务item项
 */
internal class LiveJalmeTroItemView(context: Context) : ConstraintLayout(context) {
    private var ivIcon: ImageView? = null
    private var tvTitle: TextView? = null
    private var tvRewardText: TextView? = null
    private var tvHasGet: TextView? = null
    private var tvGoto: TextView? = null
    private var tvGetReward: TextView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.item_live_anchor_audience_task, this, true)
        ivIcon = findViewById(R.id.iv_icon)
        tvTitle = findViewById(R.id.tv_title)
        tvRewardText = findViewById(R.id.tv_reward_text)
        tvHasGet = findViewById(R.id.tv_hasget)
        tvGoto = findViewById(R.id.tv_goto)
        tvGetReward = findViewById(R.id.tv_get_reward)
    }

    fun bindData(data: LiveJalmeTroInfo) {
        ImageLoader.loadImageWithDefaults(context, data.icon, 0, ivIcon)
        tvTitle?.text = data.title ?: ""
        tvRewardText?.text = data.reward ?: ""
        // Status 1 shows the go button, 2 the claim button and 3 the claimed label, and actionName
        // overrides each default text. Any other status leaves visibility as the layout or an
        // earlier bind set it.
        when (data.status) {
            1 -> {
                tvHasGet?.visibility = View.GONE
                tvGoto?.visibility = View.VISIBLE
                tvGetReward?.visibility = View.GONE
                tvGoto?.text = data.actionName ?: "去完成"
            }
            2 -> {
                tvHasGet?.visibility = View.GONE
                tvGoto?.visibility = View.GONE
                tvGetReward?.visibility = View.VISIBLE
                tvGetReward?.text = data.actionName ?: "领奖励"
            }
            3 -> {
                tvHasGet?.visibility = View.VISIBLE
                tvGoto?.visibility = View.GONE
                tvGetReward?.visibility = View.GONE
                tvHasGet?.text = data.actionName ?: "已领取"
            }
        }
    }
}
