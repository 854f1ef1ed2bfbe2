/*
 * Fills the cells of a gift grid from a list of GiftDisplayItem entries, reusing inflated cells
 * through a ViewHolder kept in each view's tag. For each position, getView either jumps away for a
 * type-10 combo item or sets the combo pulse animation, then fills the naming badge, icon, price
 * or free label, tag, lock and weekly-star animation from the item's gift. The ValueAnimator is
 * stored in the holder, so it belongs to the reused cell and not to the item. ScaleResetListener
 * returns the icon to normal size when that animator ends or is cancelled, and applyScaleAnimation
 * applies each animated value.
 */
package cn.galvivo.modules.live_trtc.ui.adapter

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.ImageLoader
import cn.galvivo.modules.live_trtc.bean.GiftInfos
import cn.galvivo.modules.live_trtc.ui.views.GiftDisplayItem
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.SvgaUtil
import cn.galvivo.R
import com.opensource.svgaplayer.SVGAImageView

/**
 * isShowWeeklyStar decides whether the weekly-star SVGA may show at all, and onComboJump is an
 * optional callback that runs after a combo jump.
 */
class GiftGridViewAdapter(
    private val giftItemList: List<GiftDisplayItem>,
    val context: Activity,
    private var isShowWeeklyStar: Boolean,
    private var onComboJump: (() -> Unit)?
) : BaseAdapter() {

    override fun getCount(): Int = giftItemList.size

    override fun getItem(position: Int): Any = giftItemList[position]

    /**
     * Ids are the positions, so an item's id changes if its index in the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val itemView: View
        val holder: ViewHolder
        // Inflating against parent with attachToRoot false gives the cell the parent's layout
        // params without adding it to the parent; the adapter view adds it itself.
        if (convertView == null) {
            itemView =
                context.layoutInflater.inflate(
                    R.layout.item_live_gift_grid,
                    parent,
                    false
                )
            holder = ViewHolder()
            holder.rootView = itemView.findViewById(R.id.root_view)
            holder.imageViewGiftIcon = itemView.findViewById(R.id.iv_gift)
            holder.textViewGiftName = itemView.findViewById(R.id.tv_name)
            holder.textViewGiftPrice = itemView.findViewById(R.id.tv_price)
            holder.textViewFreeGift = itemView.findViewById(R.id.tv_free)
            holder.imageViewSuperVip = itemView.findViewById(R.id.iv_super_vip)
            holder.namingIcon = itemView.findViewById(R.id.iv_name)
            holder.namingView = itemView.findViewById(R.id.v_name)
            holder.lockView = itemView.findViewById(R.id.v_lock)
            holder.lockIcon = itemView.findViewById(R.id.iv_lock)
            holder.svgaView = itemView.findViewById(R.id.svgaview)
            // The reuse branch casts this tag back, so any convertView handed in must be a cell
            // that this adapter inflated.
            itemView.tag = holder
        } else {
            itemView = convertView
            holder = convertView.tag as ViewHolder
        }

        val giftItem = giftItemList[position]
        // Content is bound only when the cell is about to become the parent's next child. For
        // example, with 3 children present, position 3 is bound, while another request for
        // position 0 returns the cell with whatever it last showed.
        if (parent.childCount != position) {
            return itemView
        }
        // isCombo is cleared before the jump, so a later getView for the same item does not jump
        // again. This path returns before any content is bound.
        if (giftItem.isCombo && giftItem.gift?.type == 10) {
            giftItem.isCombo = false
            UnifyJumpHandler.INS.jump(
                context,
                giftItem.gift?.bubble_route,
                false
            )
            if (onComboJump != null) onComboJump!!.invoke()
            return itemView
        }
        if (giftItem.isCombo) {
            // A new animator is built only when none is running, so repeated getView calls do not
            // restart the pulse. It runs 1.0 to 1.2 in 1000 ms and back in reverse, so one
            // grow-and-shrink cycle takes 2000 ms. The highlight background is set only here.
            if (holder.animator == null || !holder.animator!!.isRunning) {
                holder.animator = ValueAnimator.ofFloat(1.0f, 1.2f)
                holder.animator?.addUpdateListener { animation -> applyScaleAnimation(holder, animation) }
                holder.animator?.addListener(ScaleResetListener(holder))
                holder.animator?.duration = 1000
                holder.animator?.repeatCount = ValueAnimator.INFINITE
                holder.animator?.repeatMode = ValueAnimator.REVERSE
                holder.animator?.start()
                holder.rootView.setBackgroundResource(R.mipmap.ic_gift_item_bg)
            }
        } else if (holder.animator != null) {
            holder.animator?.cancel()
            holder.animator = null
            holder.rootView.setBackgroundResource(R.drawable.shape_bg_live_gift_item_normal)
        }

        // A null gift returns early, so the text, icon and badges keep the values from the cell's
        // previous binding.
        val gift = giftItem.gift ?: return itemView
        // The naming badge shows only for a non-empty gift_naming, with R.mipmap.ic_namming as the
        // placeholder.
        if (TextUtils.isEmpty(gift.gift_naming)) {
            holder.namingView.visibility = View.GONE
        } else {
            holder.namingView.visibility = View.VISIBLE
            ImageLoader.loadImageLegacyNoTransform(
                context,
                gift.gift_naming,
                R.mipmap.ic_namming,
                holder.namingIcon
            )
        }
        // Box items use the plain icon and the num count instead of icon_2 and a price. When num
        // is null, the free label is hidden.
        if (TextUtils.equals("box", giftItem.message)) {
            holder.lockView.visibility = View.GONE
            holder.textViewGiftName.text = gift.name ?: ""
            ImageLoader.loadImageWithCrossFade(
                context,
                gift.icon,
                R.mipmap.default_user_image,
                holder.imageViewGiftIcon
            )
            holder.textViewGiftPrice.visibility = View.GONE
            if (gift.num != null) {
                holder.textViewFreeGift.visibility = View.VISIBLE
                holder.textViewFreeGift.text = gift.num
                // Box counts use the same amber colour as the type-300 label.
                holder.textViewFreeGift.setTextColor(Color.parseColor("#FFC36E"))
            } else {
                holder.textViewFreeGift.visibility = View.GONE
            }

            // The tag badge is loaded with no placeholder (0), and it is hidden when tag_url is
            // empty, so a reused cell never keeps an old tag.
            if (!TextUtils.isEmpty(gift.tag_url)) {
                holder.imageViewSuperVip.visibility = View.VISIBLE
                ImageLoader.loadImageWithCrossFade(
                    context,
                    gift.tag_url,
                    0,
                    holder.imageViewSuperVip
                )
            } else {
                holder.imageViewSuperVip.visibility = View.GONE
            }

            // The lock view is hidden for box items above. In the other branch, it is hidden
            // when lock_icon is empty.
            if (!TextUtils.isEmpty(gift.lock_icon)) {
                holder.lockView.visibility = View.VISIBLE
                ImageLoader.loadImageWithCrossFade(
                    context,
                    gift.lock_icon,
                    0,
                    holder.lockIcon
                )
            }
        } else {
            holder.textViewGiftName.text = gift.name ?: ""
            ImageLoader.loadImageWithCrossFade(
                context,
                gift.icon_2,
                R.mipmap.default_user_image,
                holder.imageViewGiftIcon
            )
            // 300 shows a popularity label; 400 shows no price unless it is free
            val type = gift.type
            // The label's text and colour are both set here, because a reused cell may still hold
            // the green colour from a free-count label.
            if (type != null && type == 300) {
                holder.textViewGiftPrice.visibility = View.GONE
                holder.textViewFreeGift.visibility = View.VISIBLE
                holder.textViewFreeGift.text = "攒人气"
                holder.textViewFreeGift.setTextColor(Color.parseColor("#FFC36E"))
            } else if (type != 400) {
                if (gift.available_free_count > 0) {
                    holder.textViewGiftPrice.visibility = View.GONE
                    holder.textViewFreeGift.visibility = View.VISIBLE
                    holder.textViewFreeGift.text = "免费" + gift.available_free_count
                    holder.textViewFreeGift.setTextColor(Color.parseColor("#8BFF71"))
                } else {
                    holder.textViewGiftPrice.visibility = View.VISIBLE
                    holder.textViewFreeGift.visibility = View.GONE
                    holder.textViewGiftPrice.text = gift.price.toString() + "钻石"
                }
            } else if (gift.available_free_count > 0) {
                holder.textViewGiftPrice.visibility = View.GONE
                holder.textViewFreeGift.visibility = View.VISIBLE
                holder.textViewFreeGift.text = "免费" + gift.available_free_count
                holder.textViewFreeGift.setTextColor(Color.parseColor("#8BFF71"))
            } else {
                holder.textViewGiftPrice.visibility = View.GONE
                holder.textViewFreeGift.visibility = View.GONE
            }

            if (!TextUtils.isEmpty(gift.tag_url)) {
                holder.imageViewSuperVip.visibility = View.VISIBLE
                ImageLoader.loadImageWithCrossFade(
                    context,
                    gift.tag_url,
                    0,
                    holder.imageViewSuperVip
                )
            } else {
                holder.imageViewSuperVip.visibility = View.GONE
            }

            // Unlike the box branch, this branch sets the lock view's visibility both ways.
            if (!TextUtils.isEmpty(gift.lock_icon)) {
                holder.lockView.visibility = View.VISIBLE
                ImageLoader.loadImageWithCrossFade(
                    context,
                    gift.lock_icon,
                    0,
                    holder.lockIcon
                )
            } else {
                holder.lockView.visibility = View.GONE
            }
        }

        // Both the gift's weekly_star flag (1) and the adapter's isShowWeeklyStar must hold.
        // svgaView is nullable, so the calls are safe calls.
        if (gift.weekly_star == 1 && isShowWeeklyStar) {
            holder.svgaView?.visibility = View.VISIBLE
            SvgaUtil.showAssetSvgaFile("live_gift_weekly_star.svga", holder.svgaView)
        } else {
            holder.svgaView?.visibility = View.GONE
        }

        return itemView
    }

    /**
     * The lateinit views are all assigned once, right after inflation in getView. animator stays
     * null until a combo item is bound into the cell.
     */
    class ViewHolder {
        lateinit var rootView: FrameLayout
        lateinit var imageViewGiftIcon: ImageView
        lateinit var namingIcon: ImageView
        lateinit var imageViewSuperVip: ImageView
        lateinit var namingView: FrameLayout
        lateinit var lockView: LinearLayout
        lateinit var lockIcon: ImageView
        lateinit var textViewGiftName: TextView
        lateinit var textViewFreeGift: TextView
        lateinit var textViewGiftPrice: TextView
        var svgaView: SVGAImageView? = null
        var animator: ValueAnimator? = null

    }

    /**
     * The animator repeats forever, so its end or cancel callback runs after a cancel. Both
     * callbacks reset the icon to scale 1 so that a reused cell does not keep an enlarged icon.
     */
    private class ScaleResetListener(private val holder: ViewHolder) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            holder.imageViewGiftIcon.scaleX = 1f
            holder.imageViewGiftIcon.scaleY = 1f
        }

        override fun onAnimationCancel(animation: Animator) {
            holder.imageViewGiftIcon.scaleX = 1f
            holder.imageViewGiftIcon.scaleY = 1f
        }

        override fun onAnimationRepeat(animation: Animator) {}
    }

    /**
     * animatedValue is a Float because the animator was built with ofFloat. X and Y get the same
     * value, so the icon scales evenly about its pivot.
     */
    private fun applyScaleAnimation(holder: ViewHolder, animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        holder.imageViewGiftIcon.scaleX = value
        holder.imageViewGiftIcon.scaleY = value
    }
}
