/*
 * Shows a group's zone images as a row of image cells, or one placeholder cell when there are
 * none. Assigning items replaces the list and redraws every cell. Tapping either the image or the
 * placeholder first notifies the SpaceClickListener and then opens NewGroupZoneActivity for
 * groupId, passing an admin flag and showFlag.
 */
package cn.galvivo.modules.group.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.group.activity.NewGroupZoneActivity
import app.util2.ImageLoader
import analytics2.StatUtil
import listener.SpaceClickListener

class GroupSpaceAdapter(val context: Context, val groupId: String, val zoneType: Int, val listener: SpaceClickListener, val showFlag: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<String>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    // With no items a single placeholder cell is still shown.
    override fun getItemCount(): Int {
        // A null or empty list gives 1 and a list of three image strings gives 3.
        return if (items.isNullOrEmpty()) 1 else items!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This is the same emptiness test as getItemCount, so the placeholder cell at position 0
        // never indexes into items.
        if (items.isNullOrEmpty()) {
            (holder as ContentHolder).icon.visibility = View.GONE
            (holder).noContentLayout.visibility = View.VISIBLE
        } else {
            (holder as ContentHolder).icon.visibility = View.VISIBLE
            (holder).noContentLayout.visibility = View.GONE
            // Each item string is handed to ImageLoader as the image source, with the group space
            // placeholder drawable used as its placeholder.
            ImageLoader.loadImage(context, items!![position], R.drawable.shape_group_space_place_holder, (holder).icon)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_group_detail_zone_view, null)
        return ContentHolder(view)
    }

    inner class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon = itemView.findViewById<RoundRectImageView>(R.id.riv_zone_icon)
        val noContentLayout = itemView.findViewById<LinearLayout>(R.id.ll_no_content)
        var adminZone: Boolean

        init {
            // adminZone is true only when zoneType equals 3, and it is fixed once per holder
            // because zoneType is a constructor value.
            adminZone = zoneType == 3
            // Both click targets run the same steps in the same order: the listener callback
            // first, then the activity start with constant false and true flags.
            icon.setOnClickListener {
                listener.onSpaceClick()
                NewGroupZoneActivity.start(context, groupId, false, true, adminZone, showFlag)
            }
            noContentLayout.setOnClickListener {
                listener.onSpaceClick()
                NewGroupZoneActivity.start(context, groupId, false, true, adminZone, showFlag)
            }
        }
    }
}
