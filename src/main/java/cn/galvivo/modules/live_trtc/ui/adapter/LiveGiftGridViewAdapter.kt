/*
 * Binds gift items into grid cells: a selection highlight with a pulsing icon, a naming badge, a
 * price, free count or label line, tag, function and lock icons, a briefly shown lucky-rate image,
 * and a weekly-star SVGA. Selection comes from item.isSelect. The icon view carries two tags: the
 * plain tag "tag" marks that it should be pulsing, and the key R.id.imageView_gift_icon holds the
 * running animator, so a rebind can cancel it and the per-frame callback can stop scaling once the
 * mark is gone. The lucky-rate image shows once per item, because luck_rate_url is cleared two
 * seconds after it appears. The base adapter gets a copy of giftList made with toMutableList.
 */
package cn.galvivo.modules.live_trtc.ui.adapter

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.GiftInfos
import cn.galvivo.util.SvgaUtil
import cn.galvivo.util.ValidationUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.opensource.svgaplayer.SVGAImageView

/**
 * showWeeklyStar is a second gate: the weekly-star animation plays only when it is true and the
 * item's weekly_star is 1.
 */
class LiveGiftGridViewAdapter(var giftList: List<GiftInfos.GiftItem>? = mutableListOf<GiftInfos.GiftItem>(), var showWeeklyStar: Boolean = false) :
        BaseQuickAdapter<GiftInfos.GiftItem, BaseViewHolder>(R.layout.item_gift_view, giftList?.toMutableList()) {
    private val logTag = "LiveGiftGridViewAdapter--"

    override fun convert(helper: BaseViewHolder, item: GiftInfos.GiftItem) {
        val adapterPosition = giftList?.indexOf(item)
        val rootView = helper.getView<FrameLayout>(R.id.root_view)
        val imageViewGiftIcon = helper.getView<ImageView>(R.id.imageView_gift_icon)
        val textViewGiftName = helper.getView<TextView>(R.id.textView_gift_name)
        val textViewGiftPrice = helper.getView<TextView>(R.id.textView_gift_price)
        val textViewGiftNum = helper.getView<TextView>(R.id.textView_gift_num)
        val imageViewGiftTag = helper.getView<ImageView>(R.id.imageView_gift_tag)
        val imageViewGiftNaming = helper.getView<ImageView>(R.id.imageView_gift_naming)
        val giftNamingContainer = helper.getView<FrameLayout>(R.id.gift_naming_container)
        val lockContainer = helper.getView<LinearLayout>(R.id.lock_container)
        val lockIcon = helper.getView<ImageView>(R.id.lock_icon)
        val svgaImage = helper.getView<SVGAImageView>(R.id.svga_image)
        val imageViewGiftTagFunction = helper.getView<ImageView>(R.id.imageView_gift_tag_function)
        val ivLuckyRate = helper.getView<ImageView>(R.id.ivLuckyRate)
        // Registers root_view on each bind, so the adapter's child-click listener receives taps
        // anywhere on the cell.
        addChildClickViewIds(R.id.root_view)
        if (item.isSelect) {
            //选中礼物 执行图标缩放的动画
            imageViewGiftIcon.tag = "tag"
            (imageViewGiftIcon.getTag(R.id.imageView_gift_icon) as? ValueAnimator)?.cancel()
            // Pulses the scale from 1.0 to 1.2 and back, one second each way, forever; the
            // animator is kept on the icon and cancelled before another one starts.
            val animator = ValueAnimator.ofFloat(1f, 1.2f)
            // Scales the icon only while its plain tag is still "tag"; otherwise the callback
            // writes 1, so an icon that lost selection while its animator still ticks stays at
            // normal size.
            animator.addUpdateListener { animation ->
                applyPulseScale(imageViewGiftIcon, animation)
            }
            // On cancel or end the listener puts the scale back to 1, so an animator cancelled
            // mid-pulse, say at 1.13, does not leave the icon enlarged.
            animator.addListener(ScaleResetListener(imageViewGiftIcon))
            animator.duration = 1000 // 动画时长1秒
            animator.repeatCount = ValueAnimator.INFINITE // 无限循环
            // With REVERSE and INFINITE the scale goes 1 to 1.2 in one second, then 1.2 back to 1
            // in the next, over and over.
            animator.repeatMode = ValueAnimator.REVERSE
            animator.start()
            // Stored under its own key so the next bind of this view can find and cancel it.
            imageViewGiftIcon.setTag(R.id.imageView_gift_icon, animator)
            rootView.setBackgroundResource(R.mipmap.ic_live_new_gift_gv_bg)
        } else {
            //删除动画
            if (imageViewGiftIcon.tag == "tag") {
                // Clearing the mark first means any pulse frame still running writes scale 1
                // instead of its animated value.
                imageViewGiftIcon.tag = null
                (imageViewGiftIcon.getTag(R.id.imageView_gift_icon) as? ValueAnimator)?.cancel()
                // A second, single-run animator whose only job is to set the scale back to 1.
                val animator = ValueAnimator.ofFloat(1f, 1f)
                // resetScale writes 1 to both axes regardless of the animated value.
                animator.addUpdateListener { animation ->
                    resetScale(imageViewGiftIcon, animation)
                }
                animator.repeatCount = 0
                animator.start()
            }
            rootView.setBackgroundResource(R.mipmap.ic_live_new_gift_gv_bg_empty)
        }
        //gift_naming
        if (TextUtils.isEmpty(item.gift_naming)) {
            giftNamingContainer.visibility = View.GONE
        } else {
            giftNamingContainer.visibility = View.VISIBLE
            ImageLoader.loadImageLegacyNoTransform(context,item.gift_naming,R.drawable.ic_empty_photo,imageViewGiftNaming)
        }
        // Hidden by default on every bind, so a recycled cell does not keep the image; only the
        // branch for other gift types below may show it again.
        ivLuckyRate.visibility = View.GONE
        //礼物盒子需要单独处理
        if (TextUtils.equals("box", item.gift_tag)) {
            imageViewGiftIcon.visibility = View.VISIBLE
            // Overwritten further down by the lock_icon check, which sets the lock's final
            // visibility for every cell.
            lockContainer.visibility = View.GONE
            textViewGiftName.text = item.name ?: ""
            ImageLoader.loadImageWithCrossFade(context,item.icon,R.drawable.ic_live_new_gift_gv_bg_empty,imageViewGiftIcon)
            textViewGiftPrice.visibility = View.GONE
            if (item.num != null) {
                textViewGiftNum.visibility = View.VISIBLE
                textViewGiftNum.text = item.num
                textViewGiftNum.setTextColor(Color.parseColor("#FFC36E"))
            } else {
                textViewGiftNum.visibility = View.GONE
            }
            if (!TextUtils.isEmpty(item.tag_url)) {
                imageViewGiftTag.visibility = View.VISIBLE
                ImageLoader.loadImageWithCrossFade(context,item.tag_url,0,imageViewGiftTag)
            } else {
                imageViewGiftTag.visibility = View.GONE
            }
            //礼物功能小图标
            if (!TextUtils.isEmpty(item.function_url)) {
                imageViewGiftTagFunction.visibility = View.VISIBLE
                ImageLoader.loadImageWithCrossFade(context,item.function_url,0,imageViewGiftTagFunction)
            } else {
                imageViewGiftTagFunction.visibility = View.GONE
            }

        } else {
            textViewGiftName.text = item.name ?: ""
            //图标
            if (ValidationUtils.isStringNotEmpty(item.icon_2)) {
                imageViewGiftIcon.visibility = View.VISIBLE
                ImageLoader.loadImageWithCrossFade(context,item.icon_2,R.drawable.ic_live_new_gift_gv_bg_empty,imageViewGiftIcon)
            } else {
                imageViewGiftIcon.visibility = View.GONE
            }
            // Type 300 shows the fixed label, type 400 shows only a free count, and every other
            // type shows either a free count or a price, plus the lucky-rate image.
            when (item.type) {
                300 -> {
                    textViewGiftPrice.visibility = View.GONE
                    textViewGiftNum.visibility = View.VISIBLE
                    textViewGiftNum.text = "攒人气"
                    textViewGiftNum.setTextColor(Color.parseColor("#FFC36E"))
                }
                400 -> {
                    // For example, available_free_count 3 shows "免费3" in green; 0 hides both price
                    // and count lines.
                    if (item.available_free_count > 0) {
                        textViewGiftPrice.visibility = View.GONE

                        textViewGiftNum.visibility = View.VISIBLE
                        textViewGiftNum.text = "免费${item.available_free_count}"
                        textViewGiftNum.setTextColor(Color.parseColor("#8BFF71"))
                    } else {
                        textViewGiftPrice.visibility = View.GONE
                        textViewGiftNum.visibility = View.GONE
                    }
                }
                else -> {
                    if (item.available_free_count > 0) {
                        textViewGiftPrice.visibility = View.GONE

                        textViewGiftNum.visibility = View.VISIBLE
                        textViewGiftNum.text = "免费${item.available_free_count}"
                        textViewGiftNum.setTextColor(Color.parseColor("#8BFF71"))
                    } else {
                        textViewGiftPrice.visibility = View.VISIBLE
                        textViewGiftNum.visibility = View.GONE
                        // Type 5 prices are in 幸运点, all others in 钻石; price 10 shows as "10钻石".
                        if (item.type == 5) {
                            textViewGiftPrice.text = "${item.price}幸运点"
                        } else {
                            textViewGiftPrice.text = "${item.price}钻石"
                        }
                    }
                    //礼物幸运值图片
                    if(ValidationUtils.isStringNotEmpty(item.luck_rate_url)){
                        ivLuckyRate.visibility = View.VISIBLE
                        // Tagging the view with this exact item lets the delayed runnables check
                        // by identity (===) whether the view still shows this item.
                        ivLuckyRate.setTag(R.id.ivLuckyRate, item)
                        ImageLoader.loadImageSimple(context,item.luck_rate_url,ivLuckyRate)
                        // Fades the image in to full opacity over 100 ms.
                        ivLuckyRate?.animate()?.alpha(1f)?.setDuration(100)?.start()
                        // These delayed runnables touch the view only while the row still shows
                        // this item.
                        MyApplication.getUiHandler().postDelayed({
                            // At 1.9 s the image fades to alpha 0 over 100 ms, finishing about
                            // when the 2 s runnable hides it.
                            if (ivLuckyRate.getTag(R.id.ivLuckyRate) === item) fadeOutView(ivLuckyRate,100)
                        },1900)
                        MyApplication.getUiHandler().postDelayed({
                            // The url is cleared in both branches, so the image appears only once
                            // per item; when the view now shows another item, it is left alone and
                            // only this item's url is cleared.
                            if (ivLuckyRate.getTag(R.id.ivLuckyRate) === item) hideLuckRate(ivLuckyRate, item) else item.luck_rate_url = ""
                        },2000)
                    }else{
                        ivLuckyRate.visibility = View.GONE
                    }
                }
            }
            // Same tag and function icon rules as for box gifts.
            if (!TextUtils.isEmpty(item.tag_url)) {
                imageViewGiftTag.visibility = View.VISIBLE
                ImageLoader.loadImageWithCrossFade(context,item.tag_url,0,imageViewGiftTag)
            } else {
                imageViewGiftTag.visibility = View.GONE
            }
            //礼物功能小图标
            if (!TextUtils.isEmpty(item.function_url)) {
                imageViewGiftTagFunction.visibility = View.VISIBLE
                ImageLoader.loadImageWithCrossFade(context,item.function_url,0,imageViewGiftTagFunction)
            } else {
                imageViewGiftTagFunction.visibility = View.GONE
            }
        }
        // A non-empty lock_icon shows the lock overlay for every kind of gift, including boxes.
        if (!TextUtils.isEmpty(item.lock_icon)) {
            lockContainer.visibility = View.VISIBLE
            ImageLoader.loadImageWithCrossFade(context,item.lock_icon,0,lockIcon)
        } else {
            lockContainer.visibility = View.GONE
        }
        // Both conditions must hold; otherwise the SVGA view is hidden.
        if (item.weekly_star == 1 && showWeeklyStar) {
            svgaImage.visibility = View.VISIBLE
            SvgaUtil.showSvgaFile("live_gift_weekly_star.svga", svgaImage)
        } else {
            svgaImage.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Called on every frame of the pulse animator with its current value, between 1 and 1.2.
         */
        fun applyPulseScale(imageViewGiftIcon: ImageView, animation: ValueAnimator) {
            val scale = animation.animatedValue as Float
            if (imageViewGiftIcon.tag == "tag") {
                imageViewGiftIcon.scaleX = scale
                imageViewGiftIcon.scaleY = scale
            } else {
                imageViewGiftIcon.scaleX = 1f
                imageViewGiftIcon.scaleY = 1f
            }
        }

        /**
         * Writes 1 to both axes whatever the animated value is.
         */
        fun resetScale(imageViewGiftIcon: ImageView, animation: ValueAnimator) {
            imageViewGiftIcon.scaleX = 1f
            imageViewGiftIcon.scaleY = 1f
        }

        /**
         * Changes only alpha; the view stays VISIBLE until hideLuckRate sets it to GONE.
         */
        fun fadeOutView(ivLuckyRate: ImageView, duration: Long) {
            ivLuckyRate.animate()?.alpha(0f)?.setDuration(duration)?.start()
        }

        /**
         * Clearing luck_rate_url on the item makes later binds take the no-image branch.
         */
        fun hideLuckRate(ivLuckyRate: ImageView, item: GiftInfos.GiftItem) {
            ivLuckyRate.visibility = View.GONE
            item.luck_rate_url = ""
        }
    }

    /**
     * Only end and cancel do anything, both setting the scale back to 1; start and repeat are
     * empty.
     */
    class ScaleResetListener(private val imageView: ImageView) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            imageView.scaleX = 1f
            imageView.scaleY = 1f
        }

        override fun onAnimationCancel(animation: Animator) {
            imageView.scaleX = 1f
            imageView.scaleY = 1f
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }

}
