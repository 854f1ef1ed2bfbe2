/*
 * Binds each medal into a row that loads its logo image and shows its description in the medal's
 * own colour.
 */
package cn.galvivo.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.bean.UserDetailDataEntity
import cn.galvivo.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util2.ImageLoader

class UserDataMedalAdapter(data: MutableList<UserDetailDataEntity.Medal>) : BaseQuickAdapter<UserDetailDataEntity.Medal, BaseViewHolder>(R.layout.item_user_data_medal,data.toMutableList()) {

    override fun convert(helper: BaseViewHolder, item: UserDetailDataEntity.Medal) {
        helper.apply {
            val image = getView<ImageView>(R.id.iv_item_user_data_medal)
            val textView = getView<TextView>(R.id.tv_item_user_data_medal)
            // The logo is loaded straight into the row's ImageView through ImageLoader.
            ImageLoader.loadImageSimple(image.context, item?.logo_url, image)
            textView.setText(item?.desc)
            // The item's color is parsed and applied to the description text.
            textView.setTextColor(ColorUtils.parseColor(item.color))
        }
    }
}
