/*
 * Lists topic image URLs and loads each one into its iv_main_topic view. That view is registered
 * as a child click target, so taps on it reach the adapter's child click listener.
 */
package cn.galvivo.modules.main.ui.adapter

import android.widget.ImageView
import cn.galvivo.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util2.ImageLoader

class MainTopicImgAdapter(data: List<String>)
    : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_main_topic_img, data.toMutableList()) {

    init {
        addChildClickViewIds(R.id.iv_main_topic)
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.getView<ImageView>(R.id.iv_main_topic).let {
            ImageLoader.loadImageSimple(it.context,item,it)
        }
    }

}
