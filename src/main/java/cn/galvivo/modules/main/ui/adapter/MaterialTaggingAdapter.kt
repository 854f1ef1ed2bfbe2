/*
 * Lists tag chips in a RecyclerView where position 0 is a fixed entry and positions 1 to n map to
 * cats[0] to cats[n-1]. Assigning cats redraws every row. Tapping the fixed entry opens
 * TaggingSearchActivity, and tapping any other chip passes its Cat to callBack. One holder type
 * serves both kinds of row, so bindContent resets every styled property on each bind.
 */
package cn.galvivo.modules.main.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.modules.main.material_upload.TaggingSearchActivity
import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo
import cn.galvivo.util.dpToPx
import cn.galvivo.util.inflater
import cn.galvivo.util.setCornerBackground
import org.jetbrains.anko.textColor

class MaterialTaggingAdapter(val context: Context, val callBack: Function1<MaterialSquareInfo.Cat,Unit>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Passed to TaggingSearchActivity.start when the fixed entry is tapped, with null replaced by
     * an empty string.
     */
    private var keyword:String?=null

    var cats: List<MaterialSquareInfo.Cat>? = null
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            // The list is stored before notifying so that the rebind reads the new item count and
            // offsets.
            field = value
            notifyDataSetChanged()
        }

    // One extra item at position 0 for the "add tag" entry
    override fun getItemCount(): Int {
        // Example: three cats give a count of 4, while null or empty gives 1, showing only the
        // fixed entry.
        var count = 1
        if (!cats.isNullOrEmpty()) {
            count += cats!!.size
        }
        return count
    }

    /**
     * Holders are recycled between position 0 and tag positions, so both branches set text colour,
     * background, close-icon visibility and text.
     */
    fun bindContent(holder: ContentHolder, position: Int) {
        if (position == 0) {
            holder.tvContent.textColor = ContextCompat.getColor(holder.tvContent.context, R.color.black_text_color)
            holder.tvContent.background =
                ResourcesCompat.getDrawable(holder.tvContent.resources, R.drawable.bg_btn_stroke, null)
            // INVISIBLE, unlike GONE, still reserves the icon's space in the layout.
            holder.ivClose.visibility = View.INVISIBLE
            holder.tvContent.text = "添加标签"
        } else {
            holder.tvContent.textColor = ContextCompat.getColor(holder.tvContent.context, R.color.white)
            holder.tvContent.setCornerBackground(
                ContextCompat.getColor(holder.tvContent.context, R.color.red_btn_shadow_color),
                21f.dpToPx()
            )
            holder.ivClose.visibility = View.VISIBLE
            // Position 1 maps to cats[0], and a null name shows as empty text.
            holder.tvContent.text = cats!![position - 1].name ?: ""
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindContent(holder as ContentHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = parent.inflater.inflate(R.layout.i_material_tagging, parent, false)
        return ContentHolder(itemView)
    }

    inner class ContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvContent: TextView = itemView.findViewById(R.id.tvContent)
        private val container: ConstraintLayout = itemView.findViewById(R.id.containerTagging)
        val ivClose: ImageView = itemView.findViewById(R.id.iv_close)

        init {
            container.setOnClickListener {
                // The position is read at click time rather than captured at bind, so it follows
                // later changes to the list.
                val pos = adapterPosition
                // Clicks arriving while the holder has no adapter position, such as during
                // removal, are ignored.
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                if (pos == 0) {
                    TaggingSearchActivity.start(context,keyword?:"")
                } else {
                    // This uses the same minus-one offset as bindContent, and positions above 0
                    // exist only when cats is non-empty, as getItemCount shows.
                    callBack.invoke(cats!![pos - 1])
                }
            }
        }
    }
}
