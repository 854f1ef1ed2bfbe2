package cn.galvivo.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.bean.FindPageEntity
import cn.galvivo.util.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Binds sub-module entries into main_find_item_user, showing only a logo and a title.
 */
class MainFindNewUserAdapter(data:MutableList<FindPageEntity.Datas.SubModule>) : BaseQuickAdapter<FindPageEntity.Datas.SubModule, BaseViewHolder>
    (R.layout.main_find_item_user, data) {

    override fun convert(helper: BaseViewHolder, item: FindPageEntity.Datas.SubModule) {

        // Taps on btn_init reach the adapter's child-click listener, not the row click.
        helper.addOnClickListener(R.id.btn_init)
        val img_icon=helper.getView<ImageView>(R.id.img_icon)
        val tvTitle=helper.getView<TextView>(R.id.tv_name)
        ImageLoader.loadImage(helper.itemView.context,item.logoUrl, R.drawable.default_avatar,img_icon)

        tvTitle.text=item.title
    }
}
