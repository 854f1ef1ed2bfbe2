/*
 * Shows area names as fixed-width cells, three to a row, with at most one item tracked in
 * selected. Every change of selection goes through select. select redraws only the newly chosen
 * row and the previously chosen one, which previousSelected remembers, instead of the whole list.
 * Tapping a cell selects it and then calls provinceListener. setItems replaces the list and clears
 * the selection without redrawing rows one by one, because the whole list is redrawn anyway.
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

class GroupDirectAreaAdapter : RecyclerView.Adapter<GroupDirectAreaAdapter.DirectAreaViewHolder>() {

    inner class DirectAreaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val areaText: TextView = itemView.findViewById(R.id.tv_area)

        /**
         * Saved at bind time and passed to select, so a tap skips the indexOf lookup.
         */
        private var position: Int = 0

        lateinit var data: GroupCountry.CitysBean.ChildrenBeanX

        init {
            itemView.setOnClickListener(this)
            // Each created cell gets this width. This needs layoutParams, which inflating with a
            // parent provides.
            itemView.layoutParams.width = itemWidth
        }

        fun bind(data: GroupCountry.CitysBean.ChildrenBeanX, position: Int) {
            this.data = data
            this.position = position
            areaText.text = data.name
            // == uses equals, so an equal but distinct object is also drawn as selected.
            itemView.isSelected = data == selected
        }

        override fun onClick(v: View?) {
            select(data, true, position)
            provinceListener?.onProvinceSelected()
        }

    }


    /**
     * Screen width minus two 10dp and two 16dp margins, divided by 3. For example, 1080 px at
     * density 3 gives 1080 - 60 - 96 = 924, and 924 / 3 = 308 px per cell.
     */
    private val itemWidth: Int = (AppUtil.getScreenWidth(MyApplication.getAppContext()) - AppUtil.dp2px(10f) * 2 - AppUtil.dp2px(16f) * 2) / 3

    private var items: List<GroupCountry.CitysBean.ChildrenBeanX>? = null

    var provinceListener: OnProvinceSelectedListener? = null

    var selected: GroupCountry.CitysBean.ChildrenBeanX? = null
        private set

    private var previousSelected: GroupCountry.CitysBean.ChildrenBeanX? = null

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * The rebind from notifyItemChanged happens on a later layout pass, after selected has already
     * been set to null, so the old row draws as unselected. Both fields are cleared whether or not
     * a row is redrawn.
     */
    fun clearSelection(notifyChange: Boolean) {
        if (notifyChange && items != null) {
            val i = items!!.indexOf(selected)
            notifyItemChanged(i)
        }
        selected = null
        previousSelected = null
    }

    override fun onBindViewHolder(holder: DirectAreaViewHolder, position: Int) {
        holder.bind(items!![position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DirectAreaViewHolder {
        return DirectAreaViewHolder(LayoutInflater.from(MyApplication.getAppContext()).inflate(2131559630, parent, false))
    }

    fun setItems(list: List<GroupCountry.CitysBean.ChildrenBeanX>?) {
        items = list
        // Passing false avoids notifying a position taken from the old list. notifyDataSetChanged
        // then redraws everything.
        clearSelection(false)
        notifyDataSetChanged()
    }

    /**
     * Choosing the item that is already selected returns without redrawing. A position of -1 means
     * the row is found by indexOf. With notifyChange false, only the fields change, and rows show
     * the new state the next time they are bound.
     */
    fun select(item: GroupCountry.CitysBean.ChildrenBeanX?, notifyChange: Boolean = true, position: Int = -1) {
        if (selected == item) {
            return
        }
        selected = item
        if (notifyChange) {
            val i = if (position == -1) items!!.indexOf(item) else position
            notifyItemChanged(i)
        }
        if (notifyChange && previousSelected != null) {
            val i = items!!.indexOf(previousSelected!!)
            notifyItemChanged(i)
        }
        previousSelected = selected
    }

    /**
     * Selects the first item whose name equals name. With no match or no items, the selection
     * stays as it was.
     */
    fun selectByName(name: String?, notifyChange: Boolean = true) {
        var list = items?.filter {
            it.name == name
        }
        if (list != null && list.isNotEmpty()) {
            select(list[0], notifyChange)
        }
    }

    interface OnProvinceSelectedListener {

        fun onProvinceSelected()

    }

}
