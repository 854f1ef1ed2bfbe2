/*
 * Shows a group's albums in a RecyclerView. An entry whose type is 0 renders as a create-album
 * card, and any other entry renders as an album tile with cover, name, count and badges. Assigning
 * data redraws the whole list, and the mode set by setMode decides whether the create card shows,
 * whether tapping it opens album creation, and whether empty albums open. Tapping a tile's logo
 * hands the album to listener.deleteAlbum with a RemoveCallback, which drops that row once
 * onRemoved runs. Binding and taps also report events through StatUtil.
 */
package cn.galvivo.modules.material.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import app.util2.ImageLoader

import analytics2.StatUtil

import cn.galvivo.modules.material.activity.PhotoAlbumCreatActivity
import cn.galvivo.modules.material.bean.AlbumDeleteBean
import cn.galvivo.modules.material.bean.GroupPhotoAlbumBean
import cn.galvivo.util.ToastUtil
import cn.galvivo.util.ValidationUtils
import cn.galvivo.util.inflater

import cn.galvivo.R

import material.album.AlbumItemActions
import album.BackgroundPresenter

class GroupPhotoAdapter(val listener: AlbumItemActions, val groupId: String?, val isClassAlbum: Boolean) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Assigning a new list, including null, refreshes every row, but changing the list in place
     * does not, so RemoveCallback calls notifyDataSetChanged itself.
     */
    var data: MutableList<GroupPhotoAlbumBean.AlbumsBean>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Starts at -1, which matches none of the checked values (0, 1 and 3), so until setMode is
     * called the create card shows but tapping it only toasts.
     */
    private var mode = -1

    /**
     * Does not refresh rows; the new mode reaches rows bound afterwards and taps, which read it
     * when they happen.
     */
    fun setMode(mode: Int) {
        this.mode = mode
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Nothing is bound while data is null or empty; getItemCount returns 0 then anyway.
        if (data != null && data!!.isNotEmpty()) {
            if (getItemViewType(position) == 1) {
                val creatHolder = holder as CreatAlbumHolder
                // Mode 3 hides the create card and its label, but the row itself stays in the
                // list.
                if (mode==3){
                    creatHolder.clCreat.visibility=View.GONE
                    creatHolder.tvLabel.visibility=View.GONE
                }else{
                    creatHolder.clCreat.visibility=View.VISIBLE
                    creatHolder.tvLabel.visibility=View.VISIBLE
                }

            } else {
                val showHolder = holder as ShowAlbumHolder
                showHolder.tvName.text = data!![position].name
                showHolder.tvCount.text = data!![position].count.toString() + "个素材"
                // With a logo URL the cover loads over a transparent container and the badge
                // hides; without one the grey background and badge show instead.
                if (ValidationUtils.isStringNotEmpty(data!![position].logo_url)) {
                    ImageLoader.loadImage(showHolder.ivCover.context, data!![position].logo_url, 0, showHolder.ivCover)
                    showHolder.ivBadge.visibility = View.GONE
                    showHolder.flContainer.setBackgroundColor(showHolder.flContainer.resources.getColor(R.color.transparent))
                    showHolder.ivCover.visibility = View.VISIBLE
                } else {
                    showHolder.flContainer.setBackgroundColor(showHolder.flContainer.resources.getColor(R.color.fragment_background_grey))
                    showHolder.ivBadge.visibility = View.VISIBLE
                    showHolder.ivCover.visibility = View.GONE
                }
                if (data!![position].has_new) {
                    showHolder.ivCheck.visibility = View.VISIBLE
                } else {
                    showHolder.ivCheck.visibility = View.GONE
                }
                // Roles 0 and 1 both show the logo that starts the delete flow and log an event;
                // for other roles the logo hides, though its click listener is still set below.
                if (data!![position].role == 1 || data!![position].role==0) {
                    showHolder.ivLogo.visibility = View.VISIBLE
                } else {
                    showHolder.ivLogo.visibility = View.GONE
                }
                if (data!![position].role ==1||data!![position].role==0){
                    val params= mutableMapOf<String,String?>()
                    // Type is "2" for an empty album and "3" otherwise, and laBel is "2" when
                    // has_new is true, else "1"; an album with 5 items and nothing new sends Type
                    // 3, laBel 1.
                    if (data!![position].count==0){
                       params["Type"]= "2"
                    }else{
                        params["Type"]= "3"
                    }
                    params["fileId"]=data!![position].id.toString()
                    params["nName"]=data!![position].name.toString()
                    if (data!![position].has_new){
                        params["laBel"]= "2"
                    }else{
                        params["laBel"]= "1"
                    }

                    // Runs on every bind, so a row scrolled back into view reports again.
                    StatUtil.onEvent(53706035, params)

                }

                // The listener keeps the position from this bind and passes it on.
                showHolder.ivLogo.setOnClickListener {
                    showDeleteDialog(position, it)

                }
            }
        }
    }

    /**
     * Sends the album id, count, name and has_new to listener.deleteAlbum with a callback tied to
     * this position; the adapter removes nothing until that callback fires.
     */
    private fun showDeleteDialog(adapterPosition: Int, it: View) {
        val callback=RemoveCallback(this,adapterPosition)
        listener.deleteAlbum(AlbumDeleteBean().apply {
            album_id=data!![adapterPosition].id
        },data!![adapterPosition].count,data!![adapterPosition].name,callback,data!![adapterPosition].has_new)
    }

    /**
     * When onRemoved runs, data must still be non-null and hold the stored position, or the lookup
     * throws; the row is then removed and the whole list redrawn.
     */
    class RemoveCallback(private val adapter:GroupPhotoAdapter,
                         private val position:Int):BackgroundPresenter{
        override fun onRemoved() {
            adapter.data!!.remove(adapter.data!![position])
            adapter.notifyDataSetChanged()
        }
    }



    override fun getItemCount(): Int {
        return if (data == null || data!!.isEmpty()) {
            0
        } else {
            data!!.size
        }
    }

    /**
     * A null or empty list returns 1, though no rows are asked for then; entries with type 0 map
     * to the create card (1) and all others to album tiles (2).
     */
    override fun getItemViewType(position: Int): Int {
        if (data == null || data!!.isEmpty()) {
            return 1
        }
        return if (data!![position].type == 0) 1 else 2
    }

    /**
     * Any view type other than 2 gets the same holder as type 1.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            1 -> {
                val view = parent.inflater.inflate(2131559440, parent, false)
                CreatAlbumHolder(view)
            }
            2 -> {
                val view = parent.inflater.inflate(2131559507, parent, false)
                ShowAlbumHolder(view)
            }
            else -> {
                val view = parent.inflater.inflate(2131559440, parent, false)
                CreatAlbumHolder(view)
            }
        }

    }


    inner class CreatAlbumHolder(view: View) : ViewHolder(view) {
        val clCreat: ConstraintLayout = view.findViewById(R.id.cl_creat)
        val tvLabel: TextView = view.findViewById(R.id.tv_label)
        private val tvTips: TextView = view.findViewById(R.id.tv_tips)

        init {
            clCreat.setOnClickListener {
                // adapterPosition is negative once the holder no longer maps to a row, so such
                // taps are ignored.
                if (adapterPosition<0) return@setOnClickListener
                // Called before the mode check, so it runs whether or not creation is allowed.
                listener.onSelectAll()
                // Modes 0 and 1 open album creation for groupId; other modes show a toast whose
                // wording depends on isClassAlbum.
                if (mode == 0 || mode == 1) {
                    PhotoAlbumCreatActivity.start(groupId, clCreat.context, 2)
                } else {
                    if (isClassAlbum) {
                        ToastUtil.showShortToast("班级同学无法创建相册，请在现有的群相册内上传素材，或联系班级内讲师、助教、学堂管理员")
                    } else {
                        ToastUtil.showShortToast("群成员无权创建相册，请在现有的群相册下上传素材，或联系群主/副群主创建您想要的相册")
                    }
                }
            }

            // The listener fills tvTips itself; this adapter never writes it.
            listener.bindCountView(tvTips)
            val params= mutableMapOf<String,String?>()
            // A null groupId becomes the text "null" here.
            params["groupId"]=groupId.toString()
            params["type"]="1"
            // Logged once per created holder, not per bind.
            StatUtil.onEvent(53706033, params)

        }
    }

    inner class ShowAlbumHolder(view: View) : ViewHolder(view) {
        var ivCover: ImageView = itemView.findViewById(R.id.iv_cover)
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var ivLogo: ImageView = itemView.findViewById(R.id.iv_logo)
        var ivCheck: ImageView = itemView.findViewById(R.id.iv_check)
        val flContainer: FrameLayout = itemView.findViewById(R.id.fl_container)
        val ivBadge: ImageView = itemView.findViewById(R.id.ivBadge)
        val tvCount: TextView = itemView.findViewById(R.id.tv_count)

        init {
            flContainer.setOnClickListener {
                // Drops taps from stale holders or on a cleared list before data is indexed.
                if (adapterPosition<0 ||data==null||data!!.isEmpty()){
                    return@setOnClickListener
                }
                // In mode 3 an empty album only toasts; otherwise the album id goes to
                // listener.onCountChanged, and the event below is logged either way.
                if (data != null && data!![adapterPosition].count==0 && mode == 3) {
                    ToastUtil.showShortToast("当前相册没有素材展示")
                } else {
                    listener.onCountChanged(data!![adapterPosition].id)
                }
                val params= mutableMapOf<String,String?>()
                params["groupId"]=groupId.toString()
                // type is "2" for an empty album, "3" otherwise; laBel here is "2" with has_new
                // and "3" without.
                if (data!![adapterPosition].count==0){
                    params["type"]="2"
                }else{
                    params["type"]="3"
                }
                params["filedId"]=data!![adapterPosition].id.toString()

                if (data!![adapterPosition].has_new){
                    params["laBel"]= "2"
                }else{
                    params["laBel"]= "3"
                }
                params["nName"]=data!![adapterPosition].name.toString()

                StatUtil.onEvent(53706033, params)
            }
        }
    }

}
