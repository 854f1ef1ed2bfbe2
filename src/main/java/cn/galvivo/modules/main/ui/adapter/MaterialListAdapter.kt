/*
 * Shows an upload list of materials as a RecyclerView whose rows are date titles (type 1), an
 * empty notice (type 3) or material cards (any other type), all read from the items list.
 * onCreateViewHolder and onBindViewHolder both pick the holder by that same type value. A card
 * click either opens a detail screen for the materials of the same day, handing them over through
 * the MaterialSelection singleton, or, when the row is in selection mode, toggles its
 * selectStatus, keeps selectedItems in step and reports that list through the delete callback. The
 * place and the callback are read at click time, so setPlace and setDeleteCallBack take effect for
 * any later click.
 */
package cn.galvivo.modules.main.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import app.util2.ImageLoader
import app.util2.StringUtil
import cn.galvivo.modules.main.model.bean.MaterialUploadListBean.MaterialListBean.ListBean
import cn.galvivo.modules.short_film.activity.MaterialSquareDetailActivity
import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo
import cn.galvivo.util.dpToPx
import cn.galvivo.util.inflater
import cn.galvivo.util.setCornerBackground
import java.util.Locale
import pelsario.MaterialSelection

/**
 * Description: 素材上传列表适配器
 */
class MaterialListAdapter(val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Passed to the detail screen as the "source" extra; stays null until setPlace is called.
     */
    private var place: String? = null


    /**
     * Flat list of rows in display order, where title rows split it into days. Setting it replaces
     * the whole list and triggers a full redraw rather than per-row updates.
     */
    var items: List<ListBean>? = null
        @SuppressLint("NotifyDataSetChanged")
        set(value){
            field = value
            notifyDataSetChanged()
        }
    /**
     * Rows the user has ticked, in tick order; the same list object is handed to the delete
     * callback each time it changes.
     */
    private var selectedItems = mutableListOf<ListBean>()

    /**
     * Receives selectedItems after every toggle; it is not called when a click opens the detail
     * screen.
     */
    private var deleteCallBack: ((MutableList<ListBean>)->Unit)?=null

    fun setDeleteCallBack(deleteCallBack: (MutableList<ListBean>)->Unit){
        this.deleteCallBack = deleteCallBack
    }

    fun setPlace(place: String){
        this.place = place
    }

    override fun getItemCount(): Int {
        // A null list shows no rows, so the items!! reads in binding and clicks are reached only
        // after items is set.
        return items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // The row type doubles as the view type: 1 title, 3 empty notice, anything else a material
        // card.
        return items!![position].type
    }

    /**
     * Empties the selection only; it does not reset selectStatus on the items or redraw, so ticked
     * rows keep their look until they are rebound with new data.
     */
    fun clearSelected(){
        selectedItems.clear()
    }



    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each branch casts to the holder that onCreateViewHolder made for the same type value.
        when (getItemViewType(position)) {
            1 -> {
                (holder as TitleHolder).titleView.text = items!![position].dateTitle ?: ""
            }
            3 -> {
                (holder as EmptyHolder).emptyView.isVisible = true
            }
            else -> {
                holder as ContentHolder
                // Holders are reused, so the name is hidden first and shown again only for kind 2.
                holder.nameText.isGone = true
                val data: List<ListBean> = items!!
                if(data[position].kind == 1){
                    // Duration is rounded to whole seconds and shown as minutes:seconds, e.g.
                    // 125.4 rounds to 125, giving "02:05"; minutes are not capped at 59, so 3725
                    // gives "62:05".
                    val length = Math.round(data[position].duration.toDouble())
                    holder.tvLength.text =  String.format(Locale.CHINA, "%02d:%02d", length / 60, length % 60)  //  "00:00"
                    holder.tvLength.isVisible = true
                    ImageLoader.loadImage(holder.logoView.context, data[position].logo_url ?: "", R.drawable.shape_music_logo_placeholder, holder.logoView)
                }else if(data[position].kind == 2){
                    // Kind 2 gets the same length label as kind 1, plus the material name.
                    val length = Math.round(data[position].duration.toDouble())
                    holder.tvLength.text =  String.format(Locale.CHINA, "%02d:%02d", length / 60, length % 60)
                    holder.tvLength.isVisible = true
                    ImageLoader.loadImage(holder.logoView.context, data[position].logo_url ?: "", R.drawable.shape_music_logo_placeholder, holder.logoView)
                    holder.nameText.text = data[position].name ?: ""
                    holder.nameText.isVisible = true
                }
                else{
                    // Any other kind shows only the cover image, with no length label or name.
                    ImageLoader.loadImage(holder.logoView.context, data[position].logo_url ?: "", R.drawable.shape_music_logo_placeholder, holder.logoView)
                    holder.tvLength.isGone = true
                }
                // audit_status 0 shows the status group and hides the check icon whatever
                // selectStatus is; the click handler also ignores these rows, so they cannot be
                // ticked.
                if(data[position].audit_status == 0){
                    holder.group.isVisible = true
                    holder.statusText.text = "未审核"
                    holder.checkIcon.isGone = true
                }else if(data[position].audit_status == -1){
                    // -1 shows the rejected status and, like the last branch, lets selectStatus
                    // drive the check icon: 0 hides it, 1 shows it unticked, 2 shows it ticked.
                    holder.group.isVisible  = true
                    holder.statusText.text = "审核不通过"
                    when(data[position].selectStatus){
                        0 -> {
                            holder.checkIcon.isGone = true
                        }
                        1 -> {
                            holder.checkIcon.isVisible = true
                            holder.checkIcon.isSelected = false
                        }
                        2 -> {
                            holder.checkIcon.isVisible = true
                            holder.checkIcon.isSelected = true
                        }
                    }
                }else{
                    // Any other audit status hides the status group.
                    holder.group.isGone = true
                    when(data[position].selectStatus){
                        0 -> {
                            holder.checkIcon.isGone = true
                        }
                        1 -> {
                            holder.checkIcon.isVisible = true
                            holder.checkIcon.isSelected = false
                        }
                        2 -> {
                            holder.checkIcon.isVisible = true
                            holder.checkIcon.isSelected = true
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        // The layout choice mirrors getItemViewType, which keeps the casts in onBindViewHolder
        // valid.
        return when(viewType){
            1 -> {
                val view = parent.inflater.inflate(R.layout.item_material_list_title, parent, false)
                TitleHolder(view)
            }
            3 -> {
                val view = parent.inflater.inflate(R.layout.item_material_list_empty, parent, false)
                EmptyHolder(view)
            }
            else -> {
                val view = parent.inflater.inflate(R.layout.item_material_list_content, parent, false)
                ContentHolder(view)
            }
        }
    }

    internal class TitleHolder(view: View) : RecyclerView.ViewHolder(view){
        val titleView = view.findViewById<TextView>(R.id.tv_title)
    }

    internal class EmptyHolder(view: View): RecyclerView.ViewHolder(view){
        val emptyView = view.findViewById<TextView>(R.id.tv_empty)
    }

    /**
     * Inner so the click handler can read the adapter's items, context, place and selection and
     * call notifyItemChanged.
     */
    internal inner class ContentHolder(view: View): RecyclerView.ViewHolder(view){
        val logoView = view.findViewById<ImageView>(R.id.iv_logo)
        val tvLength = view.findViewById<TextView>(R.id.tv_length)
        val nameText = view.findViewById<TextView>(R.id.tv_name)
        val statusText = view.findViewById<TextView>(R.id.tv_status)
        private val viewShadow = view.findViewById<View>(R.id.v_shadow)
        val group = view.findViewById<Group>(R.id.group_status)
        val checkIcon = view.findViewById<ImageView>(R.id.icon_check)
        private val container = view.findViewById<ConstraintLayout>(R.id.container)

        init {
            // Rounded backgrounds are set once per holder, not on every bind.
            viewShadow.setCornerBackground(color = Color.parseColor("#7affffff"), radius = 4f.dpToPx())
            tvLength.setCornerBackground(color = Color.parseColor("#b3ffffff"), radius = 10f.dpToPx())
            container.setOnClickListener {
                // Holders without a current position and unreviewed rows ignore clicks.
                if(adapterPosition == RecyclerView.NO_POSITION || items!![adapterPosition].audit_status == 0){
                    return@setOnClickListener
                }
                // selectStatus 0 means the row is not in selection mode, so the click opens the
                // detail view instead of ticking.
                if(items!![adapterPosition].selectStatus == 0){
                    val materialList = collectMaterials(items!!, adapterPosition)
                    // pos stays 0 if the clicked id is not found; with duplicate ids the first
                    // match wins.
                    var pos = 0
                    for ((index, materialItem) in materialList.withIndex()) {
                        if(materialItem.id == items!![adapterPosition].id){
                            pos = index
                            break
                        }
                    }
                    // The list travels through the singleton, stored before the activity starts;
                    // the intent carries only the index and flags.
                    MaterialSelection.getInstance().materialItems = materialList
                    val intent = Intent(context, MaterialSquareDetailActivity::class.java)
                    intent.putExtra("current_position", pos)
                    intent.putExtra("from_upload_list", true)
                    intent.putExtra("source", place)
                    context.startActivity(intent)
                }else{
                    // Toggles between 1 (unticked) and 2 (ticked), adding to or removing from
                    // selectedItems; removal matches by ListBean equality.
                    when(items!![adapterPosition].selectStatus){
                        1 -> {//未选中
                            items!![adapterPosition].selectStatus = 2
                            selectedItems.add(items!![adapterPosition])
                        }
                        2 -> {//选中
                            items!![adapterPosition].selectStatus = 1
                            selectedItems.remove(items!![adapterPosition])
                        }
                    }
                    // The callback gets the live list, then the row is rebound so its check icon
                    // shows the new state.
                    deleteCallBack?.invoke(selectedItems)
                    notifyItemChanged(adapterPosition)
                }
            }
        }

        /**
         * Builds the detail list for the day containing position: rows before it back to the day's
         * title, the clicked row, then rows after it up to the next title or empty row. Example:
         * rows [T0, A1, B2, C3, T4, D5] and a click on B at 2; the backward walk gathers B then A,
         * reversed to A, B; the forward walk adds C and stops at T4, giving [A, B, C] with B at
         * index 1.
         */
        private fun collectMaterials(items: List<ListBean>, position: Int):List<MaterialSquareInfo.MaterialItem>{
            val materials = mutableListOf<MaterialSquareInfo.MaterialItem>()
            val ahead_materials = mutableListOf<MaterialSquareInfo.MaterialItem>()
            //获取同一天前面的素材
            var preIndex = position
            // Starts at position itself, so the clicked row is included; the bound check stops at
            // index 0 if no earlier row has a dateTitle. This walk does not test for type 3 rows.
            while (preIndex > -1 && !StringUtil.isNotEmpty(items[preIndex].dateTitle)){
                val materialItem = MaterialSquareInfo.MaterialItem()
                materialItem.logo_url = items[preIndex].logo_url ?: ""
                materialItem.logo_path = items[preIndex].logo_path ?: ""
                materialItem.logo_etag = items[preIndex].logo_etag ?: ""
                materialItem.logo_width = items[preIndex].logo_width ?: 0
                materialItem.logo_height = items[preIndex].logo_height
                materialItem.photo_url = items[preIndex].photo_url ?: ""
                materialItem.photo_path = items[preIndex].photo_path ?: ""
                materialItem.photo_etag = items[preIndex].photo_etag ?: ""
                materialItem.photo_width = items[preIndex].photo_width ?: 0
                materialItem.photo_height = items[preIndex].photo_height
                materialItem.created_at = items[preIndex].created_at ?: ""
                materialItem.code = items[preIndex].code ?: ""
                materialItem.duration = items[preIndex].duration
                materialItem.user = items[preIndex].user
                materialItem.kind = items[preIndex].kind
                materialItem.id = items[preIndex].id
                materialItem.name = items[preIndex].name
                materialItem.fav_count = items[preIndex].fav_count
                materialItem.faved = items[preIndex].faved
                materialItem.share_count = items[preIndex].share_count
                materialItem.share_route = items[preIndex].share_route
                materialItem.cat_list = items[preIndex].cat_list
                materialItem.state = items[preIndex].state
                // Only kind 1 copies mp4 fields and only kind 2 copies audio fields; other kinds
                // carry just the cover and photo data.
                if (items[preIndex].kind == 1) {
                    materialItem.mp4_etag = items[preIndex].mp4_etag ?: ""
                    materialItem.mp4_height = items[preIndex].mp4_height
                    materialItem.mp4_width = items[preIndex].mp4_width
                    materialItem.mp4_path = items[preIndex].mp4_path
                    materialItem.mp4_url = items[preIndex].mp4_url
                } else if (items[preIndex].kind == 2) {
                    materialItem.audio_etag = items[preIndex].audio_etag ?: ""
                    materialItem.audio_path = items[preIndex].audio_path ?: ""
                    materialItem.audio_url = items[preIndex].audio_url ?: ""
                }
                ahead_materials.add(materialItem)
                preIndex -= 1
            }
            // The backward walk collected rows from the highest index down; reversing restores
            // list order.
            for(i in ahead_materials.size - 1 downTo 0){
                materials.add(ahead_materials[i])
            }

            //获取同一天后面的素材
            run stop@{
                for(index in position + 1 until items.size){
                    // A row with a non-empty dateTitle or an empty-notice row ends the day's
                    // block, and return@stop leaves the whole loop.
                    if (StringUtil.isNotEmpty(items[index].dateTitle) || (items[index].type == 3)){
                        return@stop
                    }
                    val materialItem = MaterialSquareInfo.MaterialItem()
                    materialItem.logo_url = items[index].logo_url ?: ""
                    materialItem.logo_path = items[index].logo_path ?: ""
                    materialItem.logo_etag = items[index].logo_etag ?: ""
                    materialItem.created_at = items[index].created_at ?: ""
                    materialItem.logo_width = items[index].logo_width ?: 0
                    materialItem.logo_height = items[index].logo_height
                    materialItem.photo_url = items[index].photo_url ?: ""
                    materialItem.photo_path = items[index].photo_path ?: ""
                    materialItem.photo_etag = items[index].photo_etag ?: ""
                    materialItem.photo_width = items[index].photo_width ?: 0
                    materialItem.photo_height = items[index].photo_height
                    materialItem.code = items[index].code ?: ""
                    materialItem.duration = items[index].duration
                    materialItem.user = items[index].user
                    materialItem.kind = items[index].kind
                    materialItem.id = items[index].id
                    materialItem.state = items[index].state
                    materialItem.name = items[index].name
                    materialItem.share_count = items[index].share_count
                    materialItem.share_route = items[index].share_route
                    materialItem.cat_list = items[index].cat_list
                    if (items[index].kind == 1) {
                        materialItem.mp4_etag = items[index].mp4_etag ?: ""
                        materialItem.mp4_height = items[index].mp4_height
                        materialItem.mp4_width = items[index].mp4_width
                        materialItem.mp4_path = items[index].mp4_path
                        materialItem.mp4_url = items[index].mp4_url
                    } else if (items[index].kind == 2) {
                        materialItem.audio_etag = items[index].audio_etag ?: ""
                        materialItem.audio_path = items[index].audio_path ?: ""
                        materialItem.audio_url = items[index].audio_url ?: ""
                    }
                    // Same fields as the backward copy, only set in a different order.
                    materialItem.fav_count = items[index].fav_count
                    materialItem.faved = items[index].faved
                    materials.add(materialItem)
                }
            }
            return materials
        }
    }
}
