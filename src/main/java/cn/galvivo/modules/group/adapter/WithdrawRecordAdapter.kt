/*
 * Renders withdrawal records as a mix of four row kinds, chosen by each LogBean's type field: 0
 * content, 1 header, 2 title and 3 empty state. getItemViewType reads the type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder reads the type again to cast the holder and
 * fill its text. The header, title and empty rows all display the bean's user_name. Assigning data
 * redraws the whole list.
 */
package cn.galvivo.modules.group.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.modules.group.model.bean.WithdrawRecordBean
import cn.galvivo.util.dpToPx
import cn.galvivo.util.getContext
import cn.galvivo.util.inflater
import cn.galvivo.util.setCornerBackground

class WithdrawRecordAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var data: List<WithdrawRecordBean.LogBean>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // Both a null element and a null type map to 0, so either one is drawn as a content row.
        val bean = data!![position] ?: return 0
        return bean.type ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is looked up again from data, not taken from the holder. A type outside 0 to 3
        // matches no branch here and binds nothing.
        when (getItemViewType(position)) {
            0 -> {
                val h = holder as ContentHolder
                // A null count is shown as "0".
                h.countView.text = (data!![position]?.count ?: 0).toString()
                h.nameView.text = data!![position]?.user_name ?: ""
                h.timeView.text = data!![position]?.created_at ?: ""
            }
            1 -> {
                val h = holder as HeaderContentHolder
                // The header's countView is filled from user_name, not from count.
                h.countView.text = data!![position]?.user_name ?: ""
            }
            2 -> {
                val h = holder as TitleHolder
                h.nameView.text = data!![position]?.user_name ?: ""
            }
            3 -> {
                val h = holder as EmptyHolder
                h.nameView.text = data!![position]?.user_name ?: ""
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = parent.inflater.inflate(R.layout.item_withdraw_content, parent, false)
                ContentHolder(view)
            }
            1 -> {
                val view = parent.inflater.inflate(R.layout.item_withdraw_header, parent, false)
                HeaderContentHolder(view)
            }
            2 -> {
                val view = parent.inflater.inflate(R.layout.item_withdraw_title, parent, false)
                TitleHolder(view)
            }
            3 -> {
                val view = parent.inflater.inflate(R.layout.item_withdraw_empty, parent, false)
                EmptyHolder(view)
            }
            else -> {
                val view = parent.inflater.inflate(R.layout.item_withdraw_content, parent, false)
                ContentHolder(view)
            }
        }
    }

    /**
     * The content row holds three text fields, filled from user_name, created_at and count.
     */
    class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView = itemView.findViewById<TextView>(R.id.tv_withdraw_user_name)
        val timeView = itemView.findViewById<TextView>(R.id.tv_withdraw_time)
        val countView = itemView.findViewById<TextView>(R.id.tv_withdraw_count)
    }

    class EmptyHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView = itemView.findViewById<TextView>(R.id.tv_empty)
    }

    class HeaderContentHolder(view: View) : RecyclerView.ViewHolder(view) {
        val countView = itemView.findViewById<TextView>(R.id.tv_count)
    }

    /**
     * This is the only inner holder, and the only one that styles a view when it is created.
     */
    inner class TitleHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView = itemView.findViewById<TextView>(R.id.tv_title)
        val bcView = itemView.findViewById<View>(R.id.v_background)

        init {
            // The background does not depend on data, so it is set once per holder. It uses
            // color_d8dcf0 with a 3dp corner value converted to pixels.
            bcView.setCornerBackground(ContextCompat.getColor(this.getContext(), R.color.color_d8dcf0), 3f.dpToPx())
        }
    }

}
