/*
 * Shows a list of recommended groups, one row per entry, with an icon, name, description, a row of
 * coloured tag chips and a join button. setGroups swaps in the whole list and redraws it.
 * onCreateViewHolder inflates a row, and ContentHolder looks up its views once. onBindViewHolder
 * then fills those views from the entry at the given position and builds the tag chips in code on
 * each bind. Taps on the icon and the button pass a route from the entry to UnifyJumpHandler, then
 * report the click to SensorsDataAutoTrackHelper.
 */
package cn.galvivo.modules.im.ui.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.modules.im.model.msessage.CustomMessage
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.inflater
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import app.util2.ImageLoader

/**
 * 群推荐adapter
 */
class GroupRecommendAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null until setGroups is called, and a null list counts as zero rows, so the non-null
     * assertions in onBindViewHolder are only reached once a list is set.
     */
    private var groups: List<CustomMessage.GroupRecommend.GroupList>? = null

    /**
     * Passing null clears the list. notifyDataSetChanged rebinds every visible row without
     * diffing, so any change redraws all rows.
     */
    fun setGroups(list: List<CustomMessage.GroupRecommend.GroupList>?) {
        this.groups = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = groups?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contentHolder = holder as ContentHolder
        ImageLoader.loadImageWithDefaults(contentHolder.icon.context, groups!![position].icon_url, 2131233922, contentHolder.icon)

        // A missing name or description shows as empty text instead of keeping the text of a
        // recycled row.
        contentHolder.title.text = groups!![position].name ?: ""
        contentHolder.desc.text = groups!![position].desc ?: ""

        // Holders are recycled, so chips from an earlier entry are removed first; without this the
        // tag row would grow on every rebind.
        contentHolder.tagContainer.removeAllViews()
        if (!groups!![position].tags.isNullOrEmpty()) {
            for (i in 0 until groups!![position].tags.size) {
                val tagView = LinearLayout(context)
                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                lp.rightMargin = DensityUtils.dp2px(4f)
                tagView.layoutParams = lp
                tagView.orientation = LinearLayout.HORIZONTAL
                // The cast below needs this drawable to be a GradientDrawable, or the bind throws
                // ClassCastException.
                tagView.background = context.getDrawable(R.drawable.bg_group_recommend_tag)

                (tagView.background as GradientDrawable).apply {
                    // With no background colour the drawable keeps its own fill; a string
                    // Color.parseColor cannot read throws IllegalArgumentException and ends the
                    // bind.
                    if (groups!![position].tags[i].background_color != null) {
                        setColor(Color.parseColor(groups!![position].tags[i].background_color))
                    }
                }

                // Each chip is a 12dp icon followed by its text. A missing icon URL is passed as
                // an empty string.
                val leftIcon = ImageView(context)
                val leftIconLp = LinearLayout.LayoutParams(DensityUtils.dp2px(12f), DensityUtils.dp2px(12f))
                leftIconLp.gravity = Gravity.CENTER
                leftIcon.layoutParams = leftIconLp
                ImageLoader.loadImageWithDefaults(leftIcon.context, groups!![position].tags[i].left_icon_url
                ?: "", 0, leftIcon)
                tagView.addView(leftIcon)


                val tv = TextView(context)
                val tvLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                tv.textSize = 16f
                tv.text = groups!![position].tags[i].desc ?: ""
                if (groups!![position].tags[i].foreground_color != null) {
                    tv.setTextColor(Color.parseColor(groups!![position].tags[i].foreground_color))
                }
                // Text gets 2dp after it inside the chip, and each chip is kept 4dp from the next
                // by the margin set above.
                tvLp.rightMargin = DensityUtils.dp2px(2f)
                tvLp.gravity = Gravity.CENTER
                tv.gravity = Gravity.CENTER
                tv.layoutParams = tvLp
                tagView.addView(tv)

                contentHolder.tagContainer.addView(tagView)
            }
        }
        // The listener keeps the position of this bind and reads groups again at click time to get
        // button_route; the jump runs before the click is tracked.
        contentHolder.button.setOnClickListener {
            UnifyJumpHandler.INS.jump(context, groups!![position].button_route, false)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // Same pattern as the button, using icon_route instead.
        contentHolder.icon.setOnClickListener {
            UnifyJumpHandler.INS.jump(context, groups!![position].icon_route, false)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ContentHolder(parent.inflater.inflate(R.layout.item_group_recommend, parent, false))
    }

    /**
     * Looks up the row's views once, when the row is created, so each later bind reuses them.
     */
    inner class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_icon)
        val title: TextView = view.findViewById(R.id.tv_title)
        val desc:TextView=view.findViewById(R.id.tv_desc)
        val tagContainer: LinearLayout = view.findViewById(R.id.ll_group_tags)
        val button: TextView = view.findViewById(R.id.tv_group_join)

    }


}
