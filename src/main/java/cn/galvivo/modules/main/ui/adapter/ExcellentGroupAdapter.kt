/*
 * Renders a ranked list of groups in a RecyclerView from a nullable list set through setGroups.
 * Each bind sets the rank badge from the position and the avatar and pendant, name and description
 * from the bean. It then rebuilds the tag chips in code and wires two click handlers. The avatar
 * opens the group's route, and the join button opens the join screen. Both then report the click
 * to Sensors analytics. Every access to the list uses !!, so binding and clicks depend on
 * setGroups having supplied a non-null list.
 */
package cn.galvivo.modules.main.ui.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.modules.main.model.bean.ExcellentGroupBean
import cn.galvivo.modules.main.ui.activity.JoinGroupActivity
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.ui.view.VipPendantHeaderRectangleView
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.DensityUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import org.jetbrains.anko.textColor

class ExcellentGroupAdapter(val context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setGroups is called. getItemCount reports 0 in that state, so no bind happens
     * before data arrives.
     */
    private var groups: List<ExcellentGroupBean.GroupBean>? = null

    inner class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rankIcon = view.findViewById<ImageView>(R.id.rankIcon)
        val rankText = view.findViewById<TextView>(R.id.rankText)
        val nameText = view.findViewById<TextView>(R.id.name_tv)
        val pendantView = view.findViewById<VipPendantHeaderRectangleView>(R.id.pendantView)
        val descText = view.findViewById<TextView>(R.id.desc_tv)
        val joinButton = view.findViewById<TextView>(R.id.join_tv)
        val tagsLayout = view.findViewById<LinearLayout>(R.id.tags_layout)
        val rootLayout = view.findViewById<ConstraintLayout>(R.id.root_layout)
    }


    override fun getItemCount(): Int {
        return if (groups == null) {
            0
        } else {
            groups!!.size
        }
    }

    /**
     * Positions 0 to 2 get a medal icon and a red, orange or blue background. All later rows show
     * a two-digit rank instead. For example, position 3 shows "04" and position 9 shows "10". The
     * plain row background is set only when context is non-null.
     */
    private fun bindRankBadge(holder: ContentHolder, position: Int) {
        when (position) {
            0 -> {
                holder.rankIcon.visibility = View.VISIBLE
                holder.rankText.visibility = View.GONE
                holder.rankIcon.setImageResource(R.drawable.group_chart_badge_1)
                holder.rootLayout.setBackgroundResource(R.drawable.red_rectangle_round_4)
            }
            1 -> {
                holder.rankIcon.visibility = View.VISIBLE
                holder.rankText.visibility = View.GONE
                holder.rankIcon.setImageResource(R.drawable.group_chart_badge_2)
                holder.rootLayout.setBackgroundResource(R.drawable.orange_rectangle_round_4)
            }
            2 -> {
                holder.rankIcon.visibility = View.VISIBLE
                holder.rankText.visibility = View.GONE
                holder.rankIcon.setImageResource(R.drawable.group_chart_badge_3)
                holder.rootLayout.setBackgroundResource(R.drawable.blue_rectangle_round_4)
            }
            else -> {
                holder.rankIcon.visibility = View.GONE
                holder.rankText.visibility = View.VISIBLE
                if (position < 9) {
                    holder.rankText.text = "0${position + 1}"
                } else {
                    holder.rankText.text = "${position + 1}"
                }
                context?.let {
                    holder.rootLayout.setBackgroundColor(ContextCompat.getColor(context.applicationContext, R.color.bg3))
                }
            }
        }
    }

    private fun bindTags(holder: ContentHolder, position: Int) {
        // Recycled holders still carry the previous row's chips, so they are cleared before the
        // new ones are added.
        holder.tagsLayout.removeAllViews()
        if (ValidationUtils.isCollectionNotEmpty(groups!![position].tags)) {
            for (tag in groups!![position].tags) {
                val label = LinearLayout(context)
                label.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    marginEnd = DensityUtils.dp2px(8f)
                }
                label.setBackgroundResource(R.drawable.shape_white_round_corner_6)
                // mutate gives this view its own drawable state, so changing the color here does
                // not tint other views that share the same background resource.
                val gradientDrawable = label.background.mutate() as GradientDrawable
                // A null color falls back to white. Color.parseColor throws
                // IllegalArgumentException on a string it cannot parse.
                gradientDrawable.setColor(Color.parseColor(tag.background_color ?: "#ffffff"))
                label.orientation = LinearLayout.HORIZONTAL
                val icon = ImageView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(DensityUtils.dp2px(12f), DensityUtils.dp2px(12f)).apply {
                        gravity = Gravity.CENTER_VERTICAL
                        setMargins(DensityUtils.dp2px(4f), DensityUtils.dp2px(2f), DensityUtils.dp2px(4f), DensityUtils.dp2px(2f))
                    }
                }
                // A null icon URL is passed as an empty string, with 0 as the resource argument.
                ImageLoader.loadImageWithDefaults(context, tag.left_icon_url ?: "", 0, icon)
                label.addView(icon)

                val text = TextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        gravity = Gravity.CENTER_VERTICAL
                        setMargins(DensityUtils.dp2px(0f), DensityUtils.dp2px(2f), DensityUtils.dp2px(4f), DensityUtils.dp2px(2f))
                    }
                    gravity = Gravity.CENTER
                    textSize = 12f
                    this.text = tag.desc ?: ""
                    textColor = Color.parseColor(tag.foreground_color ?: "#ffffff")
                }

                label.addView(text)
                holder.tagsLayout.addView(label)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns ContentHolder.
        val contentHolder = holder as ContentHolder
        bindRankBadge(contentHolder, position)
        contentHolder.pendantView.refreshUserUrl(groups!![position].icon_url, groups!![position].group_pendant)
        contentHolder.nameText.text = groups!![position].name
        contentHolder.descText.text = groups!![position].desc
        bindTags(contentHolder, position)
        // Both listeners capture the bind-time position. They look up groups again when clicked,
        // so a list replaced since then is read at that index.
        contentHolder.pendantView.setOnClickListener {
            onRouteClick(position, it)
        }
        contentHolder.joinButton.setOnClickListener {
            onGroupClick(position, it)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_excellent_group, parent, false)
        return ContentHolder(view)
    }

    /**
     * Replaces the whole list and refreshes every row. Passing null empties the list.
     */
    fun setGroups(groups: List<ExcellentGroupBean.GroupBean>?) {
        this.groups = groups
        notifyDataSetChanged()
    }


    @SensorsDataInstrumented
    private fun onRouteClick(position: Int, v: View) {
        // Navigates using the group's route, then reports the click to Sensors analytics.
        UnifyJumpHandler.INS.jump(context, groups!![position].route, false)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onGroupClick(position: Int, v: View) {
        // A null group_id is passed on as an empty string.
        JoinGroupActivity.showActivity(context, groups!![position].group_id ?: "", false)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
