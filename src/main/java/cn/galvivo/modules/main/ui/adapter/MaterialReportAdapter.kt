/*
 * Shows a list of report reasons, each with a check image, and keeps every row's check image in
 * step with its bean's select flag. Tapping a row flips the check image, stores the new state in
 * that row's bean and hands the whole list to the callback, so the callback sees every reason and
 * reads select to find the chosen ones. Assigning reasons redraws every row.
 */
package cn.galvivo.modules.main.ui.adapter

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.galvivo.R
import cn.galvivo.modules.main.model.bean.ReportReasonBean.ReasonBean

import cn.galvivo.util.layoutInflater

class MaterialReportAdapter(
    val callBack: (MutableList<ReasonBean>) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replacing the list redraws all rows at once; null shows no rows.
     */
    var reasons: MutableList<ReasonBean>? = null
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return reasons?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contentHolder = holder as ContentHolder
        // A null text shows as an empty label, and a null select flag counts as unchecked.
        contentHolder.textView.text = reasons!![position].text ?: ""
        contentHolder.checkImage.isSelected = reasons!![position].select == true
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ContentHolder(parent.layoutInflater.inflate(R.layout.report_item, parent, false))
    }

    inner class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {

        val textView: TextView = view.findViewById(R.id.text)
        val checkImage: ImageView = view.findViewById(R.id.check)

        init {
            view.setOnClickListener {
                // Ignores a tap on a holder that no longer has a position in the adapter.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                checkImage.isSelected = !checkImage.isSelected
                // The flag follows the check image's new state, and binding copies the flag back
                // into checkImage, so the view and the bean stay in step.
                reasons!![adapterPosition].select = checkImage.isSelected
                callBack.invoke(reasons!!)
            }
        }
    }
}
