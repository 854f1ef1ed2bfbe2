/*
 * Lists silence durations as a single-choice set, where each row shows a minute label and an icon
 * whose look depends on its bean's isSelect flag. The selection lives in the beans themselves, so
 * tapping an icon changes the caller's list directly. The tap clears every flag, negates the
 * tapped one, reports its minutes to selectListener when it ends up selected, and then rebinds
 * every row.
 */
package cn.galvivo.modules.group.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.modules.group.model.bean.SilenceTimeSelectBean
import cn.galvivo.util.layoutInflater

class SilenceTimerAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var data: List<SilenceTimeSelectBean>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var selectListener: ((Int) -> Unit)? = null

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as ContentHolder
        // For example, a bean with timeMinute 10 is labelled "禁言10分钟".
        h.label.text = "禁言" + data!![position].timeMinute + "分钟"

        // isSelect switches both the icon image and its background together, as a yellow/selected
        // pair or a gray/unselected pair.
        if (data!![position].isSelect) {
            h.icon.setImageDrawable(context.getDrawable(R.drawable.group_silence_select))
            h.icon.background = context.getDrawable(R.drawable.btn_yellow4_shape)
        } else {
            h.icon.setImageDrawable(context.getDrawable(R.drawable.ic_my_profile_rope))
            h.icon.background = context.getDrawable(R.drawable.btn_gray_shape)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.layoutInflater.inflate(R.layout.item_silence_timer, parent, false)
        return ContentHolder(view)
    }

    inner class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon = itemView.findViewById<ImageView>(R.id.ib_icon)
        val label = itemView.findViewById<TextView>(R.id.tv_label)

        init {
            icon.setOnClickListener { v ->
                onItemClick(v)
            }
        }

        private fun onItemClick(v: View) {
            // A negative adapterPosition means the holder has no current position, for example
            // while it is being removed, so the tap is ignored.
            if (adapterPosition < 0) {
                return
            }
            data!!.forEach { it.isSelect = false }
            // Every flag was cleared just above, so this negation always yields true and a tap
            // always selects the tapped row.
            data!![adapterPosition].isSelect = !data!![adapterPosition].isSelect
            if (data!![adapterPosition].isSelect) {
                selectListener?.invoke(data!![adapterPosition].timeMinute)
            }
            // A full refresh is used because the row that was selected before also changed.
            notifyDataSetChanged()
        }
    }
}
