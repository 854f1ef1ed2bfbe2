/*
 * Lists group tags as a head text, a colored description and a tail text. Tapping a tag opens its
 * route and records an analytics event carrying the group id and the tag's name_head. setTags
 * replaces the list and refreshes every row. setGroupId only feeds that event and triggers no
 * redraw.
 */
package cn.galvivo.modules.group.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.modules.group.model.bean.GroupDetailBean
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.dpToPx
import cn.galvivo.util.getContext
import cn.galvivo.util.inflater
import cn.galvivo.util.setCornerBackground
import analytics2.StatUtil

class GeneralGroupTagsAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var tags: List<GroupDetailBean.TagsBean>? = null

    /**
     * Used only in the click event. It stays null until setGroupId is called, and a null value is
     * sent as an empty string.
     */
    private var groupId: String? = null

    override fun getItemCount(): Int = tags?.size ?: 0

    /**
     * Fills all three texts on every bind, so recycled holders never keep an earlier tag's text or
     * color. A missing desc_color falls back to black.
     */
    fun bindTag(holder: ContentHolder, position: Int) {
        holder.run {
            tvNameHead.text = tags!![position].name_head ?: ""
            tvNameTail.text = tags!![position].name_tail ?: ""
            tvTagData.setTextColor(Color.parseColor(tags!![position].desc_color ?: "#000000"))
            tvTagData.text = tags!![position].desc ?: ""
        }
    }

    fun setTags(tags: List<GroupDetailBean.TagsBean>?) {
        this.tags = tags
        notifyDataSetChanged()
    }

    /**
     * Does not notify the adapter, because the id only matters when a tag is tapped.
     */
    fun setGroupId(groupId: String) {
        this.groupId = groupId
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindTag(holder as ContentHolder, position)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ContentHolder(parent.inflater.inflate(R.layout.item_general_group_tag, parent, false))

    inner class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {

        val tvNameHead = view.findViewById<TextView>(R.id.tv_name_head)
        val tvTagData = view.findViewById<TextView>(R.id.tv_desc)
        val tvNameTail = view.findViewById<TextView>(R.id.tv_name_tail)
        val clContent = view.findViewById<ConstraintLayout>(R.id.cl_root)

        // The rounded background and the click listener are per-holder setup, so they run once
        // when the holder is created.
        init {
            clContent.apply {
                setCornerBackground(ContextCompat.getColor(this@ContentHolder.getContext(), R.color.color_F2F2F2), 2f.dpToPx())
            }

            clContent.setOnClickListener {
                // Ignores taps while the holder has no adapter position.
                if (adapterPosition < 0) return@setOnClickListener
                UnifyJumpHandler.INS.jump(this@ContentHolder.getContext(), data!![adapterPosition].route, false)
                // Sends the event after the jump, with the group id and the tapped tag's name_head
                // as "type". Both fall back to empty strings when null.
                StatUtil.onEvent(
                    53306010,
                    hashMapOf("groupId" to (groupId ?: ""), "type" to (data!![adapterPosition].name_head ?: ""))
                )
            }
        }
    }

    /**
     * Read-only access to the current tags, used by the holder's click handler.
     */
    val data: List<GroupDetailBean.TagsBean>? get() = tags
}
