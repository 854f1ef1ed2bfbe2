/*
 * Binds LiveConfigEntity items into item_view_live_manager, showing the description and, for a
 * grade of 0 or more, a UserLevelView with that grade. The list is copied with toMutableList, so
 * later changes to the caller's list do not reach the adapter; ll_item taps go to the child-click
 * listener.
 */
package cn.galvivo.ui.adapter

import android.view.View
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.modules.main.model.bean.LiveManageListEntity.LiveConfigEntity
import cn.galvivo.ui.view.UserLevelView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class LiveManagerAdapter(
    data: List<LiveConfigEntity>
) : BaseQuickAdapter<LiveConfigEntity, BaseViewHolder>(R.layout.item_view_live_manager, data.toMutableList()) {

    init {
       addChildClickViewIds(R.id.ll_item)
    }

    override fun convert(helper: BaseViewHolder, item: LiveConfigEntity) {
        val userLevelView = helper.getView<UserLevelView>(R.id.user_level_view)
        val tvDesc = helper.getView<TextView>(R.id.tvDesc)
        // A negative grade hides the level view; visibility is set both ways because recycled
        // holders may still show an earlier item's state.
        if (item.getGrade() < 0) userLevelView.setVisibility(View.GONE)
        else {
            userLevelView.setVisibility(View.VISIBLE)
            userLevelView.setUserLevel(item.getGrade())
        }
        tvDesc.text = item.getDesc()
    }
}
