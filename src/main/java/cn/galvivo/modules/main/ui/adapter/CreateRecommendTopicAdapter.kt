/*
 * Binds a recommended topic card and sets the topic name. The same logo_url is drawn twice: once
 * blurred into iv0 with video_default as placeholder, and once plainly into iv1. The layout id
 * passed to the base adapter is 0, and the constructor is protected.
 */
package cn.galvivo.modules.main.ui.adapter

import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.main.model.bean.CreateRecommendTopic
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util2.ImageLoader

class CreateRecommendTopicAdapter protected constructor() :
    BaseQuickAdapter<CreateRecommendTopic, BaseViewHolder>(0) {
    override fun convert(vh: BaseViewHolder, bean: CreateRecommendTopic) {
        val iv0 = vh.getView<RoundRectImageView>(R.id.iv0)
        val iv1 = vh.getView<RoundRectImageView>(R.id.iv1)
        val tvName = vh.getView<TextView>(R.id.tv_theme_name)
        ImageLoader.loadBlurredImageWithRadius(context,
            bean.logo_url,
            R.drawable.video_default,
            25,
            10,
            iv0)
        ImageLoader.loadImageSimple(context, bean.logo_url, iv1)
        tvName.text = bean.name
    }

}
