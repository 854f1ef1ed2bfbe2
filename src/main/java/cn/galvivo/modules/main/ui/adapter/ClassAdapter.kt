/*
 * Shows a list of groups and lets the user pick one as a share target. setGroups swaps the whole
 * list and redraws it, and onBindViewHolder fills the logo, title and description. Tapping a row
 * shows a toast if sharing is forbidden for that group. Otherwise it posts a
 * SelectGroupOrUserPostEvent carrying that group's id and finishes the hosting activity.
 */
package cn.galvivo.modules.main.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.module_share.SelectGroupOrUserPostEvent
import cn.galvivo.modules.main.model.bean.Group
import cn.galvivo.util.ToastUtil
import cn.galvivo.util.setCornerBackground
import events.EventDispatcher
import app.util2.ImageLoader

class ClassAdapter(val context: Activity?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setGroups is called; while null, the item count is 0, so no row is bound.
     */
    private var mGroups: List<Group>? = null

    val data: List<Group>?
        get() = mGroups

    override fun getItemCount(): Int {
        return if (mGroups != null) mGroups!!.size else 0
    }

    /**
     * Stores the given list reference as is and redraws every row.
     */
    fun setGroups(groups: List<Group>?) {
        this.mGroups = groups
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contentHolder = holder as ContentHolder
        ImageLoader.loadImageWithDefaults(
            context, mGroups!![position].logo_url, R.drawable.default_image,
            contentHolder.photoView
        )
        // A null title or description becomes an empty string, so a recycled row never keeps the
        // previous group's text.
        contentHolder.titleView.text = if (mGroups!![position].title != null) mGroups!![position].title else ""
        contentHolder.descView.text = if (mGroups!![position].desc != null) mGroups!![position].desc else ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_class, parent, false)
        return ContentHolder(view)
    }

    inner class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {
        val photoView: RoundRectImageView = view.findViewById<View>(R.id.iv_class_logo) as RoundRectImageView
        val titleView: TextView = view.findViewById<View>(R.id.tv_class_title) as TextView
        val descView: TextView = view.findViewById<View>(R.id.tv_item_desc) as TextView
        val tagView: TextView = view.findViewById<View>(R.id.tv_item_class) as TextView
        val containerView: ConstraintLayout = view.findViewById(R.id.cl_container)


        /**
         * The listener is attached once per holder and reads adapterPosition at click time, so it
         * follows whatever row the holder is bound to now.
         */
        init {
            containerView.setOnClickListener {
                // A negative position means the holder no longer maps to a row, so the click is
                // ignored.
                if (adapterPosition < 0) {
                    return@setOnClickListener
                }
                // Groups flagged share_forbid stop here with a toast and post no event.
                if(data!![adapterPosition].share_forbid){
                    ToastUtil.showShortToast("班级群管理员已关闭作品分享功能")
                    return@setOnClickListener
                }
                val event = SelectGroupOrUserPostEvent("")
                val groupIds = ArrayList<String>()
                // The event carries exactly one group id, and a null id is sent as an empty
                // string.
                groupIds.add(data!![adapterPosition].group_id ?: "")
                event.groupIds = groupIds
                EventDispatcher.getInstance().post(event)
                // The activity closes right after posting, so the choice reaches listeners only
                // through the event dispatcher.
                context?.finish()
            }
            // The tag background colour is set once per holder, not on each bind.
            tagView.setCornerBackground(ContextCompat.getColor(MyApplication.getAppContext(), R.color.color_builtin_2))
        }
    }
}
