/*
 * Shows College items in a BaseQuickAdapter, loading each item's logoUrl into ivCover through
 * ImageLoader.loadBlurredImageLegacy, with bg_main_find_college and 4 passed through as given, and
 * registers ivCover as a child-click view so taps on it reach the adapter's child-click listener.
 */
package cn.galvivo.ui.adapter

import android.widget.ImageView
import cn.galvivo.R
import cn.galvivo.bean.Datas.College
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util2.ImageLoader

/**
 * Binds each college into item_main_find_college, showing its blurred cover.
 */
class MainFindAcademyAdapter(data: MutableList<College>) :
    BaseQuickAdapter<College, BaseViewHolder>(R.layout.item_main_find_college, data) {

    /**
     * Registering here routes ivCover taps to the child-click listener from the first bind on.
     */
    init {
        addChildClickViewIds(R.id.ivCover)
    }

    override fun convert(helper: BaseViewHolder, item: College) {
        addChildClickViewIds(R.id.ivCover)
        ImageLoader.loadBlurredImageLegacy(
            helper.itemView.context,
            item.logoUrl,
            R.drawable.bg_main_find_college,
            4,
            helper.getView<ImageView>(R.id.ivCover)
        )
    }
}
