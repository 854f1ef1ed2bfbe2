/*
 * Shows a group's albums as a list in which entries of type 0 become a create-album row and all
 * others become selectable name rows. setAlbums supplies the list and redraws it, while setMode,
 * setFromType and setGroupId decide whether the create row is shown and what it passes on. Tapping
 * a name selects it and reports the album's id and name to the MessageCallback. Tapping the create
 * row opens PhotoAlbumCreatActivity for a result. Call setGroupId before a visible create row is
 * bound or tapped, since both read groupId.
 */
package cn.galvivo.modules.material.adapter

import analytics2.StatUtil
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import material.album.MessageCallback
import cn.galvivo.R
import cn.galvivo.modules.material.activity.PhotoAlbumCreatActivity
import cn.galvivo.modules.material.bean.GroupPhotoAlbumBean
import cn.galvivo.util.inflater

class AlbumNameAdapter(private val listener: MessageCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var albums: MutableList<GroupPhotoAlbumBean.AlbumsBean>? = null
    private var selectedName: String? = null
    private var groupId: String? = null
    private var fromType = 0
    /**
     * Starts at 2, which keeps the create row hidden until setMode picks another value.
     */
    private var mode = 2

    override fun getItemCount(): Int {
        return albums?.size ?: 0
    }

    // 主要是为了create_album和album_content区分
    override fun getItemViewType(position: Int): Int {
        val albums = albums
        // Type 1 is the create row and 2 is an album name row. The empty-list branch is never
        // reached from binding, because getItemCount is then 0.
        return if (albums == null || albums.isEmpty()) 1 else if (albums[position].type == 0) 1 else 2
    }

    /**
     * Id of an album to show as selected when bound; -1 means none, and any tap resets it to -1.
     */
    private var selectedId = -1
    fun resetSelection(selectedId: Int) {
        this.selectedId = selectedId
        selectedName = ""
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val albums = albums
        if (albums != null && albums.isNotEmpty()) {
            if (getItemViewType(position) == 1) {
                // The create row is hidden for mode 2 or 3, or when fromType is 2. Otherwise it is
                // shown and an event is logged with the group id.
                if (mode == 2 || mode == 3 || fromType == 2) {
                    (holder as CreateAlbumHolder).textView.visibility = View.GONE
                } else {
                    val createAlbumHolder = holder as CreateAlbumHolder
                    createAlbumHolder.textView.visibility = View.VISIBLE
                    StatUtil.onEvent(53711013, mutableMapOf("groupId" to groupId!!))
                }
            } else {
                val contentHolder = holder as ContentHolder
                contentHolder.textView.text = this.albums!![position].name
                // A null album name is compared as an empty string.
                contentHolder.textView.isSelected = selectedName == this.albums!![position].name ?: ""
                /* 预设选中的相册 */
                if (this.albums!![position].id == selectedId)
                    contentHolder.textView.isSelected = true
                // The tap drops the preset id, remembers this name and rebinds every row so that
                // only matching names stay selected, then reports the album.
                contentHolder.textView.setOnClickListener {
                    selectedId = -1
                    selectedName = this.albums!![position].name
                    notifyDataSetChanged()
                    listener.onResult(this.albums!![position].id, this.albums!![position].name)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 2) {
            val view: View = parent.inflater.inflate(R.layout.item_album_name, parent, false)
            ContentHolder(view)
        } else {
            val view: View = parent.inflater.inflate(R.layout.item_album_create, parent, false)
            CreateAlbumHolder(view)
        }
    }

    fun setAlbums(albums: MutableList<GroupPhotoAlbumBean.AlbumsBean>?) {
        this.albums = albums
        notifyDataSetChanged()
    }


    inner class ContentHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = itemView as TextView

    }

    inner class CreateAlbumHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = itemView as TextView

        init {
            textView.setOnClickListener {
                // A negative position means the holder no longer stands for a row, so the tap is
                // ignored.
                if (adapterPosition < 0) {
                    return@setOnClickListener
                }
                if (groupId != null) {
                    // Nothing happens without a group id. The result request needs the view's
                    // context to be an Activity.
                    val i = Intent(textView.context, PhotoAlbumCreatActivity::class.java)
                    i.putExtra("groupId", groupId)
                    i.putExtra("from", fromType)
                    (textView.context as Activity).startActivityForResult(i, 4024)


                    StatUtil.onEvent(53711014, mutableMapOf("groupId" to groupId!!))
                }
            }
        }
    }

    fun setFromType(fromType: Int) {
        this.fromType = fromType
    }

    fun setGroupId(groupId: String) {
        this.groupId = groupId
    }

    fun setMode(mode: Int) {
        this.mode = mode
    }
}
