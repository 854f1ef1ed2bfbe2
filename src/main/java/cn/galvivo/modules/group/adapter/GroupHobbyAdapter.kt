/*
 * Lays out group categories in a grid where each category is a full-width header followed by its
 * subcategories, and tracks one picked subcategory. setData flattens the categories into rows. The
 * span lookup set on attach stretches headers across the whole row. Binding colours the row whose
 * id matches selectedId. A tap on a subcategory moves selectedId, redraws the grid and reports the
 * pick to the listener.
 */
package cn.galvivo.modules.group.adapter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.modules.group.model.bean.GroupCatResponse
import listener.HobbySelectListener

/**
 * The group categories on the hobby page (GroupHobbyActivity): each category a header row across the
 * grid (type 1), then its subcategories three a row (type 0); a tapped subcategory is the picked one
 * and the listener hears its id, its category's name and its own.
 */
class GroupHobbyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * sub is null for a category header. childIndex is the subcategory's position in its
     * category's sub_list.
     */
    private class Row(val cat: GroupCatResponse.GroupCatBean, val sub: GroupCatResponse.GroupSubCatBean?, val childIndex: Int)

    private val rows = mutableListOf<Row>()
    private var listener: HobbySelectListener? = null
    /**
     * Kept as a string so it can be compared with the subcategories' ids. Null means nothing is
     * picked.
     */
    private var selectedId: String? = null

    fun setListener(listener: HobbySelectListener?) {
        this.listener = listener
    }

    /** The subcategory id picked before the list comes (-1: none). */
    fun setSelectedIndex(id: Int) {
        // The int becomes its string form, so 12 matches a subcategory whose id is "12".
        selectedId = if (id == -1) null else id.toString()
        notifyDataSetChanged()
    }

    fun setData(list: List<GroupCatResponse.GroupCatBean>?) {
        rows.clear()
        // Rows are flattened in order: categories A with [x, y] and B with [z] give rows A, x(0),
        // y(1), B, z(0). A null list leaves the grid empty, and a null sub_list leaves a lone
        // header.
        list?.forEach { cat ->
            rows.add(Row(cat, null, 0))
            cat.sub_list?.forEachIndexed { i, sub -> rows.add(Row(cat, sub, i)) }
        }
        notifyDataSetChanged()
    }

    /** The place of a subcategory within its category (0 for a header). */
    fun getChildIndex(position: Int): Int = if (position in rows.indices) rows[position].childIndex else 0

    /**
     * A position outside the rows counts as a subcategory (0).
     */
    override fun getItemViewType(position: Int): Int = if (position in rows.indices && rows[position].sub == null) 1 else 0

    override fun getItemCount(): Int = rows.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val manager = recyclerView.layoutManager
        // The lookup is set only if a GridLayoutManager is already in place when the adapter
        // attaches. With spanCount 3, a header takes all 3 spans and each subcategory takes 1, so
        // three subcategories fill a row.
        if (manager is GridLayoutManager) {
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int = if (getItemViewType(position) == 1) manager.spanCount else 1
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val text = TextView(parent.context)
        text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        text.setPadding(16, 16, 16, 16)
        text.gravity = if (viewType == 1) Gravity.START else Gravity.CENTER
        text.textSize = if (viewType == 1) 16f else 14f
        return object : RecyclerView.ViewHolder(text) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        val text = holder.itemView as TextView
        if (row.sub == null) {
            text.text = row.cat.name
            text.setOnClickListener(null)
            return
        }
        text.text = row.sub.name
        // A subcategory with a null id is never shown as picked, even while selectedId is null.
        val picked = row.sub.id != null && row.sub.id == selectedId
        text.setBackgroundColor(if (picked) 0xFFFF566C.toInt() else 0xFFF2F2F2.toInt())
        text.setTextColor(if (picked) 0xFFFFFFFF.toInt() else 0xFF333333.toInt())
        // Every row is redrawn so the old pick loses its colours. A null id or name reaches the
        // listener as an empty string.
        text.setOnClickListener { v: View ->
            selectedId = row.sub.id
            notifyDataSetChanged()
            listener?.onHobbySelected(row.sub.id ?: "", row.cat.name ?: "", row.sub.name ?: "")
        }
    }
}
