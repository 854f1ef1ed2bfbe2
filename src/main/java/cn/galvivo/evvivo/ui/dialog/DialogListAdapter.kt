/*
 * Binds a list of PopItem to two kinds of row: selectable content rows and a confirm row. Tapping
 * a content row marks that item, by id, as the selected one and redraws the list. Tapping the
 * confirm row passes the first selected item to the select listener and then asks the dismiss
 * listener to close. Selection state lives in the items' own isSelected flags, so it is shared
 * with whoever passed the list to setData.
 */
package cn.galvivo.evvivo.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import model.PopItem

class DialogListAdapter(val context: Context,
                        val selectListener: PopDialog.ItemClickListener?,
                        val dismissListener:BottomPopSelectDialog.DismissListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null until setData is given a list; the item count is then 0.
     */
    private var data: List<PopItem>? = null

    fun getData(): List<PopItem>? = data

    /**
     * Return the size of your dataset (invoked by the layout manager)
     */
    override fun getItemCount(): Int =data?.size?:0
    override fun getItemViewType(position: Int): Int =
            when(data!![position].type){
                0 -> 0
                1 -> 1
                else -> 0
            }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            0 -> ContentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dialog_list_content, parent, false))
            1 -> ConfirmViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dialog_list_confirm, parent, false))
            else -> ContentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dialog_list_content, parent, false))
        }
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(getItemViewType(position)){
            0 -> (holder as ContentViewHolder).apply {
                setTitle(data!![position].name ?: "")
                // Holders are recycled, so rows other than the first restore the background
                // captured when the holder was created instead of keeping the top-row one.
                if(position == 0){
                    contentLayout.setBackgroundResource(R.drawable.bottom_pop_item_top_bg)
                }else{
                    contentLayout.background = defaultBackground
                }
                if(data!![position].isSelected){
                    selectIcon.visibility = View.VISIBLE
                }else{
                    selectIcon.visibility = View.GONE
                }
            }
            1 -> (holder as ConfirmViewHolder).apply {
                setContent(data!![position].name ?: "")
            }
        }
    }

    inner class ContentViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val titleView: TextView = view.findViewById(R.id.tv_content)
        val selectIcon: ImageView = view.findViewById(R.id.iv_select)
        val contentLayout: ConstraintLayout = view.findViewById(R.id.cl_content)
        val defaultBackground = contentLayout.background

        init {
            contentLayout.setOnClickListener { v ->
                if(adapterPosition < 0){
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return@setOnClickListener
                }
                // Selects by id: every item that shares the tapped item's id is set, all others
                // are cleared, and the whole list is redrawn.
                for(i in data!!.indices){
                    data!![i].isSelected = data!![i].id == data!![adapterPosition].id
                }
                notifyDataSetChanged()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }

        fun setTitle(title: String){
            titleView.text = title
        }
    }

    inner class ConfirmViewHolder(view: View): RecyclerView.ViewHolder(view){
        private val confirmView: TextView = view.findViewById(R.id.tv_confirm)

        init {
            confirmView.setOnClickListener { v ->
                if(adapterPosition < 0){
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return@setOnClickListener
                }
                // Only the first selected item is reported; with none selected, the listener is
                // not called but the dismiss request still goes out.
                for(i in data!!.indices){
                    if(data!![i].isSelected){
                        selectListener?.onItemClick(data!![i])
                        break
                    }
                }
                dismissListener.onDismissRequest()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }

        fun setContent(content: String){
            confirmView.text = content
        }
    }


    /**
     * Stores the given list reference itself and redraws every row.
     */
    fun setData(data: List<PopItem>?) {
        this.data = data
        notifyDataSetChanged()
    }
}
