/*
 * Shows local photo thumbnails, each with a top and a bottom caption, using the layout id and
 * optional list given to the constructor.
 */
package cn.galvivo.modules.main.ui.adapter

import android.widget.ImageView

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.main.model.bean.MainHotLocalPhotoItemBean

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 主页-缩略图Adapter
 */
class MainHotLocalPhotoAdapter : BaseQuickAdapter<MainHotLocalPhotoItemBean, BaseViewHolder> {

    constructor(layoutResId: Int, list: MutableList<MainHotLocalPhotoItemBean>?) : super(layoutResId, list)

    override fun convert(helper: BaseViewHolder, item: MainHotLocalPhotoItemBean) {

        val imageView = helper.getView<ImageView>(R.id.imageView)
        // Glide is bound to the application context, so these loads are not paused or cancelled
        // with any activity or fragment lifecycle.
        Glide.with(MyApplication.getAppContext()).load(item.imagePath).into(imageView)
        helper.setText(R.id.tv_top_text, item.title)
        helper.setText(R.id.tv_bottom_text, item.pageTitle)

    }
}
