/*
 * Binds each IconItem into an icon_item_square row: the name goes to the text view, icon_url to
 * the main icon with a default drawable, and the optional tag_url to a second tag image.
 */
package cn.galvivo.modules.main.ui.adapter

import android.widget.ImageView
import cn.galvivo.R
import cn.galvivo.bean.IconItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util2.ImageLoader

class IconItemAdapter : BaseQuickAdapter<IconItem?, BaseViewHolder>(R.layout.icon_item_square) {

    override fun convert(holder: BaseViewHolder, item: IconItem?) {
        holder
            .setText(R.id.text, item?.name)

        val view = holder.getView<ImageView>(R.id.iv_icon)

        val tagView = holder.getView<ImageView>(R.id.tag_img)

        // Loads only when tag_url is non-null. Clears tagView when it is null.
        val tagUrl = item?.tag_url
        if (tagUrl != null) ImageLoader.loadImageSimple(context, tagUrl, tagView) else tagView.setImageDrawable(null)


        // Runs on every bind, including when the item is null, so icon_url may be null here.
        ImageLoader.loadImageNoPlaceholder(context, item?.icon_url, R.drawable.club_new_default, view)
    }
}
