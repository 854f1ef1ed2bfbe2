/*
 * Binds template feed cards in a load-more list and reports an exposure event each time a card is
 * bound. Each call to convert first derives a card width from the screen width and stores it in
 * itemWidth. It then builds a JSON parameter object from the item and sends it under event_id.
 * After that it sizes the video box to a 3:4 portrait shape and sets the root box to the same
 * width. Last, it picks which tag view, recommend label and cover loader to use from the item's
 * fields.
 */
package cn.galvivo.modules.main.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import analytics2.StatUtil
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.main.model.bean.CreateVideoItem
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ValidationUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.json.JSONObject

class CreateTemplateFeedAdapter(val videos: MutableList<CreateVideoItem>) : BaseQuickAdapter<CreateVideoItem, BaseViewHolder>(R.layout.create_template_item, videos), LoadMoreModule {

    /**
     * Public and overwritten on every bind, so it always holds the width from the most recent
     * convert call, never a per-item value.
     */
    var itemWidth = 0

    private val ratioWidth = 3
    private val ratioHeight = 4
    private val event_id = "demo_cover_exp"

    // 条目宽度 = (屏幕宽度 - 32dp) / 2.5
    private val columnDivisor = 2.5

    override fun convert(helper: BaseViewHolder, item: CreateVideoItem) {
        // Example: on a 1080px screen at density 3, 32dp is 96px, so (1080 - 96) / 2.5 = 393.6,
        // which truncates to 393px.
        itemWidth = (AppUtil.getScreenWidth(context) - AppUtil.dp2px(32f)).let {
            (it / columnDivisor).toInt()
        }

        // 统计
        val param = JSONObject()
        param.put("author_id", item.author_id)
        param.put("tab_demo_id", item.id)
        param.put("template_id", item.template_id)
        param.put("template_name", item.template_name)

        // The boolean is sent as 1 or 0 rather than true or false.
        if (item.is_vip) {
            param.put("template_vip", 1)
        } else {
            param.put("template_vip", 0)
        }

        // Any type other than 0, 1 or 2 matches no branch, so the event is sent without a
        // video_type key.
        when (item.type) {
            0 -> param.put("video_type", "album")
            1 -> param.put("video_type", "video")
            2 -> param.put("video_type", "matting")
        }

        param.put("video_id", item.video_id)
        param.put("classify_name", item.name)
        // 主题名称
        param.put("theme_name", item.theme_name)

        // This runs on every bind, so a card that scrolls out of view and back sends the exposure
        // event again.
        StatUtil.onStringIdEvent(event_id, param)


        val rlRootBox = helper.getView<RelativeLayout>(R.id.rl_root_box)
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
            lp.width = itemWidth
            // With itemWidth 393, the height is 393 * 4 / 3 = 524px, giving a 3:4 portrait box.
            lp.height = itemWidth * ratioHeight / ratioWidth
            rlVideoBox.layoutParams = lp
        }

        run {
            val lp = rlRootBox.layoutParams
            lp.width = itemWidth
            rlRootBox.layoutParams = lp
        }

        // race with a tag_url shows the icon-and-level box. race without one shows only the plain
        // race text. No race hides both. Each branch sets both visibilities, so a recycled view
        // never keeps the previous item's state.
        if (ValidationUtils.isStringNotEmpty(item.race)) {
            if (ValidationUtils.isStringNotEmpty(item.tag_url)) {
                levelText.text = item.race
                tag_text_box.visibility = View.VISIBLE
                pinyinText.visibility = View.GONE

                ImageLoader.loadImageSimple(context, item.tag_url, tag_img)

                val lp = tag_text_box.layoutParams
                // Exactly three characters gets the wider 84dp box. Every other length gets 72dp.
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


        // The check is case-sensitive, so ".GIF" goes to the non-GIF loader with the default
        // drawable.
        if (item.logo_url.endsWith(".gif")) {
            ImageLoader.loadThumbnailFromPath(context, item.logo_url, 0, video_v_img)
        } else {
            ImageLoader.loadImageNoPlaceholder(context, item.logo_url, R.drawable.ic_header_rect_pic_default_bg, video_v_img)
        }

        // Clearing the text explicitly stops a recycled holder from showing the previous item's
        // name.
        if (ValidationUtils.isStringNotEmpty(item.name)) {
            video_item_name.text = item.name
        } else {
            video_item_name.text = ""
        }
    }
}
