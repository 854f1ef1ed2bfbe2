/*
 * Binds each recommended theme in a load-more list to a card whose size is worked out from the
 * screen width on every bind. For each item, convert makes the outer box and the inner photo
 * square. It then loads the theme logo twice, blurred into the background view and plain into the
 * inner photo, and sets the title.
 */
package cn.galvivo.modules.main.ui.adapter

import android.widget.RelativeLayout
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.main.model.bean.CreateRecommendTopic
import cn.galvivo.util.AppUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util2.ImageLoader

class AllCreateThemesAdapter(themes: MutableList<CreateRecommendTopic>) : BaseQuickAdapter<CreateRecommendTopic,
        BaseViewHolder>(R.layout.item_all_create_theme, themes), LoadMoreModule {

    /**
     * Horizontal space in dp taken off the screen width before the rest is halved to give the box
     * side.
     */
    private val paddingDp = 42
    private val photoInsetDp = 60

    override fun convert(helper: BaseViewHolder, item: CreateRecommendTopic) {
        val bgView = helper.getView<RoundRectImageView>(R.id.iv_item_recommend_theme)
        val photoView = helper.getView<RoundRectImageView>(R.id.iv_item_content)
        val titleView = helper.getView<TextView>(R.id.tv_item_title)
        val videoBox = helper.getView<RelativeLayout>(R.id.item_video_box)

        val boxParams = videoBox.layoutParams
        val photoParams = photoView.layoutParams

        // Box side = (screen width − dp2px(42)) / 2. For example, a 1080 px screen with dp2px(42)
        // = 126 gives 477 px, and the height reuses it to keep the box square.
        boxParams.width = (AppUtil.getScreenWidth(context) - AppUtil.dp2px(paddingDp)) / 2
        boxParams.height = boxParams.width
        videoBox.layoutParams = boxParams

        // Photo side is the box side minus dp2px(60). With dp2px(60) = 180, the 477 px box holds a
        // 297 px square photo, and this is recomputed on each bind for recycled views.
        photoParams.width = boxParams.width - AppUtil.dp2px(photoInsetDp)
        photoParams.height = photoParams.width
        photoView.layoutParams = photoParams

        ImageLoader.loadBlurredImageWithRadius(context, item.logo_url, R.color.theme_placeholder, 25, 10, bgView)
        ImageLoader.loadImageSimple(context, item.logo_url, photoView)
        titleView.text = item.name
    }
}
