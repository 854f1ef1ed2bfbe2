/*
 * Flattens provinces and their cities into one list: each province is a full-width title row, and
 * unless its `collapsing` flag is set, its cities follow as single-span cells. `getItemViewType`
 * and `flatToChildIndex` walk the groups counting one title plus the children of expanded groups,
 * while `getParentPosition` and `getChildPosition` step by each group's `size()`. `setSelection`
 * names a province to keep open and a city to highlight. Tapping a title toggles its group, and
 * tapping a city makes it the selection and reports it to `listener`.
 */
package cn.galvivo.modules.group.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics2.StatUtil
import cn.galvivo.R
import cn.galvivo.bean.GroupCountry
import cn.galvivo.util.inflater
import listener.OnAreaSelectedListener

/**
 * 本适配器的担任主要功能:
 *    1. 实现省份地址被包围在一个折叠容器内
 *    2. 实现点击后城市被选中的效果
 *    3. 实现点击后被选择前后, 城市标签的样式改变
 */
class GroupAreaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Called with the tapped city name and its province name.
     */
    var listener: OnAreaSelectedListener? = null
    private var data: List<GroupCountry.CitysBean.ChildrenBeanX>? = null
    /**
     * When set, the province with this name is forced open by `setData`, `setSelection` and
     * binding; any tap clears it.
     */
    private var selectedParent: String? = null
    private var selectedChild: String? = null
    /**
     * When non-null, this decides the highlighted city and overrides `selectedChild`.
     */
    private var selectedSub: String? = null

    // 1: 省份标题, 2: 城市
    override fun getItemViewType(position: Int): Int {
        // Example: province A expanded with 2 cities, then B; position 0 gives -1 → title,
        // position 2 gives 1, then -1 after A's cities → city, position 3 gives 0 after A → title
        // of B.
        var noLeft = position
        if (!data.isNullOrEmpty()) {
            for (index in 0 until data!!.size) {
                val item = data!![index]
                noLeft--
                if (noLeft < 0) {
                    return 1
                }
                if (!item.collapsing) {
                    noLeft -= item.children?.size ?: 0
                }
                if (noLeft < 0) {
                    return 2
                }
            }
        }
        return 1
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        (recyclerView.layoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Titles take 3 spans and cities 1, so each title starts its own line above its
                // city grid; the cast requires a `GridLayoutManager` to be set before the adapter
                // is attached.
                return if (getItemViewType(position) == 1) 3 else 1
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val noLeft = getParentPosition(position)
        when (getItemViewType(position)) {
            1 -> {
                holder as TitleHolder
                holder.bind(data?.get(noLeft)?.name ?: "", position)
                // When setSelection has named this province, it stays expanded on bind.
                // This holds until selectedParent is cleared by a tap.
                if (selectedParent != null && selectedParent == (data?.get(noLeft)?.name ?: "")) {
                    data!![noLeft].collapsing = false
                }
            }
            else -> {
                val noRight = getChildPosition(position)
                holder as CategoryHolder
                holder.bindName(data?.get(noLeft)?.children!![noRight].name?:"", position)
                // `selectedChild` sets the highlight first, and a non-null `selectedSub` then
                // overwrites it, so a city set through `setSelection` wins until a tap clears it.
                holder.textView.isSelected = (selectedChild == data?.get(noLeft)?.children!![noRight].name?:"")
                if (selectedSub != null) {
                    holder.textView.isSelected = (selectedSub ==  data?.get(noLeft)?.children!![noRight].name?:"")
                }
                holder.textView.setOnClickListener {
                    // Clearing the province and sub selection lets the tapped city's highlight
                    // take effect and stops the old province being forced open on the next bind.
                    selectedParent = null
                    selectedSub = null
                    selectedChild = data?.get(noLeft)?.children!![noRight].name?:""
                    notifyDataSetChanged()
                    // The listener is called after the refresh request, with the city name (empty
                    // if null) and the province name.
                    listener?.onAreaSelected(data?.get(noLeft)?.children!![noRight].name?:"", data?.get(noLeft)?.name)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> TitleHolder(parent.inflater.inflate(R.layout.item_group_area_title, parent, false))
            2 -> CategoryHolder(parent.inflater.inflate(2131559487, parent, false))
            else -> TitleHolder(parent.inflater.inflate(R.layout.item_group_area_title, parent, false))
        }
    }

    fun getData(): List<GroupCountry.CitysBean.ChildrenBeanX>? = data

    fun setData(data: List<GroupCountry.CitysBean.ChildrenBeanX>?) {
        this.data = data
        // Expanding before notifying means the first layout of the new list already shows the
        // selected province open.
        expandSelectedParent()
        notifyDataSetChanged()
    }

    private fun expandSelectedParent() {
        if (selectedParent == null) return
        // Only the first province with a matching name is expanded; an unknown name changes
        // nothing.
        data?.firstOrNull { it.name == selectedParent }?.collapsing = false
    }

    fun setSelection(parent: String?, sub:String?) {
        // Both values are stored even if data is not set yet; `setData` applies the expansion
        // later.
        selectedParent = parent
        selectedSub = sub
        expandSelectedParent()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // The row count is the sum of each group's `size()`, so it has to agree with the
        // title-plus-children walk in `getItemViewType`.
        return data?.sumBy { it.size() } ?: 0
    }

    /**
     * Returns the city index within its province, or -1 for a title or a position past the end;
     * with A expanded holding 2 cities, position 2 gives 1 and position 0 gives -1.
     */
    fun flatToChildIndex(position:Int):Int {
        var noLeft = position
        data!!.forEachIndexed { index, item ->
            noLeft--
            if (noLeft < 0) {
                return -1
            }
            if (!item.collapsing) {
                for (childIndex in 0 until data!![index].children!!.size) {
                    noLeft--
                    if (noLeft < 0) {
                        return childIndex
                    }
                }
            }
        }
        return -1
    }

    fun getChildPosition(position: Int): Int {
        if (!data.isNullOrEmpty()) {
            var noLeft = position
            for (item in data!!) {
                // Example: if the first group's `size()` is 3 and it has 2 cities, position 2
                // gives 2-3=-1, so the result is -1+2=1.
                noLeft -= item.size()
                if (noLeft < 0) {
                    return noLeft + (item.children?.size ?: 0)
                }
            }
        }
        // Reached when data is null or empty, or the position lies beyond the summed group sizes.
        throw IllegalArgumentException("zs throw err when getChildPosition")
    }

    fun getParentPosition(position: Int): Int {
        if (!data.isNullOrEmpty()) {
            var noLeft = position
            data!!.forEachIndexed { index, item ->
                noLeft -= item.size()
                if (noLeft < 0) {
                    // Returns the index of the group whose `size()` range holds the position.
                    return index
                }
            }
        }
        throw IllegalArgumentException("zs throw err when getParentPosition")
    }

    inner class CategoryHolder(view: View) : RecyclerView.ViewHolder(view) {

        val textView = itemView as TextView

        fun bindName(title: String, position: Int) {
            textView.text = title
        }
    }

    inner class TitleHolder(view: View) : RecyclerView.ViewHolder(view) {

        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val ivOperation: ImageView = itemView.findViewById(R.id.tv_operation)
        val flTitle: FrameLayout = itemView.findViewById(R.id.fl_title)

        init {
            flTitle.setOnClickListener {
                if (adapterPosition < 0)
                 return@setOnClickListener
                val noLeft = getParentPosition(adapterPosition)
                // Without clearing this, the bind step that keeps `selectedParent` open would set
                // `collapsing` back to false and undo a collapse of that province.
                selectedParent = null
                data!![noLeft].collapsing = !data!![noLeft].collapsing
                notifyDataSetChanged()
                val params = LinkedHashMap<String, String>()
                params["province"] = tvTitle.text.toString()
                // Logs an analytics event carrying the tapped province's title.
                StatUtil.onEvent(53702017, params)
            }
        }

        fun bind(title: String, position: Int) {
            tvTitle.text = title
        }
    }

}
