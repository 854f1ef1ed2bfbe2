/*
 * Shows a small popup list of gift groups, one row per group with its count and name, placed near
 * the bottom end of a RelativeLayout. create builds the view, attaches it through attachTo and
 * then stores the callback. setGroupItems fills the rows, and tapping a row passes that group's
 * nums and id to the callback. attachTo leaves the view GONE and setGroupItems never makes it
 * visible, so the caller must show it.
 */
package cn.galvivo.modules.live_trtc.ui.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.GiftInfos
import cn.galvivo.util.AppUtil
import cn.galvivo.utilcode.util.CollectionUtils

class GiftGroupSelectView private constructor(context: Context) : LinearLayout(context) {
    lateinit var gift_select_list: LinearLayout
    /**
     * Read when a row is tapped, not when the row is built, so a callback set after setGroupItems
     * still gets the clicks.
     */
    var callBack: IntIntCallBack? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.live_trtc_gift_group_select_view, this, true)
        gift_select_list = findViewById(R.id.gift_select_list)
    }

    /**
     * Inflates one row without attaching it (attachToRoot false): list only supplies the layout
     * params, and setGroupItems adds the row itself.
     */
    private fun createItemView(
        groupItem: GiftInfos.GroupConfigItem,
        list: ViewGroup
    ): View? {
        val inflater = LayoutInflater.from(context)
        val itemView = inflater?.inflate(R.layout.live_trtc_gift_group_list_item, list, false)
        val giftCountText = itemView?.findViewById<TextView>(R.id.gift_count)
        giftCountText?.text = groupItem.nums.toString()
        val giftText = itemView?.findViewById<TextView>(R.id.gift_text)
        giftText?.text = groupItem.name.toString()
        itemView?.setOnClickListener {
            callBack?.callback?.invoke(groupItem.nums, groupItem.id)
        }
        return itemView
    }


    /**
     * The parent check makes a second call a no-op, so the view is never added twice and the
     * divider is set up once. The view's bottom is aligned with the anchor's bottom and then
     * raised 55dp, and it sits 16dp in from the container's end.
     */
    fun attachTo(container: RelativeLayout, anchor: View) {
        if (this.parent != null) {
            return
        }
        val layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, anchor.id)
        layoutParams.bottomMargin = AppUtil.dp2px(55f)
        layoutParams.rightMargin = AppUtil.dp2px(16f)
        container.addView(this, layoutParams)
        // 创建 GradientDrawable
        val dividerDrawable = GradientDrawable()
        dividerDrawable.setSize(AppUtil.dp2px(58f), AppUtil.dp2px(1f)) // 大小
        dividerDrawable.setColor(Color.parseColor("#F2F2F2")) // 颜色

        // 设置 LinearLayout 的分隔符
        gift_select_list.dividerDrawable = dividerDrawable
        // SHOW_DIVIDER_MIDDLE draws the 58x1dp line only between rows, so a list with one group
        // shows no divider.
        gift_select_list.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        visibility = View.GONE
    }

    fun setGroupItems(list: List<GiftInfos.GroupConfigItem>?) {
        if (CollectionUtils.isEmpty(list)) {
            visibility = View.GONE
            return
        }
        // Old rows are cleared first, so each call replaces the list instead of appending to it.
        gift_select_list.removeAllViews()
        list!!.forEach {
            gift_select_list.addView(createItemView(it, gift_select_list))
        }
    }

    companion object FACTORY {
        fun create(
            context: Context,
            container: RelativeLayout,
            anchor: View,
            callBack: IntIntCallBack
        ): GiftGroupSelectView {
            val view = GiftGroupSelectView(context)
            view.attachTo(container, anchor)
            view.callBack = callBack
            return view
        }
    }
}
