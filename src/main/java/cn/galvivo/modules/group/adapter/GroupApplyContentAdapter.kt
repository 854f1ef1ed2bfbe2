/*
 * Lists plain strings, styling the first row as a heading (bold, 22 size, accent color) and every
 * later row as body text (regular, 18 size, gray). Assigning `data` replaces the list and redraws
 * everything. The item layout's root view must itself be a `TextView`, since the holder casts it
 * directly.
 */
package cn.galvivo.modules.group.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.util.layoutInflater
import org.jetbrains.anko.textColor

class GroupApplyContentAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a new list, or null for an empty view, triggers a full refresh; changes made
     * inside the existing list are not noticed until the property is assigned again.
     */
    var data:MutableList<String>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val textView = (holder as ContentViewHolde).textView
        textView.text = data!![position]

        // Both branches set typeface, size and color because rows are recycled, and a view that
        // once showed the heading could otherwise keep its bold style at another position.
        if (position==0) {
            textView.setTypeface(Typeface.DEFAULT_BOLD)
            textView.textSize = 22.0f
            textView.textColor = ContextCompat.getColor(textView.context, R.color.color_company_basic)
        } else {
            textView.setTypeface(Typeface.DEFAULT)
            textView.textSize = 18.0f
            textView.textColor = ContextCompat.getColor(textView.context, R.color.color_gray4)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = parent.layoutInflater.inflate(2131559411, parent, false)
        return ContentViewHolde(itemView)
    }

    class ContentViewHolde(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The inflated root is used as the text view, so a layout with a wrapper around the text
         * would fail this cast.
         */
        val textView: TextView = itemView as TextView
    }

}
