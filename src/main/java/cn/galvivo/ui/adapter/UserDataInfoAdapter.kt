/*
 * Binds each user info entry into a "name：value" row. The tail "male" or "female" becomes 男 or 女.
 * The entry named 备注名 (the remark) is the only one that shows its icon, and it is two-coloured
 * when status is 0. Every other entry prints its name and tail as they are, with the icon hidden.
 */
package cn.galvivo.ui.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.bean.UserDetailDataEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class UserDataInfoAdapter(data: MutableList<UserDetailDataEntity.UserInfo>) :
    BaseQuickAdapter<UserDetailDataEntity.UserInfo,BaseViewHolder>(
        R.layout.item_user_data_info,data.toMutableList()) {

    override fun convert(helper: BaseViewHolder, item: UserDetailDataEntity.UserInfo) {
        helper.apply {
            val image = getView<ImageView>(R.id.iv_item_user_data_info)
            val name = getView<TextView>(R.id.tv_item_user_data_info)
            // The colour is set on every bind because rows are recycled and the remark branch may
            // have changed the text styling.
            name.setTextColor(Color.parseColor("#FF454B58"))
            // The gender icon is set, but the view stays GONE, so only the text label appears.
            if(item?.tail == "male"){
                image.visibility = View.GONE
                image.setImageResource(R.drawable.gz_icon_male)
                name.text = item?.name + "：" + "男"
            } else if(item?.tail == "female"){
                image.visibility = View.GONE
                image.setImageResource(R.drawable.gz_icon_female)
                name.text = item?.name + "：" + "女"
            } else if(item?.name == "备注名"){
                image.visibility = View.VISIBLE
                image.setImageResource(R.drawable.icon_info_remark_name)
                val remark = item?.name + "：" + item?.tail
                // With status 0, the label and the remark get different colours. Any other status
                // shows plain text.
                if(item?.status == 0){
                    val ssb = SpannableString(remark)
                    val fcs = ForegroundColorSpan(Color.parseColor("#FF454B58"))
                    val colorRemark = ForegroundColorSpan(Color.parseColor("#A2A7B2"))
                    // Example: the name 备注名 has length 3, so the first span covers 0..4 (the name
                    // plus the full-width colon). In "备注名：abc" (length 7), the second span covers
                    // 4..7, which is the remark.
                    ssb.setSpan(fcs, 0, item.name.length + 1,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    ssb.setSpan(colorRemark, item.name.length + 1, remark.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    name.text = ssb
                }else{
                    name.text = remark
                }

            } else {
                image.visibility = View.GONE
                name.text = item?.name + "：" + item?.tail
            }

        }
    }
}
