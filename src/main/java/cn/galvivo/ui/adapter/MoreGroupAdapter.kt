/*
 * Shows groups in a RecyclerView, each row with a title, a description, an avatar with pendant, a
 * row of coloured tag pills built in code, and an optional public/hidden toggle. The owner sets
 * the list through refreshData and the toggle handler through setOnVisibleChangeListener, and
 * showVisibility decides at bind time whether the toggle is shown. Tapping the toggle does not
 * change the row itself: it hands the group id, the wanted value and a VisibilityListener to the
 * activity's callback. Only when that callback calls onSelected are the label, the style and the
 * Group's visible field updated. A visible value of 0 shows as 公开 and any other value shows as 隐藏.
 */
package cn.galvivo.ui.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.bean.Group
import cn.galvivo.ui.activity.MoreGroupActivity
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.ui.view.VipPendantHeaderRectangleView
import cn.galvivo.util.ValidationUtils
import cn.galvivo.util.getContext
import cn.galvivo.util.inflater
import cn.galvivo.utilcode.util.DensityUtils

class MoreGroupAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until refreshData runs; getItemCount reports 0 then, so the data!! reads in bind
     * and click code are only reached once a list has been set.
     */
    var data: MutableList<Group>? = null
        private set
    /**
     * Read only in onBindViewHolder, so changing it affects rows as they are next bound; rows
     * already on screen need a notify call.
     */
    var showVisibility: Boolean = false
    /**
     * While this is null, a tap on the toggle sends no request and the row stays unchanged.
     */
    private var listener: MoreGroupActivity.GroupVisibleCallback? = null

    override fun getItemCount(): Int {
        return if (data == null) 0 else data!!.size
    }

    /**
     * Rebuilds the tag pills for row i: each tag becomes a LinearLayout holding one TextView, with
     * a null background or text colour falling back to "#ffffff" and a null desc to empty text.
     */
    private fun bindTags(holder: GroupContentHolder, i: Int) {
        // 复用的 holder 可能还留着上一项的标签
        holder.tagsContainer.removeAllViews()
        if (ValidationUtils.isCollectionNotEmpty(data!![i].tags)) {
            for (bean in data!![i].tags) {
                val tagView = LinearLayout(context)
                val layoutParam =
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                // The 8dp end margin spaces the pills apart in the horizontal container.
                layoutParam.setMarginEnd(DensityUtils.dp2px(8f))
                tagView.layoutParams = layoutParam
                // mutate() below gives this pill its own drawable state, so setColor recolours
                // only this tag and not others that use tag_view_bg.
                tagView.setBackgroundResource(R.drawable.tag_view_bg)
                (tagView.background.mutate() as GradientDrawable).setColor(Color.parseColor(bean.background_color ?: "#ffffff"))
                tagView.orientation = LinearLayout.HORIZONTAL
                val tv = TextView(context)
                val tvParam =
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                tvParam.gravity = Gravity.CENTER_VERTICAL
                // Padding is set as margins around the text: 2dp left, 2dp top, 4dp right and 2dp
                // bottom inside the pill.
                tvParam.setMargins(
                    DensityUtils.dp2px(2f),
                    DensityUtils.dp2px(2f),
                    DensityUtils.dp2px(4f),
                    DensityUtils.dp2px(2f)
                )
                tv.gravity = Gravity.CENTER
                tv.layoutParams = tvParam
                tv.textSize = 12f
                tv.text = bean.desc ?: ""
                tv.setTextColor(Color.parseColor(bean.foreground_color ?: "#ffffff"))
                tagView.addView(tv)
                holder.tagsContainer.addView(tagView)
            }
        }
    }

    /**
     * Stores the given list itself rather than a copy, so toggle results written into
     * Group.visible land in the caller's list; passing null empties the adapter.
     * notifyDataSetChanged rebinds every row.
     */
    fun refreshData(list: MutableList<Group>?) {
        data = list
        notifyDataSetChanged()
    }

    fun setOnVisibleChangeListener(listener: MoreGroupActivity.GroupVisibleCallback) {
        this.listener = listener
    }

    /**
     * Click listeners are set once here and look up the group through adapterPosition on each tap,
     * so a recycled holder always acts on the row it currently shows.
     */
    inner class GroupContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvDesc: TextView = itemView.findViewById(R.id.tvDesc)
        val tagsContainer: LinearLayout = itemView.findViewById(R.id.layoutTags)
        val tvVisible: TextView = itemView.findViewById(R.id.tvVisible)
        val pendantView: VipPendantHeaderRectangleView = itemView.findViewById(R.id.ivAvatar)

        init {
            pendantView.setOnClickListener {
                // adapterPosition is negative (NO_POSITION) while the holder is being removed or
                // is not yet laid out, and the tap is ignored then.
                if (this.adapterPosition < 0) return@setOnClickListener
                UnifyJumpHandler.INS.jump(pendantView.context, data!![adapterPosition].icon_route, false)
            }
            tvVisible.setOnClickListener {
                if (this.adapterPosition < 0) return@setOnClickListener
                // onSelected reads adapterPosition when the callback runs, not when the tap
                // happened, and restyles this holder's toggle to match the chosen value.
                val visibleCallback = object : VisibilityListener {
                    override fun onSelected(visibility: Int) {
                        if (visibility == 0) {
                            tvVisible.text = "公开"
                            tvVisible.setBackgroundResource(R.drawable.shape_blue_2)
                            tvVisible.setTextColor(ContextCompat.getColor(this@GroupContentHolder.getContext(), R.color.color_appColor))
                            data!![adapterPosition].visible = 0
                        } else {
                            tvVisible.text = "隐藏"
                            tvVisible.setBackgroundResource(R.drawable.shape_gray_1)
                            tvVisible.setTextColor(ContextCompat.getColor(this@GroupContentHolder.getContext(), R.color.color_f6f6f8))
                            data!![adapterPosition].visible = 1
                        }
                    }
                }
                // Asks for the opposite of the current state: a group with visible 1 requests 0
                // (public) and any other value requests 1 (hidden); the id goes out as a string.
                if (data!![adapterPosition].visible == 1) {
                    listener?.onVisibleChanged(data!![adapterPosition].group_id.toString() + "", visibleCallback, 0)
                } else {
                    listener?.onVisibleChanged(data!![adapterPosition].group_id.toString() + "", visibleCallback, 1)
                }
            }
        }
    }

    /**
     * There is only one view type, so the cast always matches what onCreateViewHolder builds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as GroupContentHolder
        val group = data!![position]
        viewHolder.tvTitle.text = group.title ?: ""
        viewHolder.tvDesc.text = group.desc ?: ""
        viewHolder.pendantView.refreshUserUrl(group.logo_path, group.group_pendant)
        // The toggle style below is applied even when it is hidden, so it is already right if
        // showVisibility is later turned on.
        if (showVisibility) {
            viewHolder.tvVisible.visibility = View.VISIBLE
        } else {
            viewHolder.tvVisible.visibility = View.GONE
        }
        // Same mapping as onSelected: 0 shows 公开 in the app colour, anything else shows 隐藏 in
        // grey.
        if (group.visible == 0) {
            viewHolder.tvVisible.text = "公开"
            viewHolder.tvVisible.setBackgroundResource(R.drawable.shape_blue_2)
            viewHolder.tvVisible.setTextColor(ContextCompat.getColor(context, R.color.color_appColor))
        } else {
            viewHolder.tvVisible.text = "隐藏"
            viewHolder.tvVisible.setBackgroundResource(R.drawable.shape_gray_1)
            viewHolder.tvVisible.setTextColor(ContextCompat.getColor(context, R.color.color_f6f6f8))
        }
        // Tags are rebuilt from scratch on every bind, and bindTags clears the pills left by the
        // previous item first.
        bindTags(viewHolder, position)
    }

    /**
     * Each row inflates item_more_group, which must contain every id that GroupContentHolder looks
     * up.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflater.inflate(R.layout.item_more_group, parent, false)
        return GroupContentHolder(view)
    }

    /**
     * onSelected(0) marks the group public and any other value marks it hidden.
     */
    interface VisibilityListener {
        fun onSelected(visibility: Int)
    }
}
