/*
 * Shows album images and videos as a grid of thumbnails and keeps the shared MaterialSelection
 * list up to date in two modes. In select mode, tapping a thumbnail adds the item to the shared
 * list and numbers it by its place in that list. Tapping the item's count badge removes it again
 * and renumbers the items after it. The preview icon posts an EventBus event that carries a
 * SelectItemCallback, so whoever receives the event can select the item later. Outside select
 * mode, tapping a thumbnail opens AlbumImagePreviewActivity. Each selection change refreshes the
 * parent PhotoAlbumDetailAdapter and passes the current selection to the listener.
 */
package cn.galvivo.modules.material.adapter

import analytics2.StatUtil
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.galvivo.bean.eventbus.PhotoAlbumDetailEvent
import cn.galvivo.bean.eventbus.PhotoAlbumVideoEvent
import cn.galvivo.modules.material.activity.AlbumImagePreviewActivity
import cn.galvivo.modules.material.bean.PhotoAlbumDetialBean
import cn.galvivo.util.ToastUtils2
import app.richtext.TimeFormatUtils
import cn.galvivo.util.layoutInflater
import cn.galvivo.R
import org.greenrobot.eventbus.EventBus
import material.MaterialSelection
import material.album.MaterialListView
import app.util2.ImageLoader

class PhotoAlbumDetailImageAdapter(val adapter: PhotoAlbumDetailAdapter, val listener: MaterialListView,private val sourceType : Int,private val createdId : Int,private val groupId : String?,private val fileId: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Passed unchanged to AlbumImagePreviewActivity as the total count.
     */
    var totalCount : Int = 0
    /** The feed the images belong to (PhotoAlbumDetailAdapter sets it when it builds the grid). */
    var feedId: Int = 0
    /**
     * Assigning a new list redraws the whole grid, so callers should replace the list instead of
     * changing it in place.
     */
    var data: List<PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean>? = null
        set(data) {
            field = data
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return if (data != null) data!!.size else 0
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ImageHolder
        val context = holder.ivThumb.context
        val url = data?.get(position)?.display_url

        // 2131233922: placeholder drawable
        ImageLoader.loadImage(context, url, 2131233922, holder.ivThumb)
        // The preview icon is only visible in select mode, so its click handler only runs then.
        if (MaterialSelection.isSelectMode()){
            holder.ivPreview.visibility = View.VISIBLE
        }else {
            holder.ivPreview.visibility = View.GONE
        }

        if (data.isNullOrEmpty()){

        }else{
            if (data!![position].type == "video"){
                holder.tvDuration.visibility = View.VISIBLE
                holder.tvDuration.text = TimeFormatUtils.formatDurationFromSeconds(data!![position].duration)
            }else{
                holder.tvDuration.visibility = View.GONE
            }

            // Holds this adapter and the position, and reads data only when onSelect is called, so
            // it sees whatever list the adapter holds at that moment.
            val selectItemCallback = SelectItemCallback(this,position)
            holder.ivPreview.setOnClickListener {
                if (data!![position].type == "image"){
                    EventBus.getDefault().post(PhotoAlbumDetailEvent(data!![position].logo_url, data!![position].material_id, selectItemCallback, data!![position].display_path))
                }else if (data!![position].type == "video"){
                    EventBus.getDefault().post(PhotoAlbumVideoEvent(data!![position].display_url,data!![position].video_url,selectItemCallback))
                }
                StatUtil.onEvent(53707019,mapOf("groupId" to groupId.toString(),"fileId" to fileId.toString(),"createdId" to createdId.toString(),"position" to position.toString(),"itemId" to data!![position].material_id.toString()))
            }

            if (data!![position].selectNum>0){
                holder.tvCount.visibility = View.VISIBLE
            }else{
                holder.tvCount.visibility = View.GONE
            }
            holder.tvCount.text = "" + data!![position].selectNum

            holder.ivThumb.setOnClickListener {
                if (MaterialSelection.isSelectMode()){
                    // Tapping an item that is already selected does nothing, so an item is never
                    // numbered twice.
                    if (MaterialSelection.getSelectedMaterials().contains(data!![position])) return@setOnClickListener
                    if (MaterialSelection.getSelectedMaterials().size<50){
                        MaterialSelection.getSelectedMaterials().add(data!![position])

                        // selectNum is the item's 1-based place in the selection: with 2 items
                        // already selected, the new one gets 3.
                        data!![position].selectNum = MaterialSelection.getSelectedMaterials().size
                        // Refreshes the parent adapter rather than this one, so the badges in
                        // every grid it holds are redrawn with the new numbers.
                        adapter.notifyDataSetChanged()
                        listener?.showMaterials(MaterialSelection.getSelectedMaterials())
                        // This event reports position plus one, while the other two events report
                        // the raw position.
                        StatUtil.onEvent(53707017,mapOf("groupId" to groupId.toString(),"fileId" to fileId.toString(),"createdId" to createdId.toString(),"position" to (position+1).toString(),"itemId" to data!![position].material_id.toString()))
                    }else{
                        ToastUtils2.showShortToast("一次最多只能下载50段素材")
                    }
                }else{
                    AlbumImagePreviewActivity.start(holder.ivPreview.context,data!!,data!![position].material_id.toString(),position,totalCount,sourceType,createdId,groupId)
                    StatUtil.onEvent(53707011,mapOf("groupId" to groupId.toString(),"fileId" to fileId.toString(),"createdId" to createdId.toString(),"position" to position.toString(),"itemId" to data!![position].material_id.toString()))
                }

            }
            holder.tvCount.setOnClickListener {
                if (MaterialSelection.isSelectMode()){
                    //去掉序号后面标记
                    MaterialSelection.getSelectedMaterials().forEach {
                        // Renumbering for selection A1, B2, C3 with B removed: at A nothing
                        // changes; at B the two numbers are equal, so B becomes 0. The removed
                        // item's number is now 0, so C, being higher, drops to 2. This only works
                        // because the removed item comes before every higher-numbered item in the
                        // selection list.
                        if (data!![position].selectNum < it.selectNum && it.selectNum!=0){
                            it.selectNum = it.selectNum - 1
                        }
                        if (data!![position].selectNum == it.selectNum){
                            it.selectNum = 0
                        }
                    }
                    // Removal happens after renumbering, because the loop has to reach the removed
                    // item to clear its number.
                    MaterialSelection.getSelectedMaterials().remove(data!![position])
                    adapter.notifyDataSetChanged()
                    listener?.showMaterials(MaterialSelection.getSelectedMaterials())
                }

            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val inflater = viewGroup.layoutInflater
        // The inflated layout must contain the four views that ImageHolder looks up by id.
        val view = inflater.inflate(2131559463, viewGroup, false)
        return ImageHolder(view)
    }

    internal inner class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivThumb = itemView.findViewById<ImageView>(R.id.iv_thumb)
        val tvCount = itemView.findViewById<TextView>(R.id.tv_count)
        val ivPreview = itemView.findViewById<ImageView>(R.id.iv_preview)
        val tvDuration = itemView.findViewById<TextView>(R.id.tv_duration)

    }


}
