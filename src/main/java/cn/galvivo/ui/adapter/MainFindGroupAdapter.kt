/*
 * Shows each Datas.Group as one main_find_item_group row with its logo, name and member count.
 * BaseQuickAdapter calls convert for every row it binds. Taps on btn_init go to the adapter's
 * item-child click listener along with the row position.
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

class MainFindGroupAdapter(data:MutableList<Datas.Group>) : BaseQuickAdapter<Datas.Group, BaseViewHolder>(R.layout.main_find_item_group, data) {

    // BRVAH 2's child click registration, on BRVAH 3 (as MainHot2Adapter's)
    private fun BaseViewHolder.addOnClickListener(viewId: Int) {
        // The position is read when the tap happens, not when the row is bound, so it reflects
        // where the row is at that moment.
        getView<View>(viewId).setOnClickListener { v -> setOnItemChildClick(v, adapterPosition) }
    }

    override fun convert(helper: BaseViewHolder, item: Datas.Group) {

        // Runs on every bind, and setOnClickListener replaces the earlier listener, so recycled
        // rows don't stack handlers.
        helper.addOnClickListener(R.id.btn_init)
        val img_icon=helper.getView<ImageView>(R.id.img_icon)
        val tvTitle=helper.getView<TextView>(R.id.tv_name)
        val tvCount=helper.getView<TextView>(R.id.tv_peo_num)
        ImageLoader.loadImage(helper.itemView.context,item.logoUrl, R.drawable.default_avatar,4,img_icon)

        tvTitle.text=item.name
        // The view's text needs a CharSequence, so the Int count is converted first.
        tvCount.text=item.memberCount.toString()
    }
}
