/*
 * Binds each level entry into a row with an image loaded from its data, its name, and a "Lv."
 * detail line. The detail is left blank for entries whose name contains 会员.
 */
package cn.galvivo.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.bean.UserDetailDataEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util2.ImageLoader

class UserDataLevelAdapter(data: MutableList<UserDetailDataEntity.Level>) : BaseQuickAdapter<UserDetailDataEntity.Level, BaseViewHolder>(R.layout.item_user_data_level,data.toMutableList()) {

    override fun convert(helper: BaseViewHolder, item: UserDetailDataEntity.Level) {
        helper.apply {
            val image = getView<ImageView>(R.id.iv_item_user_data_level);
            // item.data must not be null, because both the image URL and the level are read from
            // it without a null check.
            ImageLoader.loadImageSimple(image.context, item.data.src_url, image)
            val name = getView<TextView>(R.id.tv_item_user_data_level)
            name.text = item?.name
            val detail = getView<TextView>(R.id.tv_item_detail_level)
            if(item?.name?.contains("会员") == true){
                detail.text = ""
            }else{
                // For example, level 5 shows as "Lv.5".
                detail.text = "Lv." + item.data.level
            }
        }
    }
}
