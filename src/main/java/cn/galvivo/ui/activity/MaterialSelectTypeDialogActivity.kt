/*
 * Shows a small dialog-style screen that offers media types to pick, and opens the matching picker
 * screen. onCreate reads the "source" and "kind" extras, splits kind into type strings and hands
 * them to ContentAdapter, which draws one labelled icon for each type in a single grid row. A tap
 * on a cell sends that cell's type string back through the adapter's callback. Photo and video
 * start MaterialSelectActivity with material_type 1 or 2, audio opens MultiMusicNewActivity, and
 * source is passed on in each case.
 */
package cn.galvivo.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.modules.main.ui.activity.MaterialSelectActivity
import cn.galvivo.util.inflater
import cn.galvivo.utils.ActivityManagerUtils

class MaterialSelectTypeDialogActivity : BaseActivity() {

    /**
     * These strings are the tokens expected inside the "kind" extra, and both the binder and the
     * click callback match on them.
     */
    companion object {
        const val PHOTO = "photo"
        const val VIDEO = "video"
        const val AUDIO = "audio"
        const val SOURCE = "source"
        var instance: Class<MaterialSelectTypeDialogActivity> = MaterialSelectTypeDialogActivity ::class.java
    }

    var recyclerView: RecyclerView? = null
    var closeView: ImageView? = null
    var source: String? = null
    var kind: String? = null

    val contentAdapter by lazy {
        ContentAdapter(this)
    }

    fun initView() {
        closeView?.setOnClickListener{
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actv_choose_material_type)
        recyclerView = findViewById(R.id.rv_content)
        closeView = findViewById(R.id.imgv_close)
        // Registration happens before the kind check, so even after the early return below the
        // activity stays tracked until onDestroy removes it.
        ActivityManagerUtils.INS.addActivity(this)
        initView()
        source = intent.getStringExtra("source")
        kind = intent.getStringExtra("kind")
        // With no kind, the method returns before the adapter, layout manager and callback are
        // attached, so only the close button works.
        if (!kind.isNullOrEmpty()) {
            val types: List<String>
            // "photo_video_audio" splits into three types, while a single token such as "video"
            // becomes a one-element list.
            if (kind!!.contains("_")) {
                types = kind!!.split("_")
                contentAdapter.items = types
            } else {
                types = arrayListOf(kind!!)
                contentAdapter.items = types
            }
        } else {
            return
        }

        // The span count equals the number of types, so all types share one row. It is at least 1
        // here because a non-empty kind always yields at least one element.
        val gridLayoutManager = GridLayoutManager(this@MaterialSelectTypeDialogActivity, contentAdapter.items?.size ?: 0)
        recyclerView?.adapter = contentAdapter
        recyclerView?.layoutManager = gridLayoutManager
        // The source value, or an empty string when the extra was missing, goes to whichever
        // screen is opened.
        contentAdapter.setCallBack { mediaType ->
            when(mediaType){
                MaterialSelectTypeDialogActivity.PHOTO -> {
                    val intent = Intent(this@MaterialSelectTypeDialogActivity, MaterialSelectActivity::class.java)
                    intent.putExtra("material_type", 1)
                    intent.putExtra("from_route", true)
                    intent.putExtra("source", source ?: "")
                    startActivity(intent)
                }
                MaterialSelectTypeDialogActivity.VIDEO -> {
                    val intent = Intent(this@MaterialSelectTypeDialogActivity, MaterialSelectActivity::class.java)
                    intent.putExtra("material_type", 2)
                    intent.putExtra("from_route", true)
                    intent.putExtra("source", source ?: "")
                    startActivity(intent)
                }
                MaterialSelectTypeDialogActivity.AUDIO -> MultiMusicNewActivity.showActivity(this@MaterialSelectTypeDialogActivity, true, source ?: "", true)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManagerUtils.INS.onActivityDestory(this)
    }

    class ContentAdapter(val context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The setter redraws the whole list, so assigning a new list is enough to refresh the
         * grid.
         */
        var items: List<String>? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        private var callBack: ((String)->Unit)? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = parent.inflater.inflate(
                R.layout.item_choose_material_type,
                parent,
                false
            )
            return ContentHolder(itemView)
        }

        /**
         * For each type, only the title text and its top drawable change.
         */
        override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
            holder as ContentHolder
            when(items!![position]){
                PHOTO -> {
                    holder.titleView.text = "图片"
                    val drawable = ContextCompat.getDrawable(context, R.mipmap.icon_multi_photo)
                    holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null,null)
                }
                VIDEO -> {
                    holder.titleView.text = "视频"
                    val drawable = ContextCompat.getDrawable(context, R.mipmap.icon_multi_video)
                    holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null,null)
                }
                AUDIO -> {
                    holder.titleView.text = "本地音乐"
                    val drawable = ContextCompat.getDrawable(context, R.mipmap.icon_multi_music)
                    holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null)
                }
            }
        }

        override fun getItemCount(): Int {
            return items?.size ?: 0
        }

        fun setCallBack(callBack: (String) -> Unit) {
            this.callBack = callBack
        }

        inner class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {
            val titleView: TextView = view.findViewById(R.id.tv_title)

            /**
             * The listener is attached once per holder and reads adapterPosition at click time, so
             * a recycled holder reports the type it currently shows.
             */
            init {
                titleView.setOnClickListener {
                    callBack?.invoke(items!![adapterPosition])
                }
            }
        }
    }
}
