/*
 * Lists PopItem rows for a bottom pop dialog in two view types chosen by each item's type: content
 * rows (TYPE_NORMAL, also used for unknown types) and a confirm row (TYPE_CONFIRM). Tapping a
 * content row makes every item with that row's id the selected one and rebinds all rows. Tapping
 * confirm passes the first selected item to popListener and then asks bottomSelectListener to
 * dismiss. The owner sets data and both listeners, and bottomSelectListener must be set before
 * confirm is tapped.
 */
package cn.galvivo.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.evvivo.ui.dialog.BottomPopSelectDialog
import cn.galvivo.ui.view.PopDialog
import cn.galvivo.util.inflater
import popup.PopItem

class DialogListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var popListener: PopDialog.OnItemClickListener2? = null

    //底部的弹框 dialog
    var bottomSelectListener: BottomPopSelectDialog.DismissListener? = null
    /**
     * Assigning a new list does not notify the adapter; the owner has to call a notify method.
     * Null gives a count of 0.
     */
    var data: MutableList<PopItem>? = null

    override fun getItemCount(): Int {
        return if (data == null) 0 else data!!.size
    }

    /**
     * Any type other than 1 maps to TYPE_NORMAL, so for example type 5 is created and bound as a
     * content row, keeping creation and binding in agreement.
     */
    override fun getItemViewType(position: Int): Int {
        return when (data!![position].type) {
            TYPE_NORMAL -> TYPE_NORMAL
            TYPE_CONFIRM -> TYPE_CONFIRM
            else -> TYPE_NORMAL
        }
    }

    inner class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvContent: TextView = view.findViewById<TextView>(R.id.tv_content)

        // 是否选中的图
        val ivSelect: ImageView = view.findViewById<ImageView>(R.id.iv_select)
        val clContent: ConstraintLayout = view.findViewById(R.id.cl_content)
        /**
         * Captured at construction, before any bind replaces it, so it holds the layout's original
         * background for rows other than 0.
         */
        val defaultBackground = clContent.background

        fun setTitle(title: String) {
            tvContent.text = title
        }

        init {
            clContent.setOnClickListener {
                if (this.adapterPosition < 0) return@setOnClickListener

                // Selection is by id, not by position: with ids [a, b, a], tapping row 2 selects
                // rows 0 and 2, and every other item, the confirm item included, is cleared.
                for (i in data!!.indices) {
                    data!![i].isSelected = data!![i].id == data!![this.adapterPosition].id
                }
                notifyDataSetChanged()
            }
        }
    }

    inner class ConfirmViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvConfirm: TextView = view.findViewById<TextView>(R.id.tv_confirm)

        fun setContent(content: String) {
            tvConfirm.text = content
        }

        init {
            tvConfirm.setOnClickListener {
                //点了确定
                if (this.adapterPosition < 0) return@setOnClickListener
                // Only the first selected item in list order is reported; if none is selected,
                // popListener is not called but dismiss is still requested.
                for (i in data!!.indices) {
                    if (data!![i].isSelected) {
                        popListener?.onItemClick(data!![i])
                        break
                    }
                }
                bottomSelectListener!!.onDismissRequest()
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The view type is recomputed from the item, which matches the holder that
        // onCreateViewHolder built for it.
        if (getItemViewType(position) == TYPE_NORMAL) {
            val viewHolder = holder as ContentViewHolder
            viewHolder.setTitle(data!![position].name ?: "")
            // Only row 0 gets the border background; other rows restore the layout's own
            // background so a recycled holder does not keep it.
            if (position == 0) viewHolder.clContent.setBackgroundResource(R.drawable.dialog_item_border_bg)
            else viewHolder.clContent.background = viewHolder.defaultBackground

            // Visibility is set both ways because holders are recycled and may still show an
            // earlier selection.
            if (data!![position].isSelected) {
                viewHolder.ivSelect.visibility = View.VISIBLE
            } else {
                viewHolder.ivSelect.visibility = View.GONE
            }
        } else if (getItemViewType(position) == TYPE_CONFIRM) {
            val viewHolder = holder as ConfirmViewHolder
            viewHolder.setContent(data!![position].name ?: "")
        }
    }

    /**
     * Unknown view types fall back to the content layout, matching getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            TYPE_NORMAL -> {
                val view = parent.inflater
                    .inflate(R.layout.item_bottom_pop_content, parent, false)
                holder = ContentViewHolder(view)
            }

            TYPE_CONFIRM -> {
                val view1 = parent.inflater
                    .inflate(R.layout.item_bottom_pop_confirm, parent, false)
                holder = ConfirmViewHolder(view1)
            }

            else -> {
                val view = parent.inflater
                    .inflate(R.layout.item_bottom_pop_content, parent, false)
                holder = ContentViewHolder(view)
            }
        }
        return holder
    }

    companion object {
        /**
         * These values are compared against PopItem.type to choose the row kind.
         */
        const val TYPE_NORMAL: Int = 0 //内容 title type
        const val TYPE_CONFIRM: Int = 1 //确认 type
    }
}
