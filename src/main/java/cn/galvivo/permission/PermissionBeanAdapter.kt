/*
 * Binds each PermissionBean to one row of the permission tips list by putting its title and
 * content into the row's two TextViews.
 */
package cn.galvivo.permission

import android.text.TextUtils
import android.widget.TextView
import cn.galvivo.R

import cn.galvivo.permission.bean.PermissionBean

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The list passed in is copied with toMutableList, so later changes to the caller's list do not
 * reach the adapter. PermissionTipsActivity replaces the rows through setNewInstance instead.
 */
class PermissionBeanAdapter(data: MutableList<PermissionBean>) :
    BaseQuickAdapter<PermissionBean, BaseViewHolder>(R.layout.permission_tips_item, data.toMutableList()) {
    override fun convert(helper: BaseViewHolder, item: PermissionBean) {
        val tvTitle = helper.getView<TextView>(R.id.tv_permission_title)
        val tvContent = helper.getView<TextView>(R.id.tv_permission_content)
        // Empty title or content clears the recycled view's text, so a row does not keep text
        // from an earlier item.
        if (!TextUtils.isEmpty(item.title) && tvTitle != null) {
            tvTitle.text = item.title
        } else {
            tvTitle?.text = ""
        }
        if (!TextUtils.isEmpty(item.content) && tvContent != null) {
            tvContent.text = item.content
        } else {
            tvContent?.text = ""
        }
    }
}
