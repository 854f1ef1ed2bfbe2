/*
 * Shows a group's hot videos as cards in a RecyclerView, or one empty-state card when there is
 * nothing to show. setData pushes the list in and redraws every row. setGroupId stores the group
 * id, which is read only when a card is tapped. Binding switches each card between its content
 * views and its empty layout. Tapping a content card jumps to that item's route and logs an event
 * tagged with the group id.
 */
package cn.galvivo.modules.group.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import analytics2.StatUtil

import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.group.model.bean.GroupDetailBean
import cn.galvivo.im.view.CircleImageView
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.inflater

class GeneralHotVideoAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null and empty lists are handled alike: both lead to the single empty card.
     */
    private var data: List<GroupDetailBean.HotVideo>? = null
    /**
     * Nothing rendered depends on this, so setting it triggers no refresh; a tap before it is set
     * logs an empty group_id.
     */
    private var groupId: String? = null

    fun getData(): List<GroupDetailBean.HotVideo>? = data

    /**
     * Redraws all rows because the new list may differ in length; for example, going from null to
     * two videos changes the item count from 1 to 2.
     */
    fun setData(data: List<GroupDetailBean.HotVideo>?) {
        this.data = data
        notifyDataSetChanged()
    }

    fun setGroupId(groupId: String) {
        this.groupId = groupId
    }

    // Without data a single placeholder item is shown
    override fun getItemCount(): Int {
        // The local copy lets the null check smart-cast, which Kotlin does not allow on a mutable
        // property, and keeps one list for both the check and the size.
        val data = data
        return if (data == null || data.isEmpty()) 1 else data.size
    }

    /**
     * Position indexes the list directly, which holds because getItemCount returns the list size
     * whenever the list is non-empty.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contentHolder = holder as ContentHolder
        val data = data
        if (data == null || data.isEmpty()) {
            contentHolder.emptyLayout.visibility = View.VISIBLE
            contentHolder.logoImage.visibility = View.GONE
            contentHolder.userIcon.visibility = View.GONE
            contentHolder.emptyImage.visibility = View.GONE
            contentHolder.nameText.visibility = View.GONE
        } else {
            contentHolder.logoImage.visibility = View.VISIBLE
            contentHolder.userIcon.visibility = View.VISIBLE
            contentHolder.emptyImage.visibility = View.VISIBLE
            contentHolder.emptyLayout.visibility = View.GONE
            contentHolder.nameText.visibility = View.VISIBLE
            // A missing name shows as empty text.
            contentHolder.nameText.text = data[position].name ?: ""

            ImageLoader.loadImageWithDefaults(
                context,
                data[position].logo_url ?: "",
                2131233922,
                contentHolder.logoImage
            )
            ImageLoader.loadImageWithDefaults(
                context,
                data[position].user_icon ?: "",
                0,
                contentHolder.userIcon
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflater.inflate(2131559496, parent, false)
        return ContentHolder(view)
    }

    inner class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val root: ConstraintLayout = view.findViewById(R.id.root)
        val logoImage: RoundRectImageView = view.findViewById(R.id.image)
        val userIcon: CircleImageView = view.findViewById(R.id.user_icon)
        val emptyLayout: LinearLayout = view.findViewById(R.id.empty_layout)
        val emptyImage: ImageView = view.findViewById(R.id.empty_image)
        val nameText: TextView = view.findViewById(R.id.name)

        init {
            // The listener is set once per holder and reads data and adapterPosition at tap time,
            // so it follows rebinding and later setData calls.
            root.setOnClickListener { v ->
                data?.let {
                    // RecyclerView reports a negative position while the holder is unbound or
                    // being removed; such taps are ignored.
                    if (adapterPosition < 0) return@setOnClickListener
                    // The empty card has no item behind it, so taps on it do nothing.
                    if (it.size == 0) return@setOnClickListener
                    UnifyJumpHandler.INS.jump(
                        context,
                        data!![adapterPosition].route,
                        false
                    )

                    // The event is logged only for taps that passed the checks above, after the
                    // jump call.
                    StatUtil.onEvent(
                        53306018,
                        hashMapOf("group_id" to (groupId ?: ""))
                    )
                }
            }
        }
    }
}
