/*
 * Shows cities in a three-column grid of fixed-width cells and keeps at most one of them selected.
 * Each holder binds its city and marks itself selected when it equals the adapter's selected item.
 * On a tap, the holder selects its city and tells areaListener. setItems replaces the list and
 * drops the selection; select and selectByName pick by object or by name.
 */
package cn.galvivo.modules.group.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.GroupCountry
import cn.galvivo.util.AppUtil

/**
 * The city grid of the group area page (GroupAreaNewActivity): the cities of the picked province,
 * one picked at a time, as GroupDirectAreaAdapter does for the provinces.
 */
class GroupSecondAreaAdapter : RecyclerView.Adapter<GroupSecondAreaAdapter.AreaViewHolder>() {

    inner class AreaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val areaText: TextView = itemView.findViewById(R.id.tv_area)

        private var position: Int = 0

        lateinit var data: GroupCountry.CitysBean.ChildrenBeanX

        init {
            itemView.setOnClickListener(this)
            // Because the row is inflated with its parent and attachToRoot false, it has layout
            // params, so its width can be fixed once per holder here.
            itemView.layoutParams.width = itemWidth
        }

        fun bind(data: GroupCountry.CitysBean.ChildrenBeanX, position: Int) {
            this.data = data
            this.position = position
            areaText.text = data.name
            // Kotlin's == calls equals here. A null selected marks no cell.
            itemView.isSelected = data == selected
        }

        override fun onClick(v: View?) {
            // areaListener is told even when the tapped city was already selected and select
            // returned early.
            select(data, true, position)
            areaListener?.onAreaSelected()
        }
    }

    /**
     * The screen width, less twice dp2px(10f) and twice dp2px(16f), is split three ways. With
     * 1080, 30 and 48, that is (1080 - 60 - 96) / 3 = 308.
     */
    private val itemWidth: Int = (AppUtil.getScreenWidth(MyApplication.getAppContext()) - AppUtil.dp2px(10f) * 2 - AppUtil.dp2px(16f) * 2) / 3

    private var items: List<GroupCountry.CitysBean.ChildrenBeanX>? = null

    var areaListener: OnAreaSelectedListener? = null

    var selected: GroupCountry.CitysBean.ChildrenBeanX? = null
        private set

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AreaViewHolder {
        return AreaViewHolder(LayoutInflater.from(MyApplication.getAppContext()).inflate(2131559630, parent, false))
    }

    override fun onBindViewHolder(holder: AreaViewHolder, position: Int) {
        // items cannot be null here, because a null list makes the count 0 and no row is bound.
        holder.bind(items!![position], position)
    }

    fun setItems(list: List<GroupCountry.CitysBean.ChildrenBeanX>?) {
        items = list
        // The selection is cleared without a redraw, and the single notify below then redraws
        // everything once.
        clearSelection(false)
        notifyDataSetChanged()
    }

    fun clearSelection(notifyChange: Boolean) {
        selected = null
        if (notifyChange) notifyDataSetChanged()
    }

    fun select(item: GroupCountry.CitysBean.ChildrenBeanX?, notifyChange: Boolean = true, position: Int = -1) {
        // Picking the current item again does nothing, not even a redraw.
        if (selected == item) return
        selected = item
        if (notifyChange) notifyDataSetChanged()
    }

    fun selectByName(name: String?, notifyChange: Boolean = true) {
        // The first city with an equal name wins. If none matches, the selection stays as it was.
        val match = items?.firstOrNull { it.name == name }
        if (match != null) select(match, notifyChange)
    }

    interface OnAreaSelectedListener {
        fun onAreaSelected()
    }
}
