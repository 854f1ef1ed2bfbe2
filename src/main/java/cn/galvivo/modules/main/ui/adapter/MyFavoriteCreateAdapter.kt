/*
 * Binds favourite creation items into cards whose size comes from the screen width. Each card
 * shows a race badge, recommend tag, cover image, name and status marks, plus a selection mark in
 * edit mode. Edit mode is adapter-wide state flipped by setEditMode, which rebinds every visible
 * card. Taps on the mark and the cover come back through the base adapter's child click listener.
 * The adapter keeps its own mutable copy of the list it is given and supports load more.
 */
package cn.galvivo.modules.main.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.main.model.bean.CreateVideoItem
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ValidationUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MyFavoriteCreateAdapter(themes: List<CreateVideoItem>) : BaseQuickAdapter<CreateVideoItem, BaseViewHolder>(R.layout.my_favote_item, themes.toMutableList()), LoadMoreModule {
    /**
     * Read only in convert; change it through setEditMode so that cards already on screen are
     * redrawn.
     */
    private var editMode = false
    private val aspectWidth = 4
    private val aspectHeight = 3

    /**
     * Overwritten on each bind with the card width in pixels, and stays zero until the first card
     * binds.
     */
    var itemWidth = 0

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: CreateVideoItem) {
        // Screen width less 44dp, then halved: on a 1080 px screen where 44dp is 132 px, (1080 -
        // 132) / 2 = 474.
        itemWidth = (AppUtil.getScreenWidth(context) - AppUtil.dp2px(44f)) / 2
        val itemRootView = helper.getView<LinearLayout>(R.id.ll_root)
        val videoImage = helper.getView<RoundRectImageView>(R.id.riv_image)
        val row1Name = helper.getView<TextView>(R.id.tv_title)
        val race = helper.getView<TextView>(R.id.tv_race)
        val raceTxt = helper.getView<TextView>(R.id.tv_race_txt)
        val rlVideoBox = helper.getView<RelativeLayout>(R.id.rl_video_box)
        val recommendTag = helper.getView<TextView>(R.id.tv_recommend_tag)
        val rlRaceTag = helper.getView<RelativeLayout>(R.id.rl_race_tag)
        val iconWorkStatus = helper.getView<ImageView>(R.id.icon_work_status)
        val videoStatus = helper.getView<View>(R.id.video_status)
        val cbSelectStatus = helper.getView<ImageView>(R.id.cb_select_status)
        val raceTagImg = helper.getView<ImageView>(R.id.img_race_tag)

        val rvb = rlVideoBox.layoutParams
        rvb.width = itemWidth
        // Height is the width times 4, divided by 3 with integer division, so a width of 474 gives
        // 632.
        rvb.height = itemWidth * aspectWidth / aspectHeight
        rlVideoBox.layoutParams = rvb

        // With an empty race both race views are hidden.
        if (ValidationUtils.isStringNotEmpty(item.race)) {
            // With a tag image, the race shows as text inside the image badge; without one, it
            // shows in the plain race view. Each path hides the other view.
            if (ValidationUtils.isStringNotEmpty(item.tag_url)) {
                raceTxt.text = item.race
                rlRaceTag.visibility = View.VISIBLE
                race.visibility = View.GONE
                ImageLoader.loadImageSimple(context, item.tag_url, raceTagImg)
                val rstLp = rlRaceTag.layoutParams
                // A race of exactly three characters widens the badge to 84dp; any other length
                // uses 72dp.
                if (item.race.length == 3) {
                    rstLp.width = AppUtil.dp2px(84f)
                } else {
                    rstLp.width = AppUtil.dp2px(72f)
                }
                rlRaceTag.layoutParams = rstLp
            } else {
                race.text = item.race
                rlRaceTag.visibility = View.GONE
                race.visibility = View.VISIBLE
            }
        } else {
            rlRaceTag.visibility = View.GONE
            race.visibility = View.GONE
        }

        if (ValidationUtils.isStringNotEmpty(item.recommend_tag)) {
            recommendTag.text = item.recommend_tag
            recommendTag.visibility = View.VISIBLE
        } else {
            recommendTag.visibility = View.GONE
        }
        if (item.logo_url.endsWith(".gif")) {
            ImageLoader.loadThumbnailFromPath(context, item.logo_url, 0, videoImage)
        } else {
            ImageLoader.loadImageNoPlaceholder(context, item.logo_url, R.drawable.default_image_bg, videoImage)
        }
        // An empty name clears the text a recycled holder showed.
        if (ValidationUtils.isStringNotEmpty(item.name)) {
            row1Name.text = item.name
        } else {
            row1Name.text = ""
        }
        // Status 1 uses the f50_4c_4c_4c name colour and hides the status icon and overlay. Every
        // other value shows them and uses the f50_acadad colour.
        if (item.template_status == 1) {
            row1Name.setTextColor(ContextCompat.getColor(context, R.color.f50_4c_4c_4c))
            iconWorkStatus.visibility = View.GONE
            videoStatus.visibility = View.GONE
        } else {
            row1Name.setTextColor(ContextCompat.getColor(context, R.color.f50_acadad))
            iconWorkStatus.visibility = View.VISIBLE
            videoStatus.visibility = View.VISIBLE
        }
        // Every branch sets both visibility and image, so a recycled holder never keeps the
        // previous item's mark.
        if (editMode){
            cbSelectStatus.visibility = View.VISIBLE
            if (item.is_selected) {
                cbSelectStatus.setImageResource(R.drawable.icon_selected)
            } else {
                cbSelectStatus.setImageResource(R.drawable.unpressed)
            }
        } else {
            cbSelectStatus.visibility = View.GONE
        }
        // Registers the mark and the cover as child click views on each bind, so their taps reach
        // the adapter's child click listener.
        addChildClickViewIds(R.id.cb_select_status)
        addChildClickViewIds(R.id.riv_image)
    }
}
