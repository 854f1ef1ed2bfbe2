/*
 * Shows each nearby Datas.User as one main_find_item_samecity row with avatar, gender icon, name
 * and distance. BaseQuickAdapter calls convert per bound row, reading from the nested user object.
 * Taps on btn_init go to the item-child click listener with the row position.
 */
package cn.galvivo.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.bean.Datas
import app.util2.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MainFindSameCityAdapter(data:MutableList<Datas.User>)
    : BaseQuickAdapter<Datas.User, BaseViewHolder>(R.layout.main_find_item_samecity, data) {

    // BRVAH 2's child click registration, on BRVAH 3 (as MainHot2Adapter's)
    private fun BaseViewHolder.addOnClickListener(viewId: Int) {
        // The position is taken when the tap occurs, not when the row is bound.
        getView<View>(viewId).setOnClickListener { v -> setOnItemChildClick(v, adapterPosition) }
    }

    override fun convert(helper: BaseViewHolder, item: Datas.User) {

        helper.addOnClickListener(R.id.btn_init)
        val img_icon=helper.getView<ImageView>(R.id.img_icon)
        val img_sex=helper.getView<ImageView>(R.id.img_sex)
        val tvUserName=helper.getView<TextView>(R.id.tv_user_name)
        val tvDistance=helper.getView<TextView>(R.id.tv_distance)

        ImageLoader.loadImage(helper.itemView.context,item.user.icon, R.drawable.default_avatar,img_icon)

        // The test is an exact, case-sensitive match on "male", so any other value gets the female
        // icon.
        if (item.user.gender=="male"){
            img_sex.setImageResource(R.drawable.sex_male)
        }else{
            img_sex.setImageResource(R.drawable.sex_female)
        }

        tvUserName.text=item.user.name
        // distances above 1000 m are shown in kilometres
        tvDistance.text=if(item.distance>1000) String.format("%.2f",item.distance/1000) +"km" else String.format("%.2f",item.distance)+"m"
    }
}
