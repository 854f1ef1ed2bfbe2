/*
 * Shows each Datas.SubModule as one main_find_item_user row with its logo and title.
 * BaseQuickAdapter calls convert for each row it binds. Taps on btn_init are passed to the
 * item-child click listener with the row's current position.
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

class MainFindNewUserAdapter(data:MutableList<Datas.SubModule>) : BaseQuickAdapter<Datas.SubModule, BaseViewHolder>
    (R.layout.main_find_item_user, data) {

    // BRVAH 2's child click registration, on BRVAH 3 (as MainHot2Adapter's)
    private fun BaseViewHolder.addOnClickListener(viewId: Int) {
        // adapterPosition is read at click time, so rows that have moved since binding report
        // their new index.
        getView<View>(viewId).setOnClickListener { v -> setOnItemChildClick(v, adapterPosition) }
    }

    override fun convert(helper: BaseViewHolder, item: Datas.SubModule) {

        // Rebinding a recycled row replaces its old click listener instead of adding another.
        helper.addOnClickListener(R.id.btn_init)
        val img_icon=helper.getView<ImageView>(R.id.img_icon)
        val tvTitle=helper.getView<TextView>(R.id.tv_name)
        ImageLoader.loadImage(helper.itemView.context,item.logoUrl, R.drawable.default_avatar,img_icon)

        tvTitle.text=item.title
    }
}
