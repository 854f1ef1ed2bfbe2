/*
 * Shows a list of strings as clickable text rows and passes the tapped string to callback.
 * Assigning items replaces the whole list and redraws every row, and a null list shows no rows.
 */
package cn.galvivo.modules.main.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.util.layoutInflater

class TaggingSearchAdapter(val context: Context, val callback: (name: String) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: List<String>? = null
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = items?.size ?: 0

    inner class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The root view of item_tagging_search must itself be a TextView, or this cast fails when
         * a holder is created.
         */
        val textView = itemView as TextView
        init {
            textView.setOnClickListener {
                // adapterPosition is -1 while a row is being removed or moved, so getOrNull yields
                // null and that tap is ignored.
                items?.getOrNull(adapterPosition)?.let { callback.invoke(it) }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ContentHolder).textView.text = items!![position] ?: ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ContentHolder(parent.layoutInflater.inflate(R.layout.item_tagging_search, parent, false))
}
