/*
 * Renders fund-help text lines, each styled by its own bean. Text size comes from font, color is
 * parsed from color with a dark gray fallback, and the line is bold only when bold equals 1.
 * setItems swaps the whole list and redraws every row.
 */
package cn.galvivo.modules.group.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.modules.group.model.bean.GroupDetailBean
import cn.galvivo.util.inflater

class CostHelpAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<GroupDetailBean.GroupFundHelpBean>? = null

    /**
     * A null list reports zero rows, so binding only happens after setItems has supplied a list.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    fun setItems(items: List<GroupDetailBean.GroupFundHelpBean>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ContentHolder).run {
            // The float overload of setTextSize reads the value in sp.
            tvContent.setTextSize(items!![position].font.toFloat())
            tvContent.text = items!![position].content ?: ""
            tvContent.setTextColor(Color.parseColor(items!![position].color ?: "#282828"))
            // Any value other than 1 resets to the default typeface, which is needed because
            // recycled holders may carry bold from an earlier row.
            if (items!![position].bold == 1) {
                tvContent.typeface = Typeface.DEFAULT_BOLD
            } else {
                tvContent.typeface = Typeface.DEFAULT
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ContentHolder(parent.inflater.inflate(R.layout.item_cost, parent, false))

    class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
    }
}
