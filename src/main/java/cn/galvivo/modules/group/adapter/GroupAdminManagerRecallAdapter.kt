/*
 * Shows group members as rows with a name, a colored tag badge, an optional gender icon, a summary
 * line, an avatar and a recall button. Assigning `data` swaps the whole list and redraws it. The
 * `recallVisible` flag is fixed at construction and applied once in each holder's init. Tapping
 * recall passes the member at that holder's current adapter position to `listener`.
 */
package cn.galvivo.modules.group.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.modules.im.model.bean.GroupMemeberList
import cn.galvivo.util.layoutInflater
import cn.galvivo.util.ValidationUtils
import app.util2.ImageLoader
import org.jetbrains.anko.textColor
import app.group.OnRecallClickListener

internal class GroupAdminManagerRecallAdapter(val listener: OnRecallClickListener?, val recallVisible: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each assignment replaces the list and triggers a full refresh; null gives zero rows, and
     * `onBindViewHolder` is only called for positions below that count.
     */
    var data: List<GroupMemeberList.Member>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holdler = holder as ContentHoldler
        holdler.bind(data!![position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = parent.layoutInflater.inflate(2131559486, parent, false)
        return ContentHoldler(itemView)
    }

    /**
     * Holds the row's views, looked up once per inflated row so rebinding on scroll needs no new
     * lookups.
     */
    inner class ContentHoldler(view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon: ImageView = view.findViewById(R.id.iv_icon)
        val tvTag: TextView = view.findViewById(R.id.tv_tag)
        val tvName: TextView = view.findViewById(R.id.tv_name)
        val ivGender: ImageView = view.findViewById(R.id.iv_gender)
        val tvSign: TextView = view.findViewById(R.id.tv_sign)
        val tvRecall: TextView = view.findViewById(R.id.tv_recall)
        init {
            // The flag never changes after construction, so setting visibility once per holder
            // holds for every later bind.
            if (recallVisible) {
                tvRecall.visibility = View.VISIBLE
            } else {
                tvRecall.visibility = View.GONE
            }
            tvRecall.setOnClickListener {
                // A negative position means the holder is not bound to a row right now (for
                // example while it is being removed), so the tap is dropped.
                if (adapterPosition < 0) {
                    return@setOnClickListener
                }
                // The position is read at tap time rather than captured in `bind`, so the member
                // reported follows any shifts in the list since binding.
                listener?.onMemberSelected(data!![adapterPosition])
            }
        }
        fun bind(data: GroupMemeberList.Member) {
            tvName.text = data.name ?: ""
            tvSign.text = data.user_tag.text ?: ""
            // A null text color falls back to white; the badge background below uses the same
            // fallback.
            tvSign.textColor = Color.parseColor(data.user_tag.text_color ?: "#ffffff")
            (tvSign.background.mutate() as GradientDrawable).run {
                setColor(Color.parseColor(data.user_tag.background_color ?: "#ffffff"))
            }
            // A null or empty gender hides the icon, exactly "male" shows the man icon, and any
            // other non-empty value shows the other icon.
            if (ValidationUtils.isStringNotEmpty(data.gender)) {
                ivGender.visibility = View.VISIBLE
                if (data.gender=="male") {
                    ivGender.setImageDrawable(ivGender.context.getDrawable(R.drawable.ic_sex_man))
                } else {
                    ivGender.setImageDrawable(ivGender.context.getDrawable(R.drawable.ic_baseline_wc_24))
                }
            } else {
                ivGender.visibility = View.GONE
            }
            tvTag.text = data.summary ?: ""
            ImageLoader.loadImage(ivIcon.context, data.logo_url, 0, ivIcon)
        }
    }

}
