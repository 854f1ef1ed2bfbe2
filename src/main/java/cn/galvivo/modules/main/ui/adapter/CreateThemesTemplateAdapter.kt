/*
 * Binds theme template cards in a load-more list, two to a row, sized from the screen width. Each
 * bind recomputes the video box size. It then chooses between the icon-and-level tag box and the
 * plain race text, toggles the recommend label, and picks a cover loader by the logo URL's
 * extension. Unlike the feed adapter, it sends no statistics event and leaves the root box width
 * alone.
 */
package cn.galvivo.modules.main.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.main.model.bean.CreateVideoItem
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ValidationUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CreateThemesTemplateAdapter(templates: MutableList<CreateVideoItem>) : BaseQuickAdapter<CreateVideoItem, BaseViewHolder>(R.layout.create_themes_template_item, templates), LoadMoreModule {

    /**
     * Total horizontal space, in dp, subtracted from the screen width before the remainder is
     * split into two columns.
     */
    private val horizontalPaddingDp = 42
    private val ratioWidth = 3
    private val ratioHeight = 4


    override fun convert(helper: BaseViewHolder, item: CreateVideoItem) {

        val video_v_img = helper.getView<RoundRectImageView>(R.id.video_v_img)
        val video_item_name = helper.getView<TextView>(R.id.video_item_name)
        val pinyinText = helper.getView<TextView>(R.id.race)
        val levelText = helper.getView<TextView>(R.id.tv_level)
        val rlVideoBox = helper.getView<RelativeLayout>(R.id.rl_video_box)
        val recommend_tag = helper.getView<TextView>(R.id.recommend_tag)
        val tag_text_box = helper.getView<RelativeLayout>(R.id.tag_text_box)
        val tag_img = helper.getView<ImageView>(R.id.tag_img)

        run {
            val lp = rlVideoBox.layoutParams
            // Example: on a 1080px screen at density 3, 42dp is 126px, so (1080 - 126) / 2 =
            // 477px. Integer division drops any odd pixel.
            lp.width = (AppUtil.getScreenWidth(context) - AppUtil.dp2px(horizontalPaddingDp.toFloat())) / 2
            // Reads the width just assigned, so with 477px the height is 477 * 4 / 3 = 636px.
            lp.height = lp.width * ratioHeight / ratioWidth
            rlVideoBox.layoutParams = lp
        }

        // Each branch sets the visibility of both the tag box and the race text, so recycled
        // holders drop whatever the previous item showed.
        if (ValidationUtils.isStringNotEmpty(item.race)) {
            if (ValidationUtils.isStringNotEmpty(item.tag_url)) {
                levelText.text = item.race
                tag_text_box.visibility = View.VISIBLE
                pinyinText.visibility = View.GONE

                ImageLoader.loadImageSimple(context, item.tag_url, tag_img)

                val lp = tag_text_box.layoutParams
                // A three-character race gets an 84dp box. Any other length gets 72dp.
                lp.width = if (item.race.length == 3) {
                    AppUtil.dp2px(84f)
                } else {
                    AppUtil.dp2px(72f)
                }
                tag_text_box.layoutParams = lp
            } else {
                pinyinText.text = item.race
                tag_text_box.visibility = View.GONE
                pinyinText.visibility = View.VISIBLE
            }
        } else {
            tag_text_box.visibility = View.GONE
            pinyinText.visibility = View.GONE
        }

        if (ValidationUtils.isStringNotEmpty(item.recommend_tag)) {
            recommend_tag.text = item.recommend_tag
            recommend_tag.visibility = View.VISIBLE
        } else {
            recommend_tag.visibility = View.GONE
        }


        // The URLs are matched case-sensitively against ".gif". Any other URL loads with the
        // default rectangle drawable as its fallback.
        if (item.logo_url.endsWith(".gif")) {
            ImageLoader.loadThumbnailFromPath(context, item.logo_url, 0, video_v_img)
        } else {
            ImageLoader.loadImageNoPlaceholder(context, item.logo_url, R.drawable.ic_header_rect_pic_default_bg, video_v_img)
        }

        // The empty assignment keeps a recycled holder from showing the previous item's name.
        if (ValidationUtils.isStringNotEmpty(item.name)) {
            video_item_name.text = item.name
        } else {
            video_item_name.text = ""
        }
    }
}
