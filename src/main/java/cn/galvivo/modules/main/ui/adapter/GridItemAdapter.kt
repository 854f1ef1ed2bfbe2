/*
 * Binds grid entries in which the first row is styled as a wider header with an arrow and every
 * other row uses the normal grid cell style. Each bind sets the layout, text size and arrow
 * visibility explicitly for both cases, so recycled views switch cleanly between header and cell.
 * It then sets the name and loads the icon with a default fallback drawable.
 */
package cn.galvivo.modules.main.ui.adapter

import android.util.TypedValue
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.bean.GridItem
import cn.galvivo.utilcode.util.DensityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Items are nullable. A null item still binds, with a null name and a null icon URL passed on.
 */
class GridItemAdapter : BaseQuickAdapter<GridItem?, BaseViewHolder>(R.layout.item_grid) {

    override fun convert(holder: BaseViewHolder, item: GridItem?) {
        // The first row is restyled: horizontal layout, 40dp vertical padding, and a 26sp name
        // with no top margin. Every other row gets item_grid's own style back, so a recycled
        // header view reused lower down looks like the rest.
        if (holder.layoutPosition == 0) {
            val content = holder.getView<LinearLayout>(R.id.content_layout)
            val name = holder.getView<TextView>(R.id.name_text)
            content.orientation = LinearLayout.HORIZONTAL
            content.setPadding(0, DensityUtils.dp2px(40f), 0, DensityUtils.dp2px(40f))
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f)
            val params = name.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = DensityUtils.dp2px(0f)
            name.layoutParams = params
        } else {
            val content = holder.getView<LinearLayout>(R.id.content_layout)
            val name = holder.getView<TextView>(R.id.name_text)
            content.orientation = LinearLayout.VERTICAL
            content.setPadding(0, DensityUtils.dp2px(12f), 0, DensityUtils.dp2px(12f))
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            val params = name.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = DensityUtils.dp2px(6f)
            name.layoutParams = params
        }
        // Keyed on layoutPosition, the same as the styling above, so the arrow appears only on the
        // row restyled as the header.
        if (holder.layoutPosition == 0) {
            holder.setVisible(R.id.arrow_img, true)
        } else {
            holder.setVisible(R.id.arrow_img, false)
        }
        // item?.name becomes null when the item is null, and it is passed to setText as is.
        holder.setText(R.id.name_text, item?.name)

        //显示图片
        val draweeView = holder.getView<ImageView>(R.id.icon_img)
        // The default rectangle drawable is supplied to the loader alongside a URL that may be
        // null.
        ImageLoader.loadImageNoPlaceholder(context, item?.icon_url, R.drawable.ic_header_rect_pic_default_bg, draweeView)
    }
}
