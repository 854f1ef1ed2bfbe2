/*
 * Shows a group's shared material images in a RecyclerView, falling back to one empty-state card
 * when there are no images. setData replaces the URL list and redraws every row. setGroupInfo
 * stores the group id and share type, which are read only when a card is tapped. Tapping either an
 * image or the empty card opens the group zone screen for the stored group, with the last flag
 * derived from the share type.
 */
package cn.galvivo.modules.group.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.group.activity.NewGroupZoneActivity
import cn.galvivo.util.inflater

class GeneralMaterialShareAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var data: List<String>? = null
    private var groupId: String? = null
    /**
     * Only the value 3 changes anything: it makes the last flag passed on tap true; any other
     * value, including the default 0, passes false.
     */
    private var shareType: Int = 0

    fun setData(data: List<String>?) {
        this.data = data
        notifyDataSetChanged()
    }

    /**
     * Triggers no refresh, since nothing bound depends on these values.
     */
    fun setGroupInfo(groupId: String?, shareType: Int) {
        this.groupId = groupId
        this.shareType = shareType
    }

    // Without data a single placeholder item is shown
    override fun getItemCount(): Int {
        val data = data
        return if (data == null || data.isEmpty()) 1 else data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contentHolder = holder as ContentHolder
        val data = data
        // With no URLs only the empty layout is visible, so the placeholder card still responds to
        // taps through its own listener.
        if (data == null || data.isEmpty()) {
            contentHolder.image.visibility = View.GONE
            contentHolder.layout.visibility = View.VISIBLE
        } else {
            contentHolder.image.visibility = View.VISIBLE
            contentHolder.layout.visibility = View.GONE
            // Each list entry is used as the image URL for its row.
            ImageLoader.loadImageWithDefaults(
                context,
                data[position],
                2131233923,
                contentHolder.image
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflater.inflate(2131559503, parent, false)
        return ContentHolder(view)
    }

    inner class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: RoundRectImageView = view.findViewById(2131367018)
        val layout: LinearLayout = view.findViewById(R.id.empty_layout)

        init {
            image.setOnClickListener { v ->
                if (adapterPosition < 0) return@setOnClickListener
                // With no group id stored, taps do nothing.
                val groupId = groupId ?: return@setOnClickListener

                NewGroupZoneActivity.start(
                    context,
                    groupId,
                    true,
                    true,
                    shareType == 3
                )
            }

            // Same action as the image tap, so the empty card also opens the zone screen even when
            // the list is null.
            layout.setOnClickListener { v ->
                if (adapterPosition < 0) return@setOnClickListener
                val groupId = groupId ?: return@setOnClickListener

                NewGroupZoneActivity.start(
                    context,
                    groupId,
                    true,
                    true,
                    shareType == 3
                )
            }
        }
    }
}
