/*
 * Shows privilege entries as rows with an icon and a name. The constructor copies the given list
 * into a new mutable list, so later changes to the caller's list do not reach the adapter. Taps on
 * ll_content arrive through the adapter's child-click listener rather than the row's own click.
 */
package cn.galvivo.modules.live_trtc.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import app.util2.ImageLoader
import cn.galvivo.modules.live_trtc.bean.PrivilegeItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import cn.galvivo.R

class LiveNobilityPrivilegeFragAdapter(privileges: List<PrivilegeItem>) :
    BaseQuickAdapter<PrivilegeItem, BaseViewHolder>(R.layout.item_live_nobility_privilege_frag, privileges.toMutableList()) {

    init {
        // Registered before any view holder is created, so every holder gets the child click
        // listener.
        addChildClickViewIds(R.id.ll_content)
    }

    override fun convert(helper: BaseViewHolder, item: PrivilegeItem) {
        val ivIcon = helper.getView<ImageView>(R.id.iv_icon)
        val tvName = helper.getView<TextView>(R.id.tv_name)
        ImageLoader.loadImageSimple(context, item.icon, ivIcon)
        tvName.text = item.name
    }
}
