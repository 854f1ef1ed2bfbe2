/*
 * Binds noble members to rows showing an avatar, a pendant, a name, a noble icon and a strip of
 * tag images. The pendant and the noble icon each pick between an SVGA view and a plain image view
 * by the suffix of their path. The tag strip is rebuilt from tag_icon_url_list when that list has
 * entries. The adapter mixes in LoadMoreModule for paged member lists.
 */
package cn.galvivo.modules.live_trtc.ui.adapter

import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.ImageLoader
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.NobleUser
import cn.galvivo.util.SvgaUtil
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.DensityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import cn.galvivo.R
import com.opensource.svgaplayer.SVGAImageView

class LiveNobleMemberAdapter(users: MutableList<NobleUser>) :
    BaseQuickAdapter<NobleUser, BaseViewHolder>(R.layout.item_live_noble_member, users),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: NobleUser) {
        val ivHeader = holder.getView<RoundRectImageView>(R.id.riv_header)
        val ivPendant = holder.getView<ImageView>(R.id.iv_pendant)
        val svgavPendant = holder.getView<SVGAImageView>(R.id.svgav_pendant)
        val tvUsername = holder.getView<TextView>(R.id.tv_username)
        val llNobleTag = holder.getView<LinearLayout>(R.id.ll_noble_tag)
        val ivNobleIcon = holder.getView<ImageView>(R.id.iv_noble_icon)
        val svgavNobleIcon = holder.getView<SVGAImageView>(R.id.svgav_noble_icon)

        ImageLoader.loadImageSimple(context, item.icon_url, ivHeader)
        // A path ending in "svga", such as "a.svga", plays in svgavPendant. A null path or any
        // other suffix, such as "a.png", goes to ivPendant. Only the chosen view is set on this
        // bind.
        if (item.pendant_path?.endsWith("svga") == true) {
            SvgaUtil.showSvga(item.pendant_path, svgavPendant, null)
        } else {
            ImageLoader.loadImageSimple(context, item.pendant_path, ivPendant)
        }
        tvUsername.text = item.name
        // The same suffix test picks between svgavNobleIcon and ivNobleIcon for the noble icon.
        if (item.noble_icon?.endsWith("svga") == true) {
            SvgaUtil.showSvga(item.noble_icon, svgavNobleIcon, null)
        } else {
            ImageLoader.loadImageSimple(context, item.noble_icon, ivNobleIcon)
        }

        // The strip is cleared and refilled only when the list has entries. With a null or empty
        // list, removeAllViews is skipped and the strip is left untouched on this bind.
        if (ValidationUtils.isCollectionNotEmpty(item.tag_icon_url_list)) {
            llNobleTag.removeAllViews()
            for (i in item.tag_icon_url_list!!.indices) {
                val ivNobleTag = ImageView(context)
                // Each tag image is fixed at 48 by 24 dp and centred vertically. One image is
                // added per URL, in list order.
                val layoutParams =
                    LinearLayout.LayoutParams(DensityUtils.dp2px(48f), DensityUtils.dp2px(24f))
                layoutParams.gravity = Gravity.CENTER_VERTICAL
                ivNobleTag.layoutParams = layoutParams
                ImageLoader.loadImageWithDefaults(
                    context, item.tag_icon_url_list!![i], 0,
                    ivNobleTag
                )
                llNobleTag.addView(ivNobleTag)
            }
        }


    }
}
