/*
 * Shows a feed's material thumbnails in a grid of at most nine cells unless showAll is set.
 * setMaterials supplies the list and redraws it, but setFeedData only stores the feed, so call it
 * before setMaterials for the ninth cell's total to appear. Binding loads each image, marks videos
 * with their duration and overlays the material total on the ninth cell. Tapping that cell opens
 * the feed detail, and any other cell opens the preview over the whole list.
 */
package cn.galvivo.modules.material.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.modules.material.activity.MaterialDetailActivity
import cn.galvivo.modules.material.activity.PhotoAndVideoPreviewActivity
import cn.galvivo.modules.material.bean.GroupDynamicSpaceBean
import app.richtext.TimeFormatUtils
import cn.galvivo.util.inflater
import app.util2.ImageLoader
import kotlin.math.min

class GroupDynamicImageAdapter(val columns: Int, val from: Int, val type: Int, val groupId: String?, private val showAll: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var materials: List<GroupDynamicSpaceBean.GroupsBean.FeedsBean.MaterialsBean>? = null
    private var feedData: GroupDynamicSpaceBean.GroupsBean.FeedsBean? = null
    val data: List<GroupDynamicSpaceBean.GroupsBean.FeedsBean.MaterialsBean>?
        get() = materials

    /**
     * For example, 15 materials with showAll false give 9 rows, and 4 materials give 4 rows.
     */
    override fun getItemCount(): Int {
        materials ?: return 0
        val count = materials!!.size
        return min(if (showAll) count else 9, materials?.size ?: 0)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ImageHolder
        val path = materials?.get(position)?.display_url
        val context = holder.imageView.context
        // Any URL containing "gif" goes through loadUrlBitmap with no placeholder. The rest use
        // loadImage with the empty-photo placeholder.
        if (path?.contains("gif") == true) {
            ImageLoader.loadUrlBitmap(context, path, 0, holder.imageView)
        } else {
            ImageLoader.loadImage(context, path, R.drawable.empty_photo, holder.imageView)
        }
        // The badge is hidden on every bind.
        holder.badgeView.visibility = View.GONE
        if (materials?.isNotEmpty() == true) {
            // 第九格显示素材总数
            if ((feedData?.material_total_count ?: 0) > 0 && position == 8) {
                holder.countView.visibility = View.VISIBLE
                holder.countView.text = (feedData?.material_total_count ?: 0).toString() + "\n" + "素材"
            } else {
                holder.countView.visibility = View.GONE
            }
            if (materials?.get(position)?.type == "video") {
                holder.durationView.visibility = View.VISIBLE
                // The duration is formatted from a value in seconds.
                holder.durationView.text = TimeFormatUtils.formatDurationFromSeconds(materials!![position].duration)
            } else {
                holder.durationView.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflater.inflate(R.layout.item_group_dynamic_image, parent, false)
        return ImageHolder(view)
    }

    fun setMaterials(materials: List<GroupDynamicSpaceBean.GroupsBean.FeedsBean.MaterialsBean>?) {
        this.materials = materials
        notifyDataSetChanged()
    }

    fun setFeedData(feedData: GroupDynamicSpaceBean.GroupsBean.FeedsBean) {
        this.feedData = feedData
    }

    inner class ImageHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView
        val countView: TextView
        val badgeView: ImageView
        val durationView: TextView

        init {
            imageView = view.findViewById(R.id.image)
            countView = view.findViewById(R.id.tv_count)
            badgeView = view.findViewById(R.id.badge)
            durationView = view.findViewById(R.id.duration)
            imageView.setOnClickListener(View.OnClickListener {
                if (adapterPosition < 0) {
                    return@OnClickListener
                }
                if (materials == null || materials!!.isEmpty()) {
                    return@OnClickListener
                }
                // This follows the same rule as the overlay. The feed id falls back to 0 when no
                // feed data was set.
                if (adapterPosition == 8 && (feedData?.material_total_count ?: 0) > 0) {
                    val context = imageView.context
                    MaterialDetailActivity.Companion.startFeedDetail(context, feedData?.feed_id ?: 0, from)
                    return@OnClickListener
                }
                val context = imageView.context
                // The preview gets the full list, not only the cells shown, plus the tapped
                // material's id and index.
                PhotoAndVideoPreviewActivity.Companion.start(context, materials!!, materials!![adapterPosition].material_id.toString(), adapterPosition, columns, from, type, groupId)
            })
        }
    }
}
