/*
 * Shows each hobby tag of a user's detail data as a single text row holding the tag's name.
 */
package cn.galvivo.ui.adapter

import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.bean.UserDetailDataEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * toMutableList gives the adapter its own list, so later changes to the caller's list do not reach
 * it.
 */
class UserDataHobbyAdapter(data: MutableList<UserDetailDataEntity.Tag>) : BaseQuickAdapter<UserDetailDataEntity.Tag, BaseViewHolder>(R.layout.item_user_data_hobby,data.toMutableList()) {

    override fun convert(helper: BaseViewHolder, item: UserDetailDataEntity.Tag) {
        helper.apply {
            val textView = getView<TextView>(R.id.tv_hobby)
            textView.text = item?.name
        }
    }
}
