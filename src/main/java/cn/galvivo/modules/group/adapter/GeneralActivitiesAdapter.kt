package cn.galvivo.modules.group.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.group.model.bean.GroupDetailBean
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.dpToPx
import cn.galvivo.util.inflater
import cn.galvivo.util.setCornerBackground
import app.util2.ImageLoader

/**
 * Lists group activities with a logo, a left icon, a count and a name, and opens each activity's
 * route when its row is tapped. setItems replaces the list and refreshes all rows. The inner
 * holder reads the adapter's context and data, so its click handler always resolves against the
 * current list.
 */
class GeneralActivitiesAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<GroupDetailBean.ActivityBean>? = null

    override fun getItemCount(): Int = items?.size ?: 0

    fun setItems(items: List<GroupDetailBean.ActivityBean>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ContentHolder).run {
            // A missing logo URL is passed as an empty string, and group_default_icon is given as
            // the fallback image.
            ImageLoader.loadImage(context, items!![position].logo_url ?: "", R.drawable.group_default_icon, ivLogo)
            ImageLoader.loadImage(
                context, items!![position].left_icon_url ?: "",
                0, ivLeftIcon
            )
            // The count is shown as its decimal text.
            tvCount.text = items!![position].count.toString()
            tvName.text = items!![position].name ?: ""
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ContentHolder(parent.inflater.inflate(R.layout.item_general_activity, parent, false))

    /**
     * Declared inner so its click handler can reach the adapter's context and data.
     */
    inner class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {

        val ivLogo = view.findViewById<RoundRectImageView>(R.id.iv_logo)
        val ivLeftIcon = view.findViewById<ImageView>(R.id.iv_left_icon)
        val tvCount = view.findViewById<TextView>(R.id.tv_count)
        val clRoot = view.findViewById<ConstraintLayout>(R.id.cl_root)
        val llMember = view.findViewById<LinearLayout>(R.id.ll_member)
        val tvName = view.findViewById<TextView>(R.id.tv_name)

        // The background and click listener depend on no item, so they are set once per holder
        // here rather than on every bind.
        init {
            llMember.run {
                setCornerBackground(ContextCompat.getColor(this@GeneralActivitiesAdapter.context, R.color.color_EDE2BB), 18f.dpToPx())
            }

            clRoot.setOnClickListener {
                // adapterPosition is negative (NO_POSITION) while the holder is detached from the
                // data, so such taps are ignored.
                if (adapterPosition < 0) return@setOnClickListener
                // Reads the route at tap time, which keeps the click correct after the holder is
                // recycled to another position.
                UnifyJumpHandler.INS.jump(context, data!![adapterPosition].route, false)
            }
        }
    }

    /**
     * Read-only access to the current items, used by the holder's click handler.
     */
    val data: List<GroupDetailBean.ActivityBean>? get() = items
}
