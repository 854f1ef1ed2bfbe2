/*
 * Binds LiveHotItemBean entries to live channel grid cards in a BaseQuickAdapter with load-more
 * support. Each bind works out a square cover size and enlarges the card on tablets. It then loads
 * the cover and the optional certification, tag, image-tag and reward corner icons, fills the
 * anchor row from target.user, and sets a click that jumps to item.route. Every optional view gets
 * its visibility set on each pass, because holders are reused across items.
 */
package cn.galvivo.modules.live_trtc.ui.adapter

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.LiveHotItemBean
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.ui.view.VipPendantHeaderViewV536
import cn.galvivo.util.AppUtil
import cn.galvivo.util.FoldScreenUtils
import cn.galvivo.util.SvgaUtil
import cn.galvivo.util.ValidationUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import cn.galvivo.R
import com.opensource.svgaplayer.SVGAImageView
import app.util2.ImageLoader

class HomeLiveChannelAdapter :
    BaseQuickAdapter<LiveHotItemBean, BaseViewHolder>(R.layout.item_homelive_channel), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: LiveHotItemBean) {
        val frame = holder.getView<RelativeLayout>(R.id.v_square)
        val root = holder.getView<LinearLayout>(R.id.ll_root)
        val llInfo = holder.getView<LinearLayout>(R.id.ll_info)
        val iv_cover = holder.getView<ImageView>(R.id.iv_cover)
        val tv_title = holder.getView<TextView>(R.id.title)
        val iv_corb = holder.getView<ImageView>(R.id.iv_corb)
        val iv_tag = holder.getView<ImageView>(R.id.iv_tag)
        val iv_img_tag = holder.getView<ImageView>(R.id.iv_img_tag)
        val iv_right_corner = holder.getView<ImageView>(R.id.iv_right_corner)
        val svg_right_corner = holder.getView<SVGAImageView>(R.id.svg_right_corner)
        val iv_head = holder.getView<VipPendantHeaderViewV536>(R.id.iv_head)
        val tv_nickname = holder.getView<TextView>(R.id.tv_nickname)
        val tv_label = holder.getView<TextView>(R.id.tv_label)
        val iv_info = holder.getView<ImageView>(R.id.iv_info)
        val itemView = holder.itemView
        // The default cover edge is half the screen width minus 16dp. For example, a 1080px-wide
        // screen at density 3 gives 540 − 48 = 492px. The same value is also the requested size
        // for the static reward image below.
        var size = MyApplication.getScreenRect().width() / 2 - AppUtil.dp2px(16f)
        itemView.apply {
            // This branch runs only when the view's context is an Activity that FoldScreenUtils
            // judges a tablet. The edge becomes half of the first value from getScreenSize minus
            // 32dp, the frame is made that square, the root is made that wide and the info row
            // wraps its content. Outside this branch the layout params are not touched.
            if (context is Activity && FoldScreenUtils.isTablet(context as Activity)) {
                FoldScreenUtils.getScreenSize(context).first.div(2).let {
                    val fixWidth = it - AppUtil.dp2px(32f)
                    size = fixWidth
                    frame.layoutParams = frame.layoutParams.apply {
                        width = fixWidth
                        height = fixWidth
                    }
                    root.layoutParams = root.layoutParams.apply {
                        this.width = fixWidth
                    }
                    llInfo.layoutParams = llInfo.layoutParams.apply {
                        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                }
            }
        }
        itemView.apply {
            // The cover is requested at size × size, with the square placeholder shown until it
            // loads.
            ImageLoader.loadImageWithSizeTransform(
                context,
                item.logo_url,
                R.drawable.ic_main_square_placeholder,
                size,
                size,
                iv_cover
            )
        }
        tv_title.text = item.target?.title

        // 认证图标
        if (ValidationUtils.isStringNotEmpty(item.cert_icon_url)) {
            iv_corb.visibility = View.VISIBLE
            ImageLoader.loadImage(
                itemView.context,
                item.cert_icon_url,
                0,
                iv_corb
            )
        } else {
            iv_corb.visibility = View.GONE
        }

        // 标签
        if (ValidationUtils.isStringNotEmpty(item.tag_icon_url)) {
            iv_tag.visibility = View.VISIBLE
            ImageLoader.loadImage(
                itemView.context,
                item.tag_icon_url,
                0,
                iv_tag
            )
        } else {
            iv_tag.visibility = View.GONE
        }
        if (ValidationUtils.isStringNotEmpty(item.tagImageUrl)) {
            iv_img_tag.visibility = View.VISIBLE
            ImageLoader.loadImageWithCrossFade(
                itemView.context, item.tagImageUrl,
                0, iv_img_tag
            )
        } else {
            iv_img_tag.visibility = View.GONE
        }

        // Both reward views are hidden first so that at most one shows. An SVGA URL wins over a
        // static reward_logo_url, and with neither set both stay hidden.
        iv_right_corner.visibility=View.GONE
        svg_right_corner.visibility = View.GONE

        // 奖励图标
        if (!TextUtils.isEmpty(item.reward_logo_svga_url)) {
            svg_right_corner.visibility = View.VISIBLE

            //加载svga
            SvgaUtil.showSvga(item.reward_logo_svga_url,
                svg_right_corner, null)
        } else if (!TextUtils.isEmpty(item.reward_logo_url)) {
            //加载图片
            iv_right_corner.visibility = View.VISIBLE
            // The static reward image is requested at the same edge as the cover, with the cover's
            // placeholder.
            ImageLoader.loadImageWithSizeTransform(
                itemView.context,
                item.reward_logo_url,
                R.drawable.ic_main_square_placeholder,
                size,
                size,
                iv_right_corner
            )
        }

        // Avatar, nickname and label are set only when a user is present; without one the texts
        // are cleared and the avatar and info icon are hidden.
        iv_head.visibility = if (item.target.user == null) View.INVISIBLE else View.VISIBLE
        // These are reset before the user check so a reused holder keeps no name, label or info
        // icon from its earlier item.
        tv_nickname.text = ""
        tv_label.text = ""
        iv_info.visibility = View.GONE
        item.target.user?.let {
            iv_head.refreshUserUrl(it.iconUrl, it.pendant_url);
            // A vip value of exactly 3 gets the nickname color #f55a45; every other value gets
            // #ff1a1a1c.
            if (3 == it.vip) {
                tv_nickname.setTextColor(Color.parseColor("#f55a45"))
            } else {
                tv_nickname.setTextColor(Color.parseColor("#ff1a1a1c"))
            }
            tv_nickname.text = it.name
            // A desc_text of 0, which is what a missing one parses to, falls through to the info
            // branch.
            if (item.target.desc_text != 0) {
                tv_label.setTextColor(Color.parseColor("#6b6b6b"))
                // desc_text is shown as its number, e.g. 12 gives "12", with the desc_image_url
                // icon shown beside it.
                tv_label.text = "${item.target.desc_text}"

                iv_info.visibility = View.VISIBLE
                ImageLoader.loadImageWithCrossFade(
                    itemView.context,
                    item.target.desc_image_url,
                    0,
                    iv_info
                )
            } else {
                if (ValidationUtils.isStringNotEmpty(item.target.info_color)) {
                    // info_color must be a string Color.parseColor accepts, such as #RRGGBB or
                    // #AARRGGBB, or the call throws. An empty value falls back to #6b6b6b instead.
                    tv_label.setTextColor(Color.parseColor(item.target.info_color))
                } else {
                    tv_label.setTextColor(Color.parseColor("#6b6b6b"))
                }
                iv_info.visibility = View.GONE
                // A null info leaves the label empty.
                tv_label.text = item.target.info ?: ""
            }
        }

        itemView.apply {
            // The listener is replaced on each bind, so a reused card jumps to the route of the
            // item it now shows.
            setOnClickListener {
                UnifyJumpHandler.INS.jump(context, item.route, false)
            }
        }
    }

}
