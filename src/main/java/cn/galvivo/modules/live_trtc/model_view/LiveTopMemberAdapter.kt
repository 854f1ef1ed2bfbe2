/*
 * Binds each ranked member row of a live room's top-member list and asks for the next page as the
 * user scrolls near the end. For each row, onUpdate fills in the avatar, the crown for ranks 1 to
 * 3, the gender icon, the name, the contribution text and a row of tag icons. It also resets
 * whatever a recycled row held before. Taps on the avatar or crown go to onItemClick and log an
 * analytics event. The owner supplies totalMemberCount, contribMode and diamondSuffix, and these
 * decide paging and contribution display.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import analytics2.StatUtil
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.LiveUserInfo
import cn.galvivo.net.ServerHandler
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.DensityUtils
import widget2.BaseListAdapter
import widget2.ListItemHolder

class LiveTopMemberAdapter(
    val activity: Activity,
    private val onItemClick: ((LiveUserInfo) -> Unit)?,// 点击回调
    private val onLoadMore: ((maxPosition: Int) -> Unit)?,// 自动加载更多回调
) : BaseListAdapter<LiveUserInfo>(activity, R.layout.layout_anchor_top_member_item) {
    /**
     * Total member count reported by the owner; paging stops once the loaded list size equals it,
     * and while it stays 0 any list of 10 or more rows keeps paging.
     */
    var totalMemberCount = 0
    /**
     * Fixed at 0 and compared with contribMode, so contributions show only after the owner sets
     * contribMode to 0; with the default of 1 the text is hidden for every row.
     */
    private var contribModeValue = 0
    var contribMode = 1
    var diamondSuffix = ""
    private val tag = LiveTopMemberAdapter::class.java.simpleName

    override fun onUpdate(helper: ListItemHolder?, info: LiveUserInfo?, position: Int) {
        if (helper != null && info != null) {
            val ivAvatar = helper.getView(R.id.item_user_avatar) as RoundRectImageView
            val ivCrown = helper.getView(R.id.item_crown) as ImageView
            val tvName = helper.getView(R.id.item_user_name) as TextView
            val ivGender = helper.getView(R.id.item_user_gender) as ImageView
            val layoutTags = helper.getView(R.id.layout_tags) as LinearLayout
            val tvContrib = helper.getView(R.id.item_contrib_value) as TextView

            // 点击事件
            ivAvatar.setOnClickListener {
                // Both listeners are reassigned on each bind, so they capture this row's current
                // info and position rather than a recycled row's old data.
                onItemClick?.invoke(info)
                val properties = HashMap<String, String>()
                properties["current_user_id"] = "" + ServerHandler.getCurrentUserId()
                properties["click_user_id"] = "" + info.id
                properties["click_user_position"] = "" + position
                StatUtil.onEvent(53701007, properties)
            }
            ivCrown.setOnClickListener {
                onItemClick?.invoke(info)
                val properties = HashMap<String, String>()
                properties["current_user_id"] = "" + ServerHandler.getCurrentUserId()
                properties["click_user_id"] = "" + info.id
                properties["click_user_position"] = "" + position
                StatUtil.onEvent(53701007, properties)
            }

            // 头像
            ImageLoader.loadImageNoPlaceholder(activity, info.icon_url, 0, ivAvatar)

            // 排名
            ivCrown.visibility = View.GONE
            info.crown?.let {
                // A null crown or a value outside 1..3 keeps the crown hidden on this recycled row.
                ivCrown.visibility = if (it > 0 && it <= 3) View.VISIBLE else View.GONE
                when (it) {
                    1 -> {
                        ivCrown.setImageResource(R.mipmap.crown_first)
                    }
                    2 -> {
                        ivCrown.setImageResource(R.mipmap.crown_second)
                    }
                    3 -> {
                        ivCrown.setImageResource(R.mipmap.crown_third)
                    }
                }
            }

            // 性别
            val gender = info.gender
            var lp: RelativeLayout.LayoutParams? = null
            // The tag row's left margin follows the gender icon: 80dp when the icon is hidden,
            // 99dp when it shows; it is only adjusted when the parent is a RelativeLayout.
            if (TextUtils.isEmpty(gender)) {
                ivGender.visibility = View.GONE
                if (layoutTags.layoutParams is RelativeLayout.LayoutParams) {
                    lp = layoutTags.layoutParams as (RelativeLayout.LayoutParams)
                }
                lp?.leftMargin = DensityUtils.dp2px(80f)
                lp?.let {
                    layoutTags.layoutParams = lp
                }
            } else {
                ivGender.visibility = View.VISIBLE
                if (layoutTags.layoutParams is RelativeLayout.LayoutParams) {
                    lp = layoutTags.layoutParams as (RelativeLayout.LayoutParams)
                }
                lp?.leftMargin = DensityUtils.dp2px(99f)
                lp?.let {
                    layoutTags.layoutParams = lp
                }
            }
            gender?.let { g ->
                ivGender?.let {
                    // Only the exact string "male" gets the blue icon; any other non-empty value
                    // shows the female icon.
                    it.setImageResource(if (g == "male") R.mipmap.ic_male_blue else R.mipmap.ic_female_red)
                }
            }

            // 昵称
            tvName.text = info.name

            // 金币贡献
            if (!TextUtils.isEmpty(info.diamond_contrib) && contribMode == contribModeValue) {
                tvContrib.text = "${info.diamond_contrib}$diamondSuffix"
                tvContrib.visibility = View.VISIBLE
            } else {
                tvContrib.visibility = View.GONE
            }

            // 标签
            val tags: List<String>? = info.tag_icon_url_list
            // Recycled rows keep their previous tag views, so they are removed before the current
            // list is added.
            layoutTags.removeAllViews()
            if (tags != null && tags.isNotEmpty()) {
                for (tagUrl in tags) {
                    val iv = ImageView(activity)
                    layoutTags.addView(iv)
                    // addView has already given the ImageView default LinearLayout params, which
                    // is why the params are non-null here; only the height is set to 24dp.
                    val p = iv.layoutParams
                    p.height = DensityUtils.dp2px(24f)
                    iv.layoutParams = p
                    ImageLoader.loadImageWithDefaults(activity, tagUrl, 0, iv)
                }
            }

            // 自动加载更多
            try {
                LogUtil.debug(tag, "convert,position=$position")
                val size: Int = getData()?.size ?: 0
                // Example: with 30 rows loaded and totalMemberCount 100, binding position 20 calls
                // onLoadMore(30). With fewer than 10 rows, start is negative and no position
                // matches.
                val start: Int = size - 10
                val count: Int = totalMemberCount
                if (position == start && size != count) {
                    LogUtil.debug(tag, "convert,loadMoreTopMembers,position=$position")
                    onLoadMore?.invoke(getData().size)
                }
            } catch (e: Exception) {
                // A failure in the paging check is only logged, so the row still shows but no
                // further page is requested from that bind.
                LogUtil.e(e)
                LogUtil.debug(tag, "convert,loadMoreTopMembers,error=" + e.message)
            }
        }
    }

}
